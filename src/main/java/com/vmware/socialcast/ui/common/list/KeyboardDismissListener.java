/*
 * Gesture listener that hides the soft keyboard of the given activity whenever a scroll or fling
 * is detected.
 */
package com.vmware.socialcast.ui.common.list;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.vmware.socialcast.ui.utils.KeyboardUtils;

public class KeyboardDismissListener extends GestureDetector.SimpleOnGestureListener {

  private Activity activity;

  public KeyboardDismissListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    // Returning true from onDown lets the detector keep the gesture, so later scroll and fling
    // callbacks arrive.
    return true;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    KeyboardUtils.hideKeyboard(activity);
    // Returning false leaves the scroll unconsumed for other handlers.
    return false;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    KeyboardUtils.hideKeyboard(activity);
    return false;
  }
}
