/*
 * Keeps an EditText's text starting with the rupee sign and a space, rewriting it after any edit
 * that loses that prefix and moving the cursor to the end. When a listener is given, it then
 * reports through onComplete or onIncomplete whether the edited text is exactly 14 characters
 * long. The view must be an EditText, because it is cast on every rewrite.
 */
package com.app.nobrokerhood.utilities;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class RupeeInputWatcher implements TextWatcher {

    private View inputView;
    private InputLengthListener lengthListener;

    public RupeeInputWatcher(View view, InputLengthListener listener) {
        this.inputView = view;
        this.lengthListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A lone sign, e.g. after deleting back to "₹", becomes "₹ "; the return skips the length
        // callback for this edit.
        if (s.toString().equalsIgnoreCase("₹")) {
            String value = s.toString().replace("₹", "");
            ((EditText) inputView).setText("₹ " + value);
            Selection.setSelection(((EditText) inputView).getText(), ((EditText) inputView).getText().length());
            return;
        } else if (!s.toString().startsWith("₹ ")) {
            // Text missing the "₹ " prefix is split on spaces so the digits can be kept and
            // re-prefixed; a sign left in a lone token is dropped, e.g. "₹5000" becomes "₹ 5000".
            String[] input = s.toString().split(" ");
            if (input != null && input.length == 1) {
                // An empty field splits into one empty token and so becomes "₹ ".
                if (!"₹".equals(input[0]))
                    ((EditText) inputView).setText("₹ " + input[0].replace("₹", ""));
            } else if (input != null && input.length >= 2) {
                ((EditText) inputView).setText("₹ " + input[1]);
            } else if (input.length == 0 || input[0].equalsIgnoreCase("₹ ") || input[0].equalsIgnoreCase("₹")) {
                ((EditText) inputView).setText("₹ ");
            } else if (input[0].length() > 3) {
                if (!input[0].contains("₹") && input[0].length() == 10) {
                    ((EditText) inputView).setText("₹ " + input[0]);
                    Selection.setSelection(((EditText) inputView).getText(), ((EditText) inputView).getText().length());
                } else {
                    ((EditText) inputView).setText("₹ ");
                    Selection.setSelection(((EditText) inputView).getText(), ((EditText) inputView).getText().length());
                }
            } else {
                ((EditText) inputView).setText("₹ " + input[0]);
            }
            // setText calls afterTextChanged again; the new text starts with "₹ ", so the nested
            // call goes straight to the length check.
            Selection.setSelection(((EditText) inputView).getText(), ((EditText) inputView).getText().length());
        }
        if (lengthListener != null) {
            // The "₹ " prefix takes two of the 14 characters, leaving 12 for the amount.
            if (s.toString().length() == 14) {
                lengthListener.onComplete();
            } else {
                lengthListener.onIncomplete();
            }
        }
    }

    public interface InputLengthListener {
        void onComplete();
        void onIncomplete();
    }
}
