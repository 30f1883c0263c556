/*
 * Shared base for the search tabs: each subclass sets its own title, puts its views into the three
 * protected view fields and implements search to start a request. The show methods switch those
 * views between loading, empty and result states so that at most one is visible, and hideAll hides
 * all three. Showing results also attaches a touch listener so that a keyboard-dismiss gesture
 * detector can watch scrolling on the list.
 */
package com.vmware.socialcast.ui.search.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vmware.socialcast.ui.common.list.KeyboardDismissListener;

public abstract class BaseSearchFragment extends Fragment {

    /**
     * Text that incoming results are compared against in the subclasses, so it has to be set
     * through setQuery before their results arrive.
     */
    protected String query;
    protected ProgressBar progressView;
    protected TextView noResultView;
    protected ListView listView;
    protected String title;

    // will be used to handle scrolling events for dismissing the keyboard in searched results screen
    protected GestureDetector.SimpleOnGestureListener gestureListener;
    protected GestureDetectorCompat gestureHelper;

    public abstract void search(String q);

    public void setQuery(String query) {
        this.query = query;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Returns no view; each subclass inflates its own layout and returns that instead.
        return null;
    }

    /**
     * Each view is null-checked, so a subclass that never assigns one of these fields can still
     * use the state methods.
     */
    protected void hideAll() {
        if (listView != null) {
            listView.setVisibility(View.INVISIBLE);
        }
        if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
        }
        if (noResultView != null) {
            noResultView.setVisibility(View.INVISIBLE);
        }
    }

    protected void showLoading() {
        if (listView != null) {
            listView.setVisibility(View.INVISIBLE);
        }
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        if (noResultView != null) {
            noResultView.setVisibility(View.INVISIBLE);
        }
    }

    protected void showEmpty() {
        if (listView != null) {
            listView.setVisibility(View.INVISIBLE);
        }
        if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
        }
        if (noResultView != null) {
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    protected void showResults() {
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
        if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
        }
        if (noResultView != null) {
            noResultView.setVisibility(View.INVISIBLE);
        }

        // will add a listener for keyboard to turn it off while scrolling
        gestureListener = new KeyboardDismissListener(getActivity());
        gestureHelper = new GestureDetectorCompat(getActivity(), gestureListener);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // let the gesture detector see the event, then pass it on to the activity
                gestureHelper.onTouchEvent(motionEvent);
                // The touch is consumed or not according to what the activity's onTouchEvent
                // reports, not the detector.
                return getActivity().onTouchEvent(motionEvent);
            }
        });
    }
}
