/*
 * A ListView with a header that starts hidden behind negative top padding and is revealed when the
 * user drags down from the top of the list. Touch events feed handleMove, which sets the header
 * padding from the drag distance and switches between NORMAL and POLLING. They also feed
 * handleRelease, which either starts a refresh (RELOADING, header fully shown, listener called) or
 * animates the header back. Subclasses supply the header views in onInit and can react through the
 * empty hook methods. Nothing in this class leaves RELOADING on its own, so animateHeaderToNormal
 * or setCurrentState must be called once the refresh is done.
 */
package com.vmware.ixlerio.succubus.addons.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;

public class PullToRefreshListView extends ListView {
	public enum RefreshState{
		NORMAL,
		RELOADING,
		POLLING
	}
	
	protected int defaultHeight;
	protected RefreshState currentState;
	protected ViewGroup headerView;
	protected ViewGroup headerContainer;
	protected Context context;
	/**
	 * Divides the drag distance so the header moves slower than the finger; with 1.7, dragging 170
	 * pixels past the header height adds 100 pixels of padding.
	 */
	protected float falloff = 1.7f;
	protected OnRefreshListener onRefreshListener;
	protected boolean pulling;
	
	public int getDefaultHeight() {
		return defaultHeight;
	}

	public void setDefaultHeight(int defaultHeight) {
		this.defaultHeight = defaultHeight;
	}

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public float getFalloff() {
		return falloff;
	}

	public void setFalloff(float falloff) {
		this.falloff = falloff;
	}

	public RefreshState getCurrentState() {
		return currentState;
	}

	public void setCurrentState(RefreshState currentState) {
		this.currentState = currentState;
	}

	public OnRefreshListener getOnRefreshListener() {
		return onRefreshListener;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}
	
	/**
	 * onInit must assign headerView and headerContainer, because the next lines read the header's
	 * layout height and push the container up by that much so it starts fully hidden.
	 */
	protected void init(Context context){
		this.context = context;
		onInit();
		defaultHeight = headerView.getLayoutParams().height;
		headerContainer.setPadding(0, -defaultHeight, 0, 0);
		currentState = RefreshState.NORMAL;
	}
	
	protected void onInit(){
		
	}
	
	/**
	 * -1 marks that no drag is in progress; ACTION_MOVE uses it to start a drag whose ACTION_DOWN
	 * was not seen here.
	 */
	private int lastTouchY = -1;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
            case (MotionEvent.ACTION_DOWN):
            	pulling = true;
            	lastTouchY = (int) event.getY();
            	break;
            case (MotionEvent.ACTION_UP):
            	pulling = false;
            	lastTouchY = -1;
                handleRelease();
                break;
            case (MotionEvent.ACTION_MOVE):
            	if(lastTouchY==-1){
            		pulling = true;
            		lastTouchY = (int) event.getY();
            	}
            	handleMove(event);
                break;
            default:
                break;
        }
		// The list's own handling always runs, so normal scrolling continues alongside the pull.
		return super.onTouchEvent(event);
	}
	
	protected void handleRelease(){
		if (currentState != RefreshState.RELOADING) {
			// Only a release while the first item is visible changes anything: a release in
			// POLLING starts the refresh, and any other state slides the header back.
			if (getFirstVisiblePosition() == 0) {
				if (currentState == RefreshState.POLLING) {
					currentState = RefreshState.RELOADING;
					headerContainer.setPadding(0, 0, 0, 0);
					triggerRefresh();
				} else {
					animateHeaderToNormal();
				}
			}
		}
	}
	
	protected void handleMove(MotionEvent event){
		if (currentState != RefreshState.RELOADING
				&& getFirstVisiblePosition() == 0 && pulling) {
			int historySize = event.getHistorySize();
			if (historySize != 0) {
				// Uses the newest historical sample rather than the event's current Y. Example:
				// lastTouchY 50, y 400, defaultHeight 100 and falloff 1.7 give (400 - 50 - 100) /
				// 1.7 = 147 padding; a drag shorter than defaultHeight gives negative padding, so
				// the header stays partly hidden.
				int y = (int) event.getHistoricalY(historySize - 1);
				int delta = (int) ((y - lastTouchY - defaultHeight) / falloff);

				// The container's top, set by the previous padding, decides the state, and each
				// crossing of 0 fires onPollingStarted or onPollingCanceled once per change.
				if (headerContainer.getTop() >= 0) {
					if (currentState != RefreshState.POLLING) {
						currentState = RefreshState.POLLING;
						onPollingStarted();
					}
				} else {
					if (currentState != RefreshState.NORMAL) {
						currentState = RefreshState.NORMAL;
						onPollingCanceled();
					}
				}

				headerContainer.setPadding(0, delta, 0, 0);
			}
		}
	}
	
	private class PullToRefreshAnimation extends Animation {

		int startPadding;
		int targetPadding;
		int distance;

		public PullToRefreshAnimation() {
			// Captured at construction, so the animation runs from wherever the header was at
			// release to -defaultHeight.
			startPadding = headerContainer.getPaddingTop();
			targetPadding = -defaultHeight;
			distance = startPadding - targetPadding;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			// Linear in interpolatedTime: a start of 147 with defaultHeight 100 gives distance
			// 247, so halfway the padding is 147 - 123.5, cast to 23.
			headerContainer.setPadding(0, (int) (startPadding - distance
					* interpolatedTime), 0, 0);
		}
	}
	
	public void animateHeaderToNormal(){
		PullToRefreshAnimation animation = new PullToRefreshAnimation();
		animation.setDuration(300);
		headerContainer.startAnimation(animation);
		// The state and onResetComplete change at once, before the 300 ms animation finishes.
		currentState = RefreshState.NORMAL;
		onResetComplete();
	}

	protected void onPollingStarted(){
		
	}
	
	protected void onPollingCanceled(){
		
	}
	
	protected void triggerRefresh(){
		if(onRefreshListener!=null){
			onRefreshListener.onRefresh();
		}
	}
	
	protected void onResetComplete(){
		
	}
	
	public interface OnRefreshListener {
		public void onRefresh();
	}

}
