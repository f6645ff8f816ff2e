/*
 * Item decoration that pads every list item by fixed left, top, right and bottom offsets. It
 * replaces the top of the first item and the bottom of the last, so the list edges can differ from
 * the gaps between items.
 */
package com.app.nobrokerhood.facilities.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ClassSpacingDecoration extends RecyclerView.ItemDecoration {

    private int leftMargin;
    private int topMargin;
    private int rightMargin;
    private int bottomMargin;
    private int firstItemTop;
    private int lastItemBottom;

    public ClassSpacingDecoration(int leftMargin, int topMargin, int rightMargin, int bottomMargin, int firstItemTop, int lastItemBottom) {
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
        this.firstItemTop = firstItemTop;
        this.lastItemBottom = lastItemBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
        super.getItemOffsets(outRect, view, parent, state);

        // size holds the last index: five items give 4, so only position 4 gets lastItemBottom. A
        // single item is both first and last and takes firstItemTop and lastItemBottom.
        int position = parent.getLayoutManager().getPosition(view);
        int size = parent.getLayoutManager().getItemCount() -1;

        outRect.top = topMargin;

        if(position == 0) {
            outRect.top = firstItemTop;
        }

        outRect.left = leftMargin;
        outRect.right = rightMargin;
        outRect.bottom = bottomMargin;
        if(position == size) {
            outRect.bottom = lastItemBottom;
        }
    }

}
