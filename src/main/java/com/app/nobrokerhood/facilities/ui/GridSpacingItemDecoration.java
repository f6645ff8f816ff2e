/*
 * Gives each RecyclerView item fixed left and right offsets, plus a top offset from the second row
 * on, using the GridLayoutManager's span count to tell where the first row ends.
 */
package com.app.nobrokerhood.facilities.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int leftSpacing;
    private int topSpacing;
    private int rightSpacing;

    // The bottom spacing argument is not applied; the bottom offset is always 0.
    public GridSpacingItemDecoration(int leftSpacing, int topSpacing, int rightSpacing, int bottomSpacing) {
        this.leftSpacing = leftSpacing;
        this.topSpacing = topSpacing;
        this.rightSpacing = rightSpacing;
    }

    /**
     * The layout manager is cast to GridLayoutManager, so this decoration only suits grids. With 3
     * spans, positions 0 to 2 keep the zero top set by the super call, and position 3 onward gets
     * topSpacing.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = layoutManager.getSpanCount();
        int itemPosition = layoutManager.getPosition(view);

        // Items in the first row get no top spacing
        if (itemPosition >= spanCount) {
            outRect.top = topSpacing;
        }

        outRect.left = leftSpacing;
        outRect.right = rightSpacing;
        outRect.bottom = 0;
    }
}
