/*
 * Starts loading the next page from a RecyclerView scroll callback. On every scroll event it
 * compares the visible window with the adapter size and calls loadMoreItems once the end is
 * reached. Subclasses supply isLoading and isLastPage, which gate that call. isLoading must turn
 * true before the next scroll event, or each further scroll fires another load.
 */
package com.app.nobrokerhood.common

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class EndlessScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
    /**
     * Lists with fewer than 20 items never trigger a load.
     */
    private val PAGE_SIZE = 20
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        // Example: 5 children visible from position 15 in 20 items gives 5 + 15 >= 20, so a load
        // starts. The position is -1 when nothing is visible, hence the >= 0 check.
        if (!isLoading && !isLastPage) {
            // Load the next page once the end of a list of at least one page is visible
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                loadMoreItems()
            }
        }
    }

    abstract fun loadMoreItems()
    abstract val isLastPage: Boolean
    abstract val isLoading: Boolean
}
