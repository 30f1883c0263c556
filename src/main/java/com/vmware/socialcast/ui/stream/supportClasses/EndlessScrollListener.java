/*
 * Abstract list scroll listener that calls onEndReached when the last rows come close to the
 * screen. It then stays silent until reset() clears the loading flag, and because loading starts
 * true, nothing fires before the first reset().
 */
package com.vmware.socialcast.ui.stream.supportClasses;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

  protected int visibleThreshold = 5;
  protected boolean loading = true;

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {

    // With threshold 5, a list of 20 items with 8 visible and the first at 7 gives 12 <= 12, so it
    // fires; lists under 10 items never fire.
    if (!loading && totalItemCount >= 10 && totalItemCount - visibleItemCount <= visibleThreshold + firstVisibleItem) {
      loading = true;
      onEndReached();
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // nothing
  }

  /**
   * called once end was reached while scrolling
   */
  public abstract void onEndReached();

  public void reset() {
    loading = false;
  }

}
