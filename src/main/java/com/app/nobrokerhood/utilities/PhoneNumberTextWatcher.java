/*
 * Keeps an EditText's text starting with the "+91 " prefix and tells an optional listener whether
 * a full number has been entered. afterTextChanged rewrites the field when the prefix is missing,
 * then checks its length. The View passed in must be an EditText, because every branch casts it.
 */
package com.app.nobrokerhood.utilities;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class PhoneNumberTextWatcher implements TextWatcher {

    private View view;
    private PhoneNumberListener listener;

    public PhoneNumberTextWatcher(View view){
        this.view = view;
    }

    public PhoneNumberTextWatcher(View view, PhoneNumberListener listener){
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // A lone "+" is expanded to the full prefix with the cursor at its end.
        if(editable.toString().equalsIgnoreCase("+")){
            ((EditText)view).setText("+91 ");
            Selection.setSelection(((EditText) view).getText(), ((EditText)view).getText().length());
            return;
        }

        if(!editable.toString().startsWith("+91 ")){
            // Splits on spaces to salvage the digits. "+9 1234" gives two tokens and becomes "+91
            // 1234", keeping only the second token. Text made only of spaces gives no tokens and
            // resets to the prefix. Empty text gives one empty token, which falls to the last
            // branch and also yields "+91 ".
            String[] mobArray = editable.toString().split(" ");
            if( mobArray!=null && mobArray.length>=2 ) {
                String text = "+91 " + mobArray[1];
                ((EditText) view).setText(text);
            }
            else if(mobArray.length==0 || mobArray[0].equalsIgnoreCase("+91 ") || mobArray[0].equalsIgnoreCase("+91")){
                ((EditText)view).setText("+91 ");
            } else if(mobArray[0].length()>3){
                //a single token longer than 3 characters: accept a bare 10 digit number, otherwise reset to the prefix
                if(mobArray[0].contains("+91")==false && mobArray[0].length()==10){
                    //if its the 10 digit number directly, we append +91 before set it to the text
                    String text = "+91 "+ mobArray[0];
                    ((EditText)view).setText(text);
                    // A pasted bare number such as "9876543210" is a single 10-character token, so
                    // it becomes "+91 9876543210".
                    Selection.setSelection(((EditText) view).getText(), ((EditText)view).getText().length());
                }
                else {
                    ((EditText) view).setText("+91 ");
                    Selection.setSelection(((EditText) view).getText(), ((EditText)view).getText().length());
                }
            }
            else{
                ((EditText) view).setText("+91 "+mobArray[0]);
            }
            // setText moves the cursor, so this returns it to the end. If this watcher is attached
            // to the same EditText, setText re-enters afterTextChanged; the new text starts with
            // the prefix, so that pass only reaches the listener check.
            Selection.setSelection(((EditText) view).getText(), ((EditText)view).getText().length());
        }
        if(listener!=null){
            // "+91 " is four characters, so 14 means ten characters follow it; "+91 9876543210"
            // calls onComplete.
            if(((EditText) view).getText().length()==14)
                listener.onComplete();
            else
                listener.onIncomplete();
        }
    }

    /**
     * Called after every text change when a listener was supplied.
     */
    public interface PhoneNumberListener{
        void onIncomplete();
        void onComplete();
    }

}
