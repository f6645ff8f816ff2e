/*
 * Shows the PinLess message sheet when the screen first opens and again each time Start is tapped;
 * the back arrow closes the screen.
 */
package com.app.nobrokerhood.activities;

import android.os.Bundle;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.fragments.PinLessMessageSheet;

/** PinLess entry from the profile's BEACON option: shows the PinLess sheets, which start the beacon. */
public class BeaconTransmitterActivity extends ScreenshotFeedbackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_transmitter);
        findViewById(R.id.backImageView).setOnClickListener(v -> finish());
        findViewById(R.id.startTextView).setOnClickListener(v ->
                PinLessMessageSheet.Companion.show(getSupportFragmentManager(), "PinLessMessageSheet"));
        // On recreation the fragment manager restores the sheet already shown, so it is not added
        // a second time.
        if (savedInstanceState == null) {
            PinLessMessageSheet.Companion.show(getSupportFragmentManager(), "PinLessMessageSheet");
        }
    }
}
