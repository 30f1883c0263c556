/*
 * Asks an OnLoadMoreListener for more rows on every RecyclerView scroll state change where the
 * layout manager's H() is no more than its o() plus a threshold of 10. Scroll offsets in
 * onScrolled are ignored.
 */
package com.vmware.socialcast.ui.stream.supportClasses;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    private OnLoadMoreListener listener;
    private int threshold = 10;


    public LoadMoreScrollListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // This cast needs the RecyclerView to use a LinearLayoutManager or a subclass of it.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (linearLayoutManager.H() <= linearLayoutManager.o() + threshold) {
            listener.loadMore();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    public interface OnLoadMoreListener {
        public void loadMore();
    }
}
