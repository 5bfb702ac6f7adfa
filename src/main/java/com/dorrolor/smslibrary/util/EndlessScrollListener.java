/*
 * Calls onLoadMore when the user scrolls near the end of a RecyclerView's items, once per batch.
 * The loading flag blocks further calls until the item count grows past previousTotal. A shrinking
 * count resets the page to its starting index.
 */
package com.dorrolor.smslibrary.util;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int visibleThreshold = 5;

    private int currentPage = 0;

    private int previousTotal = 0;

    private boolean loading = true;

    private int startingPageIndex = 0;

    RecyclerView.LayoutManager layoutManager;

    public EndlessScrollListener(StaggeredGridLayoutManager gridLayoutManager) {
        this.layoutManager = gridLayoutManager;
        // The threshold counts items, so it is scaled by columns: with 2 spans it becomes 10.
        visibleThreshold = visibleThreshold * gridLayoutManager.getSpanCount();
    }


    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = 0;
        int totalItemCount = layoutManager.getItemCount();


        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Each span has its own last visible item, and the largest of them is used.
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            for (int i = 0; i < lastVisibleItemPositions.length; i++) {
                if (i == 0) {
                    lastVisibleItemPosition = lastVisibleItemPositions[i];
                } else if (lastVisibleItemPositions[i] > lastVisibleItemPosition) {
                    lastVisibleItemPosition = lastVisibleItemPositions[i];
                }
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        // A smaller count means the list was cleared or replaced, so paging restarts; an empty
        // list waits for new data before loading again.
        if (totalItemCount < previousTotal) {
            this.currentPage = this.startingPageIndex;
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // With threshold 10, 20 items and the last visible item at 12, 12 + 10 > 20, so page 1 is
        // requested and loading stays true until the count exceeds 20.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }

    }

    public abstract void onLoadMore(int page, int totalItemsCount);

}
