/*
 * Asks the subclass for the next page once the last item of a LinearLayoutManager list is on
 * screen. On every scroll callback it reads the subclass's loading, last-page and threshold
 * answers and only then calls loadMoreItems.
 */
package com.app.nobrokerhood.utilities;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int firstVisibleItemPosition;
        int visibleItemCount , totalItemCount ,
                lastVisibleItem ;

        visibleItemCount = layoutManager.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        lastVisibleItem = firstVisibleItemPosition ;
        isLoading();
        isLastPage();
        getVisibleThreshold();
        if (!isLoading() && !isLastPage()) {
            // Visible child count plus the first visible position reaching the total means the
            // final item is showing: 5 visible from position 15 of 20 gives 20 >= 20. A position
            // of -1 means nothing is visible and is excluded. The threshold acts as a minimum list
            // size.
            if ((visibleItemCount + lastVisibleItem) >= totalItemCount
                    && lastVisibleItem >= 0
                    && totalItemCount >= getVisibleThreshold()) {
                loadMoreItems();
            }
        }
    }

    protected abstract void loadMoreItems();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();

    public abstract int getVisibleThreshold();
}
