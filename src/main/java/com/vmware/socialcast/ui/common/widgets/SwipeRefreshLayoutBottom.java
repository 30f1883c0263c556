/*
 * Pull-to-refresh container that works from the bottom. It lays out one content view and a
 * circular spinner that rests at its bottom edge. When canChildScrollUp reports false and the
 * finger drags upward, the spinner follows the finger. On release it either animates to the
 * refresh position and calls OnRefreshListener, or animates back to rest. All movement goes
 * through setTargetOffset and is recorded in currentOffset. refreshAnimationListener is shared by
 * the show, move and hide animations and decides at each animation end whether to start spinning
 * or reset. onMeasure must run before a drag, because it computes the resting offset.
 */
package com.vmware.socialcast.ui.common.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;

public class SwipeRefreshLayoutBottom extends ViewGroup {

    private static final String TAG = SwipeRefreshLayoutBottom.class.getSimpleName();
    /**
     * Read in the constructor; index 0 sets the enabled state, defaulting to true.
     */
    private static final int[] ENABLED_ATTRS = new int[]{16842766};
    /**
     * Set when a refresh starts and cleared by setRefreshing(false) or a short release. While
     * true, onInterceptTouchEvent does not take gestures.
     */
    private boolean isRefreshing = false;
    private int touchSlop;
    private int animationDuration;
    /**
     * Threshold for half the finger travel. The constructor sets it to spinnerFinalOffset, for
     * example 128 px at density 2, so the finger must travel more than 256 px.
     */
    private float totalDragDistance = -1.0F;
    /**
     * Makes restOffset be computed once, at the first measure that has a target, so later measures
     * do not move it.
     */
    private boolean hasMeasuredRest = false;
    private View targetView;
    private OnRefreshListener refreshListener;
    /**
     * -1 means no pointer is being tracked.
     */
    private int activePointerId = -1;
    /**
     * Spinner's current top in this view's coordinates. onLayout places the circle here, and
     * setTargetOffset refreshes it after every move.
     */
    private int currentOffset;
    /**
     * Position of circleView among the children, rebuilt on each measure; -1 until it is found.
     */
    private int circleViewIndex = -1;
    private int circleWidth;
    private int circleHeight;
    private CircleImageView circleView;
    private MaterialProgressDrawable progressDrawable;
    /**
     * Spinner top when idle: measured height minus circle height, which puts the circle flush with
     * the bottom edge.
     */
    protected int restOffset;
    /**
     * Top the spinner had when the running move animation began; the move animations interpolate
     * from here.
     */
    protected int animationStartOffset;
    /**
     * How far the refresh position is from the bottom edge (or from the top when isCustomStart is
     * set).
     */
    private float spinnerFinalOffset;
    private boolean isCustomStart;
    /**
     * Recorded only in onInterceptTouchEvent. onTouchEvent measures drag distance against it, so a
     * drag depends on interception having seen the gesture's first events.
     */
    private float initialMotionY;
    private boolean isBeingDragged;
    /**
     * When true the spinner grows and shrinks with drag progress; when false it stays full size
     * and only moves.
     */
    private boolean usingScaleAnimation;
    private final DecelerateInterpolator decelerateInterpolator;
    private Animation showProgressAnimation;
    private Animation hideProgressAnimation;
    private Animation alphaToDimAnimation;
    private Animation alphaToOpaqueAnimation;
    private float startProgress;
    /**
     * True only for refreshes started by a drag (setRefreshingInternal(true, true)).
     * setRefreshing(true) clears it, so a refresh started from code does not call onRefresh.
     */
    private boolean notifyOnRefresh;
    private boolean isIgnoringTouch;
    private Animation animateToStartAnimation;
    /**
     * Fires at the end of the show, move-to-refresh and hide animations, and branches on
     * isRefreshing at that moment.
     */
    private Animation.AnimationListener refreshAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (isRefreshing) {
                progressDrawable.setAlpha(255);
                progressDrawable.start();
                if (notifyOnRefresh && refreshListener != null) {
                    refreshListener.onRefresh();
                }
            } else {
                // Refresh is over: stop the drawable, hide the circle, restore full alpha, then
                // shrink it or snap it back to rest.
                progressDrawable.stop();
                circleView.setVisibility(View.GONE);
                setColorViewAlpha(255);
                if (usingScaleAnimation) {
                    setAnimationProgress(0);
                } else {
                    setTargetOffset(restOffset - currentOffset, true);
                }
            }
            // Syncs the tracked offset with where the animation actually left the circle.
            currentOffset = circleView.getTop();
        }
    };

    private final Animation moveToPositionAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // The end position mirrors setRefreshing. For example, with height 1000 and density 2,
            // the end top is 1000 - 128 = 872.
            int targetTop = isCustomStart ? ((int) spinnerFinalOffset) : (getMeasuredHeight() - (int)spinnerFinalOffset);
            int endTarget = targetTop;
            int startTarget = animationStartOffset;
            // Linear blend from start to end: starting at 920 with interpolatedTime 0.5 gives 920
            // + (872 - 920) * 0.5 = 896.
            int targetViewTop = (int)((endTarget - startTarget) * interpolatedTime) + startTarget;
            // offsetTopAndBottom is relative, so the delta from the current top is passed rather
            // than an absolute position.
            int offset = targetViewTop - circleView.getTop();
            SwipeRefreshLayoutBottom.this.setTargetOffset(offset, false);
        }
    };

    /**
     * Returns the spinner from animationStartOffset to restOffset; moveByFraction shows the
     * arithmetic.
     */
    private final Animation moveToRestAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            SwipeRefreshLayoutBottom.this.moveByFraction(interpolatedTime);
        }
    };

    public SwipeRefreshLayoutBottom(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.animationDuration = this.getResources().getInteger(17694721);
        this.setWillNotDraw(false);
        this.decelerateInterpolator = new DecelerateInterpolator(2.0F);
        TypedArray array = context.obtainStyledAttributes(attrs, ENABLED_ATTRS);
        setEnabled(array.getBoolean(0, true));
        array.recycle();
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        this.circleWidth = (int)(displayMetrics.density * 40.0F);
        this.circleHeight = (int)(displayMetrics.density * 40.0F);
        initViews();
        ViewCompat.a(this, true);
        // At density 2 this is 128 px, and the circle is 80 px square.
        this.spinnerFinalOffset = 64.0F * displayMetrics.density;
        this.totalDragDistance = this.spinnerFinalOffset;
    }

    /**
     * Fades the circle background and the progress drawable together.
     */
    private void setColorViewAlpha(int targetAlpha) {
        circleView.getBackground().setAlpha(targetAlpha);
        progressDrawable.setAlpha(targetAlpha);
    }

    /**
     * Size 0 selects 56 dp and size 1 selects 40 dp; any other value changes nothing. The new size
     * applies at the next measure of the circle.
     */
    public void setSize(int size) {
        if (size == 0 || size == 1) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            if (size == 0) {
                circleWidth = circleHeight = (int) (56f * displayMetrics.density);
            } else {
                circleWidth = circleHeight = (int)(40f * displayMetrics.density);
            }
            // Re-set the drawable so the size change takes effect.
            circleView.setImageDrawable(null);
            progressDrawable.updateSizes(size);
            circleView.setImageDrawable(progressDrawable);
        }
    }

    /**
     * Draws the circle last and shifts the children after it down by one. For example, with 3
     * children and the circle at index 0, draw positions 0, 1, 2 map to children 1, 2, 0.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return this.circleViewIndex < 0 ? i : (i == childCount - 1 ? this.circleViewIndex : (i >= this.circleViewIndex ? i + 1 : i));
    }

    /**
     * The circle is added as a child here in the constructor, so ensureTarget must skip it when
     * looking for the content view.
     */
    private void initViews() {
        this.circleView = new CircleImageView(this.getContext(), -328966, 20.0F);
        this.progressDrawable = new MaterialProgressDrawable(this.getContext(), this);
        this.progressDrawable.setBackgroundColor(-328966);
        this.circleView.setImageDrawable(this.progressDrawable);
        this.circleView.setVisibility(8);
        this.addView(this.circleView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    private boolean isLegacyApi() {
        return Build.VERSION.SDK_INT < 11;
    }

    /**
     * Turning refresh on from code jumps the spinner straight to the refresh position and plays
     * only the scale-in. Turning it off, or repeating the current state, goes through
     * setRefreshingInternal without notification.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing && this.isRefreshing != refreshing) {
            this.isRefreshing = refreshing;
            int endTarget = !this.isCustomStart ? (this.getMeasuredHeight() - (int)this.spinnerFinalOffset) : (int)this.spinnerFinalOffset;
            // The delta moves the circle from currentOffset to endTarget in one step.
            this.setTargetOffset(endTarget - this.currentOffset, true);
            this.notifyOnRefresh = false;
            this.startProgressAnimation(this.refreshAnimationListener);
        } else {
            this.setRefreshingInternal(refreshing, false);
        }
    }

    /**
     * Makes the circle visible and scales it in over animationDuration. It then relies on the
     * listener to start the spinning.
     */
    private void startProgressAnimation(final Animation.AnimationListener listener) {
        circleView.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= 11) {
            this.progressDrawable.setAlpha(255);
        }

        showProgressAnimation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                SwipeRefreshLayoutBottom.this.setAnimationProgress(interpolatedTime);
            }
        };
        showProgressAnimation.setDuration((long) animationDuration);
        // With a null listener the listener already set on circleView stays in place.
        if (listener != null) {
            circleView.setAnimationListener(listener);
        }
        circleView.clearAnimation();
        circleView.startAnimation(showProgressAnimation);
    }

    /**
     * Older platforms fade instead of scaling; for example, progress 0.5 gives alpha 127.
     */
    private void setAnimationProgress(float progress) {
        if (this.isLegacyApi()) {
            this.setColorViewAlpha((int)(progress * 255.0F));
        } else {
            ViewCompat.d(this.circleView, progress);
            ViewCompat.e(this.circleView, progress);
        }

    }

    /**
     * Does nothing if the state is unchanged. Otherwise it moves the spinner to the refresh
     * position or hides it, and refreshAnimationListener finishes the work in either case.
     */
    private void setRefreshingInternal(boolean refreshing, boolean notify) {
        if (this.isRefreshing != refreshing) {
            this.notifyOnRefresh = notify;
            this.ensureTarget();
            this.isRefreshing = refreshing;
            if (this.isRefreshing) {
                this.animateToRefreshPosition(this.currentOffset, this.refreshAnimationListener);
            } else {
                this.animateHideProgress(this.refreshAnimationListener);
            }
        }
    }

    /**
     * Runs the scale-in in reverse over 150 ms; the listener then resets the spinner once refresh
     * is off.
     */
    private void animateHideProgress(final Animation.AnimationListener listener) {
        hideProgressAnimation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                SwipeRefreshLayoutBottom.this.setAnimationProgress(1.0F - interpolatedTime);
            }
        };
        hideProgressAnimation.setDuration(150L);
        circleView.setAnimationListener(listener);
        circleView.clearAnimation();
        circleView.startAnimation(hideProgressAnimation);
    }

    /**
     * The animation is stored so isAnimationRunning can keep every move event from restarting the
     * fade.
     */
    private void startDimAnimation() {
        alphaToDimAnimation = this.createAlphaAnimation(this.progressDrawable.getAlpha(), 76);
    }

    private void startBrightenAnimation() {
        alphaToOpaqueAnimation = this.createAlphaAnimation(this.progressDrawable.getAlpha(), 255);
    }

    /**
     * Fades the drawable alpha over 300 ms. For example, going from 255 to 76 at time 0.5 gives
     * (int)(255 - 179 * 0.5) = 165. It returns null when scaling on a legacy platform, where alpha
     * is already driven by progress.
     */
    private Animation createAlphaAnimation(final int startAlpha, final int endAlpha) {
        Animation alphaAnimation = null;
        if (this.usingScaleAnimation && this.isLegacyApi()) {
            return null;
        } else {
            alphaAnimation = new Animation() {
                @Override
                public void applyTransformation(float interpolatedTime, Transformation t) {
                    SwipeRefreshLayoutBottom.this.progressDrawable.setAlpha((int)(startAlpha + (endAlpha - startAlpha) * interpolatedTime));
                }
            };
            alphaAnimation.setDuration(300L);
            // Clearing the listener stops refreshAnimationListener from firing when a fade ends.
            // Starting this animation also replaces whatever the circle was running.
            this.circleView.setAnimationListener(null);
            this.circleView.clearAnimation();
            this.circleView.startAnimation(alphaAnimation);
            return alphaAnimation;
        }
    }

    public void setProgressBackgroundColor(int colorRes) {
        this.circleView.setBackgroundColor(colorRes);
        this.progressDrawable.setBackgroundColor(this.getResources().getColor(colorRes));
    }

    @Deprecated
    public void setColorScheme(int... colorResIds) {
        this.setColorSchemeResources(colorResIds);
    }

    /**
     * Resolves resource ids to color values in the same order, then hands them to
     * setColorSchemeColors.
     */
    public void setColorSchemeResources(int... colorResIds) {
        Resources res = this.getResources();
        int[] colorRes = new int[colorResIds.length];

        for(int i = 0; i < colorResIds.length; ++i) {
            colorRes[i] = res.getColor(colorResIds[i]);
        }

        this.setColorSchemeColors(colorRes);
    }

    public void setColorSchemeColors(int... colors) {
        this.ensureTarget();
        this.progressDrawable.setColorSchemeColors(colors);
    }

    /**
     * Picks the first child that is not the spinner as the content view. Any later children are
     * neither measured nor laid out by this class.
     */
    private void ensureTarget() {
        if(this.targetView == null) {
            for(int i = 0; i < this.getChildCount(); ++i) {
                View child = this.getChildAt(i);
                if(!child.equals(this.circleView)) {
                    this.targetView = child;
                    break;
                }
            }
        }

    }

    /**
     * The content fills the padded area. The spinner is centered horizontally with its top at
     * currentOffset, so moves made by setTargetOffset survive a relayout.
     */
    @Override
    protected void onLayout(boolean changed, int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        if(this.getChildCount() != 0) {
            if(this.targetView == null) {
                this.ensureTarget();
            }

            if(this.targetView != null) {
                View child = this.targetView;
                int childLeft = this.getPaddingLeft();
                int childTop = this.getPaddingTop();
                child.layout(childLeft, childTop, width - this.getPaddingLeft() - this.getPaddingRight() + childLeft, height - this.getPaddingTop() - this.getPaddingBottom() + childTop);
                int circleWidth = this.circleView.getMeasuredWidth();
                int circleHeight = this.circleView.getMeasuredHeight();
                this.circleView.layout(width / 2 - circleWidth / 2, this.currentOffset, width / 2 + circleWidth / 2, this.currentOffset + circleHeight);
            }
        }
    }

    /**
     * The content and circle get exact sizes. On the first pass the spinner is parked at the
     * bottom: with height 1000 and an 80 px circle, restOffset and currentOffset become 920.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(this.targetView == null) {
            this.ensureTarget();
        }

        if(this.targetView != null) {
            this.targetView.measure(MeasureSpec.makeMeasureSpec(this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight(), 1073741824), MeasureSpec.makeMeasureSpec(this.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom(), 1073741824));
            this.circleView.measure(MeasureSpec.makeMeasureSpec(this.circleWidth, 1073741824), MeasureSpec.makeMeasureSpec(this.circleHeight, 1073741824));
            if(!this.isCustomStart && !this.hasMeasuredRest) {
                this.hasMeasuredRest = true;
                this.currentOffset = this.restOffset = this.getMeasuredHeight() - this.circleView.getMeasuredHeight();
            }

            // Searched again on every measure because setTargetOffset calls bringToFront, which
            // moves the circle to the end of the child list.
            this.circleViewIndex = -1;

            for(int index = 0; index < this.getChildCount(); ++index) {
                if(this.getChildAt(index) == this.circleView) {
                    this.circleViewIndex = index;
                    break;
                }
            }

        }
    }

    /**
     * On older platforms only AbsListView targets are checked. When the last item is visible, the
     * result is whether its bottom equals the list's bottom padding; otherwise, and if anything
     * throws, the result stays true, which blocks the pull.
     */
    public boolean canChildScrollUp() {
        boolean canScrollUp = true;
        if (Build.VERSION.SDK_INT < 14) {
            if (this.targetView instanceof AbsListView) {
                AbsListView absListView = (AbsListView)this.targetView;
                try {
                    if (absListView.getCount() > 0 && absListView.getLastVisiblePosition() + 1 == absListView.getCount()) {
                        int lastViewBottom = absListView.getChildAt(absListView.getLastVisiblePosition() - absListView.getFirstVisiblePosition()).getBottom();
                        int footPadding = absListView.getPaddingBottom();
                        canScrollUp = (lastViewBottom == footPadding);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            canScrollUp = ViewCompat.b(this.targetView, 1);
        }
        return canScrollUp;
    }

    // Intentionally ignored so children cannot block the pull gesture.
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Starts watching a gesture only when enabled, when the content reports it cannot scroll
        // further, and when no refresh is running.
        this.ensureTarget();
        boolean intercept = false;
        int action = MotionEventCompat.a(motionEvent);
        if(this.isIgnoringTouch && action == 0) {
            this.isIgnoringTouch = false;
        }

        if(this.isEnabled() && !this.isIgnoringTouch && !this.canChildScrollUp() && !this.isRefreshing) {
            switch(action) {
                case 0:
                    // Each new gesture first puts the spinner back at rest.
                    this.setTargetOffset(this.restOffset - this.circleView.getTop(), true);
                    this.activePointerId = MotionEventCompat.b(motionEvent, 0);
                    this.isBeingDragged = false;
                    float initialMotionY = this.getMotionY(motionEvent, this.activePointerId);
                    // -1 from getMotionY means the pointer is not in this event.
                    if(initialMotionY == -1.0F) {
                        return intercept;
                    }

                    this.initialMotionY = initialMotionY;
                    // Falls through to the move handling.
                case 2:
                    if(this.activePointerId == -1) {
                        Log.e(TAG, "Got ACTION_MOVE event but don't have an active pointer id.");
                        return intercept;
                    }

                    float y = this.getMotionY(motionEvent, this.activePointerId);
                    if(y == -1.0F) {
                        return intercept;
                    }

                    // Positive when the finger moves up. With touchSlop 16, going from 900 to 880
                    // gives 20 > 16, so the drag starts and the drawable starts out dimmed.
                    float yDiff = this.initialMotionY - y;
                    if(yDiff > (float)this.touchSlop && !this.isBeingDragged) {
                        this.isBeingDragged = true;
                        this.progressDrawable.setAlpha(76);
                    }
                    break;
                case 1:
                case 3:
                    this.isBeingDragged = false;
                    this.activePointerId = -1;
                    break;
                case 6:
                    this.onSecondaryPointerUp(motionEvent);
                    break;
                default:
                    break;
            }

            // Once a drag starts, the return value routes the rest of the gesture to onTouchEvent.
            return this.isBeingDragged;
        } else {
            return intercept;
        }
    }

    /**
     * Maps a pointer id to its index and returns that pointer's y, or -1 when the id is absent.
     */
    private float getMotionY(MotionEvent ev, int activePointerId) {
        int index = MotionEventCompat.a(ev, activePointerId);
        return index < 0?-1.0F:MotionEventCompat.c(ev, index);
    }

    /**
     * A null animation counts as not running, which also covers createAlphaAnimation returning
     * null.
     */
    private boolean isAnimationRunning(Animation animation) {
        return animation != null && animation.hasStarted() && !animation.hasEnded();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int action = MotionEventCompat.a(motionEvent);
        if(this.isIgnoringTouch && action == 0) {
            this.isIgnoringTouch = false;
        }

        if(this.isEnabled() && !this.isIgnoringTouch && !this.canChildScrollUp()) {
            int overScrollTop1;
            switch(action) {
                case 0:
                    this.activePointerId = MotionEventCompat.b(motionEvent, 0);
                    this.isBeingDragged = false;
                    break;
                case 1:
                case 3:
                    if(this.activePointerId != -1) {
                        overScrollTop1 = MotionEventCompat.a(motionEvent, this.activePointerId);
                        float origAnimationProgressOffsetTop2 = MotionEventCompat.c(motionEvent, overScrollTop1);
                        // The drag distance is half the finger travel. At density 2 the threshold
                        // is 128, so releasing 300 px above the start gives 150 > 128 and starts a
                        // refresh with notification.
                        float topRefreshAnimationListener = (this.initialMotionY - origAnimationProgressOffsetTop2) * 0.5F;
                        this.isBeingDragged = false;
                        if(topRefreshAnimationListener > this.totalDragDistance) {
                            this.setRefreshingInternal(true, true);
                        } else {
                            // A short pull: refresh is turned off, the arc is cleared and the
                            // spinner returns to rest.
                            this.isRefreshing = false;
                            this.progressDrawable.setStartEndTrim(0.0F, 0.0F);
                            Animation.AnimationListener topAnimationListener = null;
                            // Without scaling, the spinner first slides back and then is scaled
                            // out by animateHideProgress.
                            if(!this.usingScaleAnimation) {
                                topAnimationListener = new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        if(!SwipeRefreshLayoutBottom.this.usingScaleAnimation) {
                                            SwipeRefreshLayoutBottom.this.animateHideProgress(null);
                                        }

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                };
                            }

                            this.animateToStartPosition(this.currentOffset, topAnimationListener);
                            this.progressDrawable.showArrow(false);
                        }

                        this.activePointerId = -1;
                        return false;
                    }

                    if(action == 1) {
                        Log.e(TAG, "Got ACTION_UP event but don\'t have an active pointer id.");
                    }

                    return false;
                case 2:
                    overScrollTop1 = MotionEventCompat.a(motionEvent, this.activePointerId);
                    if(overScrollTop1 < 0) {
                        Log.e(TAG, "Got ACTION_MOVE event but have an invalid active pointer id.");
                        return false;
                    }

                    float y = MotionEventCompat.c(motionEvent, overScrollTop1);
                    // Dragging below the starting point makes this negative, and the move is then
                    // ignored below.
                    float overScrollTop = (this.initialMotionY - y) * 0.5F;
                    if(this.isBeingDragged) {
                        this.progressDrawable.showArrow(true);
                        float originalDragPercent = overScrollTop / this.totalDragDistance;
                        if(originalDragPercent < 0.0F) {
                            return false;
                        }

                        float dragPercent = Math.min(1.0F, Math.abs(originalDragPercent));
                        // Maps 0.4 to 1.0 of the threshold onto 0 to 1; for example, dragPercent
                        // 0.7 gives 0.3 * 5 / 3 = 0.5.
                        float adjustedPercent = (float) Math.max(dragPercent - 0.4, 0.0) * 5.0F / 3.0F;
                        float extraOS = Math.abs(overScrollTop) - this.totalDragDistance;
                        float slingshotDist = this.isCustomStart ? this.spinnerFinalOffset - (float)this.restOffset : this.spinnerFinalOffset;
                        // Travel beyond the threshold, capped at twice the slingshot distance,
                        // gives a value from 0 to 2. The tension curve derived from it peaks at
                        // (0.5 - 0.25) * 2 = 0.5.
                        float tensionSlingshotPercent = Math.max(0.0F, Math.min(extraOS, slingshotDist * 2.0F) / slingshotDist);
                        float tensionPercent = (float)((double)(tensionSlingshotPercent / 4.0F) - Math.pow((double)(tensionSlingshotPercent / 4.0F), 2.0D)) * 2.0F;
                        float extraMove = slingshotDist * tensionPercent * 2.0F;
                        // Example at density 2 with a drag of 192: dragPercent is 1, extraOS is
                        // 64, the slingshot value is 0.5, tension is 0.21875 and extraMove is 56.
                        // targetY is then restOffset - 184.
                        int targetY = this.restOffset - (int)(slingshotDist * dragPercent + extraMove);
                        if(this.circleView.getVisibility() != 0) {
                            this.circleView.setVisibility(0);
                        }

                        if(!this.usingScaleAnimation) {
                            ViewCompat.d(this.circleView, 1.0F);
                            ViewCompat.e(this.circleView, 1.0F);
                        }

                        // Below the threshold the arc and arrow grow with adjustedPercent, for
                        // example a trim of 0.4 at 0.5. Past the threshold the drawable fades back
                        // to full alpha.
                        if(overScrollTop < this.totalDragDistance) {
                            if(this.usingScaleAnimation) {
                                this.setAnimationProgress(overScrollTop / this.totalDragDistance);
                            }

                            if(this.progressDrawable.getAlpha() > 76 && !this.isAnimationRunning(this.alphaToDimAnimation)) {
                                this.startDimAnimation();
                            }

                            this.progressDrawable.setStartEndTrim(0.0F, Math.min(0.8F, 0.8F * adjustedPercent));
                            this.progressDrawable.setArrowScale(Math.min(1.0F, adjustedPercent));
                        } else if(this.progressDrawable.getAlpha() < 255 && !this.isAnimationRunning(this.alphaToOpaqueAnimation)) {
                            this.startBrightenAnimation();
                        }

                        // Starts at -0.125 with no pull and turns further as adjustedPercent and
                        // tension grow.
                        float rotation = (-0.25F + 0.4F * adjustedPercent + tensionPercent * 2.0F) * 0.5F;
                        this.progressDrawable.setProgressRotation(rotation);
                        this.setTargetOffset(targetY - this.currentOffset, true);
                    }
                    break;
                case 5:
                    overScrollTop1 = MotionEventCompat.b(motionEvent);
                    this.activePointerId = MotionEventCompat.b(motionEvent, overScrollTop1);
                    break;
                case 6:
                    this.onSecondaryPointerUp(motionEvent);
            }

            // Every event is consumed while a pull is possible.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves the spinner over 200 ms to the refresh position computed in moveToPositionAnimation,
     * easing with a decelerating curve.
     */
    private void animateToRefreshPosition(int from, Animation.AnimationListener listener) {
        this.animationStartOffset = from;
        this.moveToPositionAnimation.reset();
        this.moveToPositionAnimation.setDuration(200L);
        this.moveToPositionAnimation.setInterpolator(this.decelerateInterpolator);
        if(listener != null) {
            this.circleView.setAnimationListener(listener);
        }

        this.circleView.clearAnimation();
        this.circleView.startAnimation(this.moveToPositionAnimation);
    }

    /**
     * Returns the spinner to rest, shrinking it as it goes when scaling is on.
     */
    private void animateToStartPosition(int from, Animation.AnimationListener listener) {
        if(this.usingScaleAnimation) {
            this.animateToStartWithProgress(from, listener);
        } else {
            this.animationStartOffset = from;
            this.moveToRestAnimation.reset();
            this.moveToRestAnimation.setDuration(200L);
            this.moveToRestAnimation.setInterpolator(this.decelerateInterpolator);
            if(listener != null) {
                this.circleView.setAnimationListener(listener);
            }

            this.circleView.clearAnimation();
            this.circleView.startAnimation(this.moveToRestAnimation);
        }
    }

    /**
     * Interpolates from animationStartOffset to restOffset. For example, from 700 to 920 at time
     * 0.5 the top goes to 810; the current top is subtracted because setTargetOffset takes a
     * delta.
     */
    private void moveByFraction(float interpolatedTime) {
        setTargetOffset(animationStartOffset + (int) ((restOffset - animationStartOffset) * interpolatedTime) - circleView.getTop(), false);
    }

    /**
     * Captures the spinner's current scale, or its alpha on legacy platforms, then shrinks it to 0
     * while sliding back.
     */
    private void animateToStartWithProgress(int from, Animation.AnimationListener listener) {
        animationStartOffset = from;
        if (isLegacyApi()) {
            startProgress = this.progressDrawable.getAlpha();
        } else {
            startProgress = ViewCompat.s(circleView);
        }
        animateToStartAnimation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // Equals startProgress * (1 - t); starting at 1.0, it is 0.5 halfway through.
                float targetProgress = startProgress + (-startProgress * interpolatedTime);
                SwipeRefreshLayoutBottom.this.setAnimationProgress(targetProgress);
                SwipeRefreshLayoutBottom.this.moveByFraction(interpolatedTime);
            }
        };
        animateToStartAnimation.setDuration(150L);
        if(listener != null) {
            this.circleView.setAnimationListener(listener);
        }

        this.circleView.clearAnimation();
        this.circleView.startAnimation(this.animateToStartAnimation);
    }

    private void setTargetOffset(int offset, boolean requiresUpdate) {
        // Keeps the circle drawn above the content; this reorders the children, which onMeasure
        // accounts for.
        this.circleView.bringToFront();
        this.circleView.offsetTopAndBottom(offset);
        this.currentOffset = this.circleView.getTop();
        if(requiresUpdate && Build.VERSION.SDK_INT < 11) {
            this.invalidate();
        }

    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = MotionEventCompat.b(ev);
        int pointerId = MotionEventCompat.b(ev, pointerIndex);
        if(pointerId == this.activePointerId) {
            // Tracking passes to the other of the first two pointers.
            int newPointerIndex = pointerIndex == 0?1:0;
            this.activePointerId = MotionEventCompat.b(ev, newPointerIndex);
        }

    }

    public interface OnRefreshListener {

        void onRefresh();
    }
}
