/*
 * Compound LinearLayout that inflates the rich_text_actions layout into itself when it is
 * constructed. It keeps the inflater and the context but has no behaviour of its own.
 */
package com.app.nobrokerhood.utilities.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.app.nobrokerhood.R;

public class RichTextActions extends LinearLayout {
    private LayoutInflater inflater;
    private Context context;
  
    public RichTextActions(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    private void setupView(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated views to this layout as children, so nothing else has
        // to add them.
        inflater.inflate(R.layout.rich_text_actions, this, true);
    }
}
