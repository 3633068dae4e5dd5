/*
 * Turns list scrolling into paging requests: onScroll tests the position, fires the callback once,
 * and the owner reopens or closes the gate through isLoadingMore.
 */
package com.meldetor.groupjump.helpers;

import android.widget.AbsListView;

/**
 * Asks for more items when a list is scrolled to within threshold items of its end. After a call
 * it waits: isLoadingMore(true) allows the next call once the list has grown, isLoadingMore(false)
 * stops the calls.
 */
public class LoadMoreListener implements AbsListView.OnScrollListener {

    public interface LoadMoreCallback {
        public void onLoadMore();
    }

    private final LoadMoreCallback callback;
    private final int threshold;
    private boolean allowed = true;
    private int totalAtLastCall = -1;

    public LoadMoreListener(LoadMoreCallback callback, int threshold) {
        this.callback = callback;
        this.threshold = threshold;
    }

    public void isLoadingMore(boolean allowed) {
        this.allowed = allowed;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Starting totalAtLastCall at -1 lets the first check pass; e.g. threshold 5, 20 items,
        // first visible 12 and 3 visible gives 15 >= 15, so it fires, and no further call comes
        // until the list exceeds 20.
        if (allowed && totalItemCount > totalAtLastCall && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount - threshold) {
            totalAtLastCall = totalItemCount;
            allowed = false;
            callback.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
