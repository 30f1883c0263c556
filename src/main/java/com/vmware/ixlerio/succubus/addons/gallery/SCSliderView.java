/*
 * A horizontal pager: pages added with addPage sit in one LinearLayout, each sized to the view
 * width minus the gaps and the strips of neighbouring pages left visible on both sides. Its own
 * touch listener lets the scroll view drag freely during a move. On release it compares the raw X
 * travel with a tenth of the page width, steps currentIndex by at most one, smooth-scrolls to that
 * page and notifies the selection listener. onSizeChanged resizes every page when the view's size
 * changes.
 */
package com.vmware.ixlerio.succubus.addons.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class SCSliderView extends HorizontalScrollView implements GestureDetector.OnGestureListener,View.OnTouchListener {

	protected Context context;
	private final boolean gesturesEnabled = true;
	protected LinearLayout contentLayout;
	/**
	 * Width of each neighbouring page left visible beside the current one; it is added to the
	 * first page's left margin and subtracted twice from the page width.
	 */
	protected int siblingPageVisibleWidth = 0;
	protected int gap = 0;
	private int scrollTarget = 0;
	private int currentIndex = 0;
	private GestureDetector gestureDetector;
	/**
	 * Raw X of the first move of a gesture; needsStartRecord stays true until that move is seen
	 * and is reset on release.
	 */
	private float touchStartX = 0;
	private boolean needsStartRecord = true;
	private float lastTouchX;
	public SCSliderView(Context context) {
		super(context);
		init(context);
	}

	public SCSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SCSliderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public int getSiblingPageVisibleWidth() {
		return siblingPageVisibleWidth;
	}

	public void setSiblingPageVisibleWidth(int siblingPageVisibleWidth) {
		this.siblingPageVisibleWidth = siblingPageVisibleWidth;
	}

	public int getGap() {
		return gap;
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	protected OnSelectionChangedListener selectionListener;
	
	public OnSelectionChangedListener getOnSelectionChangedListener() {
		return selectionListener;
	}

	public void setOnSelectionChangedListener(OnSelectionChangedListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	protected void init(Context context){
		this.context = context;
		contentLayout = new LinearLayout(context);
		contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		addView(contentLayout);
		
		if(gesturesEnabled){
			gestureDetector = new GestureDetector(context, this);
			setOnTouchListener(this);
		}
	}
	
    @Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		// When the detector reports the event handled, the paging logic below is skipped.
		if(gestureDetector.onTouchEvent(event))
	           result = true;
	    else
	    {
	        result = false;
	        int x = (int)event.getRawX();
	        
	        switch(event.getAction())
	        {
	        case MotionEvent.ACTION_MOVE:
	        	// The start point is the first move, not the down event, which this listener does
	        	// not record.
	        	if(needsStartRecord){
	        		touchStartX = x;
	        		needsStartRecord = false;
	        	}
	        	break;
	        case MotionEvent.ACTION_UP:
	        	// A tap with no move sets the start to the release point, so the travel is zero
	        	// and the index stays.
	        	if(needsStartRecord){
	        		touchStartX = x;
	        	}
	        	needsStartRecord = true;
	        	lastTouchX = x;
	        	// Example: width 1000, gap 20 and no visible sibling give a page width of 960 and
	        	// a threshold of 96; a release 150 pixels left of the start moves to the next
	        	// page, one 150 to the right moves back, and anything within 96 stays.
	        	int threshold = getSubViewWidth()/10;
	        	if(touchStartX - lastTouchX > threshold){
	        		// The index is clamped to the pages present, so a swipe past either end only
	        		// re-snaps to the current page.
	        		if(currentIndex < contentLayout.getChildCount()-1){
	        			currentIndex++;
	        		}
	        	}else if(lastTouchX - touchStartX > threshold){
	        		if(currentIndex > 0){
	        			currentIndex--;
	        		}
	        	}
	        	// Stride is page width plus two gaps, less one gap for the first page; with the
	        	// numbers above, index 2 scrolls to 2 * 1000 - 20 = 1980.
	        	scrollTarget = currentIndex == 0 ? 0 : currentIndex * (getSubViewWidth()+gap*2) - gap;
	        	smoothScrollTo(scrollTarget, 0);
	        	// Returning true on release keeps the scroll view's own onTouchEvent, such as its
	        	// fling, from running; move events return false so it still drags.
	        	result = true;
	        	// Fires on every release that reaches here, even when the index did not change.
	        	if (selectionListener != null) {
	        		selectionListener.onSelectionChanged();
	        	}
	            break;
	        default:
	            break;
	        }
	       }
		return result;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Page width and height depend on this view's size, so every page's params are rebuilt;
		// pages added before the first layout get their real size here.
		for(int i = 0; i < contentLayout.getChildCount();i++){
			contentLayout.getChildAt(i).setLayoutParams(createChildParams(i));
		}
	}
	protected LinearLayout.LayoutParams createChildParams(int index){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getSubViewWidth(),getHeight());
		// The first page gets the sibling strip plus one gap as its left margin and no right
		// margin; later pages carry a gap on each side.
		if(index == 0){
			params.setMargins(gap+siblingPageVisibleWidth, 0, 0, 0);
		}else{
			params.setMargins(gap, 0, gap, 0);
		}
		params.gravity = Gravity.CENTER_VERTICAL;
		return params;
	}
	
	public void addPage(View pageView){
		pageView.setLayoutParams(createChildParams(contentLayout.getChildCount()));
		contentLayout.addView(pageView);
	}

	protected int getSubViewWidth(){
		// Example: width 1000, gap 20 and siblingPageVisibleWidth 30 give 1000 - 40 - 60 = 900.
		return getWidth()-gap*2-siblingPageVisibleWidth*2;
	}
	
	public interface OnSelectionChangedListener {
		void onSelectionChanged();
	}
}
