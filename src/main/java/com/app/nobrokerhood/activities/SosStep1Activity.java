/*
 * Shows four rounded emergency category cards and opens SosStep2Activity with an "sosKey" extra
 * naming the tapped category, while the back icon just closes the screen.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.utilities.AppUtils;

public class SosStep1Activity extends ScreenshotFeedbackActivity implements View.OnClickListener {
    LinearLayout medicalLayout;
    LinearLayout fireGasLayout;
    LinearLayout swimmingLayout;
    LinearLayout theifLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos);
        medicalLayout = findViewById(R.id.medicalHealthRelativeLayout);
        fireGasLayout = findViewById(R.id.fireGasRelativeLayout);
        swimmingLayout = findViewById(R.id.swimmingRelativeLayout);
        theifLayout = findViewById(R.id.theifOtherRelativeLayout);
        // Each card gets its own rounded drawable, all in the same SOS card colour.
        medicalLayout.setBackground(AppUtils.getInstance().createRoundedDrawable(this, R.color.sos_card_color));
        fireGasLayout.setBackground(AppUtils.getInstance().createRoundedDrawable(this, R.color.sos_card_color));
        swimmingLayout.setBackground(AppUtils.getInstance().createRoundedDrawable(this, R.color.sos_card_color));
        theifLayout.setBackground(AppUtils.getInstance().createRoundedDrawable(this, R.color.sos_card_color));
        medicalLayout.setOnClickListener(this);
        fireGasLayout.setOnClickListener(this);
        swimmingLayout.setOnClickListener(this);
        theifLayout.setOnClickListener(this);
        // Back is wired through the same onClick as the four cards.
        findViewById(R.id.backImageView).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The intent is built on every click, including back, but only the four card cases start
        // it.
        Intent intent = new Intent(SosStep1Activity.this, SosStep2Activity.class);
        switch (view.getId()) {
            case R.id.backImageView:
                // Closing returns to the previous screen without starting the next SOS step.
                finish();
                break;
            case R.id.medicalHealthRelativeLayout:
                intent.putExtra("sosKey", "medical");
                startActivity(intent);
                break;
            case R.id.fireGasRelativeLayout:


                intent.putExtra("sosKey", "fire");
                startActivity(intent);
                break;
            case R.id.swimmingRelativeLayout:
                // The swimming card sends "lift", and the thief/other card below sends "theif".
                intent.putExtra("sosKey", "lift");
                startActivity(intent);
                break;
            case R.id.theifOtherRelativeLayout:
                intent.putExtra("sosKey", "theif");
                startActivity(intent);
                break;
        }
    }
}
