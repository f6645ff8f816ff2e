/*
 * Builds a ColorStateList for tinting a button from a single tint color. A disabled button gets
 * the theme's normal button color, faded by the theme's disabled alpha; in every other state the
 * tint applies. Below Lollipop it adds pressed and focused entries whose color is the theme
 * highlight drawn over the tint. A ColorStateList uses the first entry that matches, so the order
 * of entries matters.
 */
package com.app.nobrokerhood.utilities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;

import androidx.core.graphics.ColorUtils;

import com.app.nobrokerhood.R;

public final class TintColorStates {
    /**
     * The minus sign makes this entry match when the view is not enabled, whatever the name
     * suggests.
     */
    private static final int[] ENABLED_STATE          = {-android.R.attr.state_enabled};
    private static final int[] PRESSED_STATE          = {android.R.attr.state_pressed};
    private static final int[] FOCUSED_STATE          = {android.R.attr.state_focused};
    private static final int[] EMPTY_STATE            = new int[0];


    public static ColorStateList createColorStateList(Context context, int tintColor) {
        // Two entries (disabled, default) on Lollipop and later, and four before it.
        int[][] states = new int[Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 4 : 2]
                [];
        int[] colors = new int[states.length];
        int i = 0;

        states[i] = ENABLED_STATE;
        colors[i] = getDisabledButtonColor(context);
        i++;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int rippleColor = getRippleColor(context, tintColor);

            // Pressed State
            states[i] = PRESSED_STATE;
            colors[i] = rippleColor;
            i++;

            // Focused State
            states[i] = FOCUSED_STATE;
            colors[i] = rippleColor;
            i++;
        }

        // Default State
        states[i] = EMPTY_STATE;
        colors[i] = tintColor;

        return new ColorStateList(states, colors);
    }

    private static int getDisabledButtonColor(Context context) {
        TypedValue alpha = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, alpha, true);

        int colorControlNormal = getThemeColor(context, R.attr.colorButtonNormal);
        // Example: a button color with alpha 255 and a disabledAlpha of 0.5 gives alpha
        // round(127.5) = 128.
        return ColorUtils.setAlphaComponent(colorControlNormal, Math.round(alpha.getFloat() * Color.alpha(colorControlNormal)));
    }

    private static int getRippleColor(Context context, int tintColor) {
        // Draws the highlight over the tint, so a translucent highlight shifts the tint instead of
        // replacing it.
        return ColorUtils.compositeColors(getThemeColor(context, R.attr.colorControlHighlight), tintColor);
    }

    private static int getThemeColor(Context context, int colorAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(null, new int[]{colorAttr});
        try {
            // Gives 0, which is transparent, when the theme lacks the attribute; the finally block
            // recycles the array even if getColor throws.
            return typedArray.getColor(0, 0);
        } finally {
            typedArray.recycle();
        }
    }


}
