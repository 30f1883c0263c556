// Stand-in for android.support.v7.widget.RecyclerView (RecyclerView library): a vertical list that shows its
// adapter's items as its own children. Each shown item gets a view holder made by the adapter for the item's
// view type and bound to its position; holders that scroll out are kept per view type and bound again to
// the items that scroll in. The list scrolls by dragging and flinging, can be laid out from its end, keeps
// its scroll position across the adapter's notify... calls (which rebind the shown items), applies the item
// decorations' offsets and drawing, and tells scroll listeners its scroll state and vertical scroll.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;
    private static final long NO_ID = -1;
    private static final int MAX_POOLED_PER_TYPE = 10;

    private Adapter adapter;
    private LayoutManager layoutManager;
    /**
     * No item animation ever runs here, whatever animator is set; the library's default animator
     * is DefaultItemAnimator, which animates item changes.
     */
    private ItemAnimator itemAnimator = new e() {
    };
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final List<ItemDecoration> itemDecorations = new ArrayList<>();
    private final State state = new State();
    /** The shown items, in the order of the children. */
    private final List<ViewHolder> shown = new ArrayList<>();
    /**
     * Holders are pooled per view type with no view cache in front; the library's RecycledViewPool
     * keeps five per type by default.
     */
    private final SparseArray<List<ViewHolder>> pool = new SparseArray<>();
    private boolean dataChanged;
    private boolean layingOut;
    private int anchorPosition;
    private int anchorOffset;
    private int lastFirstVisible = NO_POSITION;
    private int lastLastVisible = NO_POSITION;

    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private int scrollState = SCROLL_STATE_IDLE;
    private float downY;
    private float lastY;
    private int lastFlingY;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerViews.remove(this);
            this.adapter.b(this);
        }
        removeAllViews();
        shown.clear();
        pool.clear();
        anchorPosition = 0;
        anchorOffset = 0;
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerViews.add(this);
            adapter.a(this);
        }
        requestLayout();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * A null manager throws NullPointerException here, while the library accepts null to clear the
     * manager; the library also throws IllegalArgumentException if the manager already belongs to
     * another RecyclerView.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.recyclerView = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Ignored here; the library uses it to skip a full relayout on adapter changes that cannot
     * alter the list's own size.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setItemAnimator(ItemAnimator animator) {
        itemAnimator = animator;
    }

    /**
     * Gives null when the animator is not an e; the library returns whatever animator was set.
     */
    public e getItemAnimator() {
        return itemAnimator instanceof e ? (e) itemAnimator : null;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    public void addItemDecoration(ItemDecoration decoration) {
        itemDecorations.add(decoration);
        requestLayout();
        invalidate();
    }

    /** Shows the item at the position at the top of the list (or as near as the items below allow). */
    public void scrollToPosition(int position) {
        // The library's LinearLayoutManager scrolls only as far as needed to make the item
        // visible, while here the item always becomes the anchor at the top.
        anchorPosition = Math.max(0, position);
        anchorOffset = 0;
        requestLayout();
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        for (ViewHolder holder : shown) {
            if (holder.position == position) {
                return holder;
            }
        }
        return null;
    }

    /** scrollToPosition(int) */
    public void a(int position) {
        scrollToPosition(position);
    }

    /** addOnScrollListener(OnScrollListener) */
    public void a(OnScrollListener listener) {
        addOnScrollListener(listener);
    }

    /** addItemDecoration(ItemDecoration) */
    public void a(ItemDecoration decoration) {
        addItemDecoration(decoration);
    }

    /** findViewHolderForLayoutPosition(int) */
    public ViewHolder c(int position) {
        return findViewHolderForAdapterPosition(position);
    }

    /** findViewHolderForAdapterPosition(int) */
    public ViewHolder d(int position) {
        return findViewHolderForAdapterPosition(position);
    }

    private boolean stackFromEnd() {
        return layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).f();
    }

    void dataSetChanged() {
        dataChanged = true;
        requestLayout();
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = heightSize;
        if (heightMode != MeasureSpec.EXACTLY) {
            int limit = heightMode == MeasureSpec.AT_MOST ? heightSize : 1 << 14;
            layoutItems(width, limit);
            int content = getPaddingTop() + getPaddingBottom();
            for (ViewHolder holder : shown) {
                content += blockHeight(holder);
            }
            height = Math.min(content, limit);
        }
        setMeasuredDimension(width, Math.max(height, getSuggestedMinimumHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems(r - l, b - t);
        dispatchScrolledIfMoved();
    }

    private void dispatchScrolledIfMoved() {
        int first = shown.isEmpty() ? NO_POSITION : shown.get(0).position;
        int last = shown.isEmpty() ? NO_POSITION : shown.get(shown.size() - 1).position;
        if (first != lastFirstVisible || last != lastLastVisible) {
            lastFirstVisible = first;
            lastLastVisible = last;
            for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.a(this, 0, 0);
            }
        }
    }

    @Override
    public void requestLayout() {
        if (!layingOut) {
            super.requestLayout();
        }
    }

    /** Lays the items out from the anchor item, filling the list from its top to its bottom. */
    private void layoutItems(int width, int height) {
        layingOut = true;
        try {
            fill(width, height);
        } finally {
            layingOut = false;
        }
    }

    /**
     * The list lays its items out itself, always vertically from the anchor, and asks the layout
     * manager only whether to stack from the end; the library hands all measuring and layout to
     * the layout manager.
     */
    private void fill(int width, int height) {
        int count = adapter == null ? 0 : adapter.a();
        List<ViewHolder> previous = new ArrayList<>(shown);
        detachAllViewsFromParent();
        shown.clear();
        int top = getPaddingTop();
        int bottom = height - getPaddingBottom();
        if (count > 0) {
            if (previous.isEmpty() && anchorPosition == 0 && anchorOffset == 0 && stackFromEnd()) {
                anchorPosition = count - 1;
            }
            anchorPosition = Math.min(anchorPosition, count - 1);
            int y = top + anchorOffset;
            int position = anchorPosition;
            while (position < count && (y < bottom || position == anchorPosition)) {
                ViewHolder holder = place(position++, previous, width, height, false);
                layoutAt(holder, y);
                y += blockHeight(holder);
            }
            if (y < bottom) {
                shift(bottom - y);
            }
            int firstTop = blockTop(shown.get(0));
            position = anchorPosition - 1;
            while (position >= 0 && firstTop > top) {
                ViewHolder holder = place(position--, previous, width, height, true);
                firstTop -= blockHeight(holder);
                layoutAt(holder, firstTop);
            }
            if (shown.get(0).position == 0 && firstTop > top && !stackFromEnd()) {
                shift(top - firstTop);
                ViewHolder last = shown.get(shown.size() - 1);
                y = blockTop(last) + blockHeight(last);
                position = last.position + 1;
                while (position < count && y < bottom) {
                    ViewHolder holder = place(position++, previous, width, height, false);
                    layoutAt(holder, y);
                    y += blockHeight(holder);
                }
            }
            anchorPosition = shown.get(0).position;
            anchorOffset = blockTop(shown.get(0)) - top;
        }
        for (ViewHolder holder : previous) {
            if (!shown.contains(holder)) {
                removeDetachedView(holder.itemView, false);
                List<ViewHolder> scrap = pool.get(holder.itemViewType);
                if (scrap == null) {
                    scrap = new ArrayList<>();
                    pool.put(holder.itemViewType, scrap);
                }
                if (scrap.size() < MAX_POOLED_PER_TYPE) {
                    scrap.add(holder);
                }
            }
        }
        dataChanged = false;
    }

    /** Shows the item at the position as a child (first or last), bound and measured. */
    private ViewHolder place(int position, List<ViewHolder> previous, int width, int height, boolean first) {
        int viewType = adapter.a(position);
        int index = first ? 0 : shown.size();
        ViewHolder holder = null;
        for (ViewHolder candidate : previous) {
            if (candidate.position == position && candidate.itemViewType == viewType && !shown.contains(candidate)) {
                holder = candidate;
                break;
            }
        }
        if (holder != null) {
            attachViewToParent(holder.itemView, index, holder.itemView.getLayoutParams());
            if (dataChanged) {
                bind(holder, position);
            }
        } else {
            List<ViewHolder> scrap = pool.get(viewType);
            if (scrap != null && !scrap.isEmpty()) {
                holder = scrap.remove(scrap.size() - 1);
            } else {
                holder = adapter.a(this, viewType);
                holder.itemViewType = viewType;
            }
            bind(holder, position);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            } else if (!checkLayoutParams(params)) {
                params = generateLayoutParams(params);
            }
            addViewInLayout(holder.itemView, index, params, true);
        }
        shown.add(index, holder);
        measure(holder, width, height);
        return holder;
    }

    @SuppressWarnings("unchecked")
    private void bind(ViewHolder holder, int position) {
        holder.position = position;
        adapter.a(holder, position);
    }

    private void measure(ViewHolder holder, int width, int height) {
        Rect insets = holder.insets;
        insets.setEmpty();
        Rect offsets = new Rect();
        for (ItemDecoration decoration : itemDecorations) {
            offsets.setEmpty();
            decoration.getItemOffsets(offsets, holder.itemView, this, state);
            insets.left += offsets.left;
            insets.top += offsets.top;
            insets.right += offsets.right;
            insets.bottom += offsets.bottom;
        }
        MarginLayoutParams lp = (MarginLayoutParams) holder.itemView.getLayoutParams();
        int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getPaddingLeft() + getPaddingRight() + insets.left + insets.right + lp.leftMargin + lp.rightMargin, lp.width);
        int heightSpec;
        if (lp.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (lp.height == LayoutParams.MATCH_PARENT && height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()
                    - insets.top - insets.bottom - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        holder.itemView.measure(widthSpec, heightSpec);
    }

    private int blockHeight(ViewHolder holder) {
        MarginLayoutParams lp = (MarginLayoutParams) holder.itemView.getLayoutParams();
        return holder.insets.top + lp.topMargin + holder.itemView.getMeasuredHeight() + lp.bottomMargin + holder.insets.bottom;
    }

    private int blockTop(ViewHolder holder) {
        MarginLayoutParams lp = (MarginLayoutParams) holder.itemView.getLayoutParams();
        return holder.itemView.getTop() - lp.topMargin - holder.insets.top;
    }

    private void layoutAt(ViewHolder holder, int blockTop) {
        MarginLayoutParams lp = (MarginLayoutParams) holder.itemView.getLayoutParams();
        int left = getPaddingLeft() + holder.insets.left + lp.leftMargin;
        int top = blockTop + holder.insets.top + lp.topMargin;
        holder.itemView.layout(left, top, left + holder.itemView.getMeasuredWidth(), top + holder.itemView.getMeasuredHeight());
    }

    private void shift(int dy) {
        for (ViewHolder holder : shown) {
            holder.itemView.offsetTopAndBottom(dy);
        }
    }

    /** The position of the first or last shown item that is visible (completely, if asked), or NO_POSITION. */
    int findVisible(boolean fromStart, boolean completely) {
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        for (int i = 0; i < shown.size(); i++) {
            ViewHolder holder = shown.get(fromStart ? i : shown.size() - 1 - i);
            View view = holder.itemView;
            boolean visible = completely ? view.getTop() >= top && view.getBottom() <= bottom
                    : view.getBottom() > top && view.getTop() < bottom;
            if (visible) {
                return holder.position;
            }
        }
        return NO_POSITION;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decoration : itemDecorations) {
            decoration.onDraw(canvas, this, state);
        }
    }

    // ---- scrolling ----

    @Override
    public boolean canScrollVertically(int direction) {
        if (shown.isEmpty()) {
            return false;
        }
        if (direction < 0) {
            return shown.get(0).position > 0 || blockTop(shown.get(0)) < getPaddingTop();
        }
        ViewHolder last = shown.get(shown.size() - 1);
        return last.position < adapter.a() - 1 || blockTop(last) + blockHeight(last) > getHeight() - getPaddingBottom();
    }

    /** Scrolls the content up by dy pixels (down for a negative dy); returns the pixels actually scrolled. */
    private int scrollByInternal(int dy) {
        // Scrolling simply stops at either end with no overscroll glow, unlike the library, which
        // draws edge effects there by default.
        if (shown.isEmpty() || dy == 0) {
            return 0;
        }
        ViewHolder first = shown.get(0);
        int firstPosition = first.position;
        int firstTop = blockTop(first);
        anchorOffset -= dy;
        layoutItems(getWidth(), getHeight());
        int consumed = dy;
        for (ViewHolder holder : shown) {
            if (holder.position == firstPosition) {
                consumed = firstTop - blockTop(holder);
                break;
            }
        }
        invalidate();
        if (consumed != 0) {
            lastFirstVisible = shown.get(0).position;
            lastLastVisible = shown.get(shown.size() - 1).position;
            for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.a(this, 0, consumed);
            }
        }
        return consumed;
    }

    private void setScrollState(int newState) {
        if (newState != scrollState) {
            scrollState = newState;
            for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.a(this, newState);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    setScrollState(SCROLL_STATE_DRAGGING);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && canScrollVertically(dy < 0 ? 1 : -1)) {
                    lastY = ev.getY();
                    setScrollState(SCROLL_STATE_DRAGGING);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        // Only the first pointer's y is read and pointer-down or pointer-up actions are ignored,
        // while the library follows the active pointer through multi-touch gestures and also takes
        // part in nested scrolling.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollState != SCROLL_STATE_DRAGGING && Math.abs(ev.getY() - downY) > touchSlop) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    scrollByInternal((int) (lastY - ev.getY()));
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                if (scrollState == SCROLL_STATE_DRAGGING && Math.abs(velocity) > minFlingVelocity) {
                    lastFlingY = 0;
                    scroller.fling(0, 0, 0, (int) -velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                    setScrollState(SCROLL_STATE_SETTLING);
                    postInvalidateOnAnimation();
                } else {
                    setScrollState(SCROLL_STATE_IDLE);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                setScrollState(SCROLL_STATE_IDLE);
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scrollState != SCROLL_STATE_SETTLING) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int dy = scroller.getCurrY() - lastFlingY;
            lastFlingY = scroller.getCurrY();
            if (dy != 0 && scrollByInternal(dy) == 0) {
                scroller.forceFinished(true);
                setScrollState(SCROLL_STATE_IDLE);
            } else {
                postInvalidateOnAnimation();
            }
        } else {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    /**
     * RecyclerView.Adapter. Each operation has a plain and an obfuscated name; subclasses override either,
     * and the list asks through the obfuscated one.
     */
    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> recyclerViews = new ArrayList<>();
        boolean hasStableIds;

        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return a(parent, viewType);
        }

        public void onBindViewHolder(VH holder, int position) {
            a(holder, position);
        }

        public int getItemCount() {
            return a();
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        /**
         * No check here, while the library throws IllegalStateException when this is called while
         * the adapter has registered observers, such as an attached RecyclerView; the ids are
         * never read here.
         */
        public void setHasStableIds(boolean hasStableIds) {
            this.hasStableIds = hasStableIds;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : recyclerViews) {
                recyclerView.dataSetChanged();
            }
        }

        /**
         * This and every other item or range notification here just rebinds all shown items with
         * no animation, as notifyDataSetChanged does; the library applies the given positions and
         * animates the change.
         */
        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            notifyDataSetChanged();
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        /** onCreateViewHolder */
        public VH a(ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent, viewType);
        }

        /** onBindViewHolder */
        public void a(VH holder, int position) {
            onBindViewHolder(holder, position);
        }

        /** getItemCount */
        public int a() {
            return getItemCount();
        }

        /** getItemViewType */
        public int a(int position) {
            return getItemViewType(position);
        }

        /** getItemId */
        public long b(int position) {
            return getItemId(position);
        }

        /** onAttachedToRecyclerView */
        public void a(RecyclerView recyclerView) {
            onAttachedToRecyclerView(recyclerView);
        }

        /** onDetachedFromRecyclerView */
        public void b(RecyclerView recyclerView) {
            onDetachedFromRecyclerView(recyclerView);
        }

        /** setHasStableIds */
        public void a(boolean hasStableIds) {
            setHasStableIds(hasStableIds);
        }

        /** notifyDataSetChanged */
        public final void d() {
            notifyDataSetChanged();
        }

        /** notifyItemChanged */
        public final void c(int position) {
            notifyDataSetChanged();
        }

        /** notifyItemInserted */
        public final void d(int position) {
            notifyDataSetChanged();
        }

        /** notifyItemRemoved */
        public final void e(int position) {
            notifyDataSetChanged();
        }

        /** notifyItemRangeChanged */
        public final void a(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        /** notifyItemRangeInserted */
        public final void c(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }
    }

    /** RecyclerView.Adapter under its obfuscated name. */
    public abstract static class a<VH extends ViewHolder> extends Adapter<VH> {
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;
        final Rect insets = new Rect();

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /**
         * Gives the position last bound, even after a data change or while the holder sits in the
         * pool; the library gives NO_POSITION for a holder invalidated by notifyDataSetChanged and
         * resets a pooled holder's position to NO_POSITION.
         */
        public final int getAdapterPosition() {
            return position;
        }

        public final int getPosition() {
            return position;
        }

        /** getAdapterPosition() */
        public final int e() {
            return position;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        /** getChildCount() */
        public int x() {
            return recyclerView == null ? 0 : recyclerView.getChildCount();
        }

        /** getItemCount() */
        public int H() {
            return recyclerView == null || recyclerView.adapter == null ? 0 : recyclerView.adapter.a();
        }
    }

    /**
     * RecyclerView.OnScrollListener. Subclasses override the plain or the obfuscated name; the list calls the
     * obfuscated one.
     */
    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        /** onScrollStateChanged */
        public void a(RecyclerView recyclerView, int newState) {
            onScrollStateChanged(recyclerView, newState);
        }

        /** onScrolled */
        public void a(RecyclerView recyclerView, int dx, int dy) {
            onScrolled(recyclerView, dx, dy);
        }
    }

    /** RecyclerView.OnScrollListener under its obfuscated name. */
    public abstract static class m extends OnScrollListener {
    }

    public abstract static class ItemAnimator {
    }

    /** RecyclerView.ItemAnimator under its obfuscated name. */
    public abstract static class e extends ItemAnimator {
    }

    /** What the list tells its decorations about its state (nothing they ask for here). */
    public static class State {
    }

    /** Adds space around items (offsets) and draws under them. */
    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }

        public void onDraw(Canvas canvas, RecyclerView parent, State state) {
        }
    }
}
