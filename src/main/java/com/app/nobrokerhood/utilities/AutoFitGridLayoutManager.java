package com.app.nobrokerhood.utilities;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/*
 * This custom GridLayoutManager lays out the auto fit grid view.
 */
public class AutoFitGridLayoutManager extends GridLayoutManager {
    /**
     * Sets the span count from the available width divided by a fixed column width in pixels.
     */
    protected AutoFitGridLayoutManager() {
        super(null, 1);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        // Recomputes only once per pending flag and never when columnWidth is 0, which would
        // divide by zero.
        if (pendingAutoFit && columnWidth > 0) {

            int totalLength;
            int padding;

            // 1 = vertical orientation
            if (getOrientation() == 1) {
                totalLength = getWidth() - getPaddingRight();
                padding = getPaddingLeft();
            } else {
                totalLength = getHeight() - getPaddingTop();
                padding = getPaddingBottom();
            }

            /* Re-calculate the count of columns (at least 1 column). */
            setSpanCount(Math.max(1, (totalLength - padding) / columnWidth));

            pendingAutoFit = false;
        }

        super.onLayoutChildren(recycler, state);
    }

    /* This value is in pixels. */
    private int columnWidth;
    private boolean pendingAutoFit;
}
