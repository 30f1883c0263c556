/*
 * Uses the input method service to hide, show, toggle or query the soft keyboard for an activity.
 * Hiding and querying act on the activity's currently focused view. With a null activity or no
 * focused view they do nothing and report not visible. hideKeyboardIfVisible and toggleKeyboard
 * build on the visibility query.
 */
package com.vmware.socialcast.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            View focus = activity.getCurrentFocus();

            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Flags value 0 hides the keyboard however it was shown, not only when it was
                // shown implicitly.
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    public static boolean isKeyboardVisible(Activity activity) {
        if (activity != null) {
            View focus = activity.getCurrentFocus();

            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // isActive reports whether the focused view is the input method's current target,
                // and that is taken as "keyboard visible".
                return imm.isActive(focus);
            }
        }
        return false;
    }

    public static void hideKeyboardIfVisible(Activity activity) {
        if (KeyboardUtils.isKeyboardVisible(activity)) {
            KeyboardUtils.hideKeyboard(activity);
        }
    }

    public static void toggleKeyboard(Activity activity) {
        if (!KeyboardUtils.isKeyboardVisible(activity)) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The toggle runs only when the query above said not visible. SHOW_FORCED keeps the
            // keyboard up until it is hidden explicitly.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void showKeyboard(Activity activity, View focusedView, int flag) {
        if (activity != null && focusedView != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The caller's flag goes straight to showSoftInput, e.g. 0 or SHOW_IMPLICIT.
                imm.showSoftInput(focusedView, flag);
            }
        }
    }
}
