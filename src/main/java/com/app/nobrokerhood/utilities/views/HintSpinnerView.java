/*
 * Wraps a TextInputEditText inside a TextInputLayout, both inflated from a layout, and copies an
 * optional XML hint onto the edit text. setError drives the layout's error line, and setText
 * writes to the edit text. getText returns the string last passed to setText, not what the edit
 * text currently holds.
 */
package com.app.nobrokerhood.utilities.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.nobrokerhood.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class HintSpinnerView extends RelativeLayout {
  private String hint = "";
  private String text = "";

  private TextInputEditText editText;
  private TextInputLayout hintLayout;

  public HintSpinnerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    View binding = LayoutInflater.from(context).inflate(R.layout.view_spinner, this, true);
    hintLayout = binding.findViewById(R.id.inputNoticeType);
    editText = binding.findViewById(R.id.editNoticeType);

    if (attrs != null) {
      TypedArray typedArray =
          context.obtainStyledAttributes(attrs, R.styleable.HintSpinnerView);
      // Index 0 is the first attribute of the HintSpinnerView styleable. getText returns null when
      // the attribute is absent, and then the hint stays an empty string.
      CharSequence hintText = typedArray.getText(0);

      if (hintText != null) {
        hint = hintText.toString();
        editText.setHint(hint);
      }

      typedArray.recycle();
    }
  }

  public TextInputEditText getTextInputEditText() {
    return editText;
  }

  public void setError(String error) {
    // A null error turns error mode off before clearing the message, so the layout stops reserving
    // the error line. A non-null string is simply shown.
    if (error == null) {
      hintLayout.setErrorEnabled(false);
    }
    hintLayout.setError(error);
  }

  public void setText(String text) {
    // Cached so that getText can return it without reading the edit text.
    this.text = text;
    editText.setText(text);
  }

  public String getHint() {
    return hint;
  }


  public String getText() {
    return text;
  }
}
