/*
 * Provides a row of one-character boxes for entering a code, either four boxes or six. The
 * constructor reads otpLength from XML before calling initViews, and initViews depends on that
 * order. When the length is 3, it hides the fifth and sixth boxes and attaches watchers to the
 * first four only. Each watcher moves focus forward when text is entered and back when it is
 * deleted. It hides the keyboard once getFinalOTP, which joins all six boxes, reaches the full
 * length.
 */
package com.app.nobrokerhood.utilities.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.nobrokerhood.R;

public class OTPView extends LinearLayout {

  private EditText digitOne;
  private EditText digitTwo;
  private EditText digitThree;
  private EditText digitFour;
  private EditText digitFive;
  private EditText digitSix;
  /**
   * Only the value 3 selects four-box mode. Every other value, including this default of 5, gives
   * six boxes.
   */
  private int otpLength = 5;
  private Context context;

  public OTPView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Index 0 is the first attribute of the OTPView styleable, and 5 is used when it is not set.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OTPView);
    otpLength = typedArray.getInt(0, 5);
    // Kept so the watchers can fetch the input method service later.
    this.context = context;
    initViews(context);
  }

  // Moves focus to the next box on input and to the previous one on deletion.
  private void 
  addWatcher(final EditText editText, final int position) {
    // position is the 1-based index of the box. It selects which neighbour takes focus.
    editText.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
          }

          @Override
          public void afterTextChanged(Editable s) {
            // An empty box after a change means its character was deleted. Focus moves to the
            // previous box; box 1 has no previous box, so it has no case.
            if (s.length() == 0) {
              switch (position) {
                case 2:
                  digitOne.requestFocus();
                  break;
                case 3:
                  digitTwo.requestFocus();
                  break;
                case 4:
                  digitThree.requestFocus();
                  break;
                case 5:
                  digitFour.requestFocus();
                  break;
                case 6:
                  digitFive.requestFocus();
                  break;
              }
            } else {
              // A box that received a character passes focus to the next one. Box 6 is last, so it
              // has no case.
              switch (position) {
                case 1:
                  digitTwo.requestFocus();

                  break;
                case 2:
                  digitThree.requestFocus();

                  break;
                case 3:
                  digitFour.requestFocus();

                  break;
                case 4:
                  digitFive.requestFocus();

                  break;
                case 5:
                  digitSix.requestFocus();

                  break;
              }
            }
            // In four-box mode the fifth and sixth boxes are hidden, so a joined length of 4 means
            // the visible boxes are full. For example, "1"+"2"+"3"+"4"+""+"" gives "1234".
            if (otpLength == 3) {
              if (getFinalOTP().toString().length() == 4) {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window token comes from the last visible box and is only used to find the
                // window whose keyboard should close.
                inputManager.hideSoftInputFromWindow(digitFour.getWindowToken(), 0);
              }
            } else {
              if (getFinalOTP().toString().length() == 6) {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(digitSix.getWindowToken(), 0);
              }
            }
          }
        });
  }

  public String getFinalOTP() {
    // Each box is trimmed, so an empty or blank box adds nothing to the result.
    return digitOne.getText().toString().trim()
        + digitTwo.getText().toString().trim()
        + digitThree.getText().toString().trim()
        + digitFour.getText().toString().trim()
        + digitFive.getText().toString().trim()
        + digitSix.getText().toString().trim();
  }

  private void initViews(Context context) {
    LayoutInflater inflater = (LayoutInflater)
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.otp_view_layout, this);
    digitOne = view.findViewById(R.id.editTextOne);
    digitTwo = view.findViewById(R.id.editTextTwo);
    digitThree = view.findViewById(R.id.editTextThree);
    digitFour = view.findViewById(R.id.editTextFour);
    digitFive = view.findViewById(R.id.editTextFive);
    digitSix = view.findViewById(R.id.editTextSix);
    Log.e("Devon", "initializeViews: " + otpLength);
    if (otpLength == 3) {
      // Four boxes keep watchers here, numbered 1 to 4.
      EditText[] editTextArray = {digitOne, digitTwo, digitThree, digitFour};
      digitFive.setVisibility(GONE);
      digitSix.setVisibility(GONE);
      for (int i = 0; i < editTextArray.length; i++) {
        addWatcher(editTextArray[i], i + 1);
      }
    } else {
      EditText[] editTextArray = {digitOne, digitTwo, digitThree, digitFour, digitFive, digitSix};
      for (int i = 0; i < editTextArray.length; i++) {
        addWatcher(editTextArray[i], i + 1);
      }
    }
  }
}
