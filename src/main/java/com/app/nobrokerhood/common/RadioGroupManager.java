/*
 * Makes a set of RadioButtons mutually exclusive without a shared RadioGroup. The manager
 * registers itself as each button's checked-change listener, and when one button becomes checked
 * it unchecks every other registered button.
 */
package com.app.nobrokerhood.common;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RadioGroupManager implements CompoundButton.OnCheckedChangeListener {

    private List<RadioButton> buttons;
    private CompoundButton.OnCheckedChangeListener listener;

    public RadioGroupManager() {
        this.buttons = new ArrayList<>();
    }

    private void registerListeners() {
        for (RadioButton radio : buttons) {
            radio.setOnCheckedChangeListener(this);
        }
    }

    public void addButtons(RadioButton... radios) {
        buttons.addAll(Arrays.asList(radios));
        registerListeners();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        if (listener != null) listener.onCheckedChanged(compoundButton, isChecked);

        // Unchecking the other buttons fires this method again with isChecked false, and that call
        // returns here, so the loop does not cascade.
        if (!isChecked) return;

        for (RadioButton radio : buttons) {
            if (radio != compoundButton) radio.setChecked(false);
        }
    }
}
