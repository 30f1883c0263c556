// Stand-in for android.support.v7.widget.LinearLayoutManager (RecyclerView library): the vertical layout of
// the RecyclerView stand-in; answers the positions of the items that the list shows, and can lay the list
// out from its end.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    private boolean stackFromEnd;

    public LinearLayoutManager(Context context) {
    }

    public int findFirstVisibleItemPosition() {
        return recyclerView.findVisible(true, false);
    }

    public int findLastVisibleItemPosition() {
        return recyclerView.findVisible(false, false);
    }

    /** findFirstVisibleItemPosition() */
    public int m() {
        return findFirstVisibleItemPosition();
    }

    /** findFirstCompletelyVisibleItemPosition() */
    public int n() {
        return recyclerView.findVisible(true, true);
    }

    /** findLastVisibleItemPosition() */
    public int o() {
        return findLastVisibleItemPosition();
    }

    /** findLastCompletelyVisibleItemPosition() */
    public int p() {
        return recyclerView.findVisible(false, true);
    }

    /** getStackFromEnd() */
    public boolean f() {
        return stackFromEnd;
    }

    /** setStackFromEnd(boolean) */
    public void a(boolean stackFromEnd) {
        this.stackFromEnd = stackFromEnd;
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }
}
