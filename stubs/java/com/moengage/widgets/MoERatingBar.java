// Stand-in for the MoEngage in-app module's rating widget.
package com.moengage.widgets;

import android.content.Context;
import android.widget.RatingBar;

public class MoERatingBar extends RatingBar {
    public MoERatingBar(Context context) {
        super(context);
    }
}
