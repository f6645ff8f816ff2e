/*
 * A non-cancellable, untitled progress dialog that shows a message in
 * R.layout.fragment_progress_dialog, widened to the display width. The message can be given at
 * construction or changed later; setMessage updates the text at once only after onCreate has set
 * the content view, and otherwise onCreate applies the stored value.
 */
package com.app.nobrokerhood.maintenance.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.nobrokerhood.R;

public class ProgressDialog2 extends Dialog {
    private String message = "loading...";


    public ProgressDialog2(Context context) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);


        // Window features must be requested before content is set, which happens later in
        // onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);


    }


    public void setMessage(String message) {
        this.message = message;

        TextView tv = (TextView) this.findViewById(R.id.textViewDescription);
        if (tv != null) {
            tv.setText(message);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_progress_dialog);
        RelativeLayout display_values = (RelativeLayout) findViewById(R.id.relativeLayout);
        TextView textViewDescription = (TextView) findViewById(R.id.textViewDescription);

        // Sets the layout's minimum width to the full display width.
        display_values.setMinimumWidth(getWindow().getWindowManager().getDefaultDisplay().getWidth());

        textViewDescription.setText(message);
    }

    public ProgressDialog2(Context context, String message) {
        this(context);
        this.message = message;
    }

}
