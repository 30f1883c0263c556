/*
 * Turns RecyclerView scroll-state changes into LoadMoreListener callbacks. Each time scrolling
 * settles to idle, onScrollStateChanged reads the flag f() and the values m() and o() from the
 * layout manager, then fires at most one callback. onScrolled is left empty, so nothing fires
 * while the list is still moving.
 */
package com.vmware.socialcast.ui.group;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.vmware.socialcast.util.Logger;

/**
 * Scroll listener that asks for more data once the list comes to rest on its far end,
 * and reports when a stack-from-end list comes to rest on its newest item.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {

  /**
   * Receives every callback; it is set once in the constructor and never replaced.
   */
  private LoadMoreListener listener;

  public EndlessScrollListener(LoadMoreListener listener) {
    this.listener = listener;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    // The cast assumes a LinearLayoutManager is attached; any other layout manager throws
    // ClassCastException here.
    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    boolean stacked = layoutManager.f();
    // The branches are tested in order and only the first match runs. With stacked true, m()
    // returning 0 takes priority over the o() test, so onShowingLatestItem is skipped when both
    // hold.
    if (stacked && newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.m() == 0) {
      listener.onLoadMoreData();
      Logger.c("ScrollListener", "onLoadMoreData called for stacked from end list");

    } else if (stacked && newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.o() == recyclerView.getAdapter().a() -1) {
      listener.onShowingLatestItem();
      Logger.c("ScrollListener", "onShowingTheLatestItem called");

    } else if (!stacked && newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.o() == recyclerView.getAdapter().a() -1) {
      // With stacked false only the o() test is made, and a match asks for more data instead of
      // reporting the latest item.
      listener.onLoadMoreData();
      Logger.c("ScrollListener", "onLoadMoreData called !stacked from end list");
    }
  }

  public interface LoadMoreListener {

    void onLoadMoreData();

    void onShowingLatestItem();
  }
}
