/*
 * Movement method that lets a TextView's ClickableSpans be reached by keys and touch. Arrow keys
 * move the selection to the previous or next link among the visible lines, Enter or D-pad center
 * clicks the one selected link, and a touch down selects a link while a touch up clicks it.
 * Touches outside links clear the selection and, on release, notify the optional
 * OnLinkClickListener. A shared marker span records that focus arrived backward, so key navigation
 * can start from the end of the text.
 */
package com.vmware.socialcast.ui.common.text;

import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vmware.socialcast.model.Message2;

public class ClickableSpanMovementMethod extends ScrollingMovementMethod {

    /**
     * Notified when a touch is released on text that holds no ClickableSpan.
     */
    public static interface OnLinkClickListener {
        public void onLinkClick();
    }

    private Message2 model;
    
    /**
     * Zero-length marker set at offset 0 when focus arrives backward; one instance serves every
     * method object, and it is only ever tested for presence.
     */
    private static Object noCopySpan = new NoCopySpan.Concrete();

    OnLinkClickListener clickListener = null;

    public void setModel(Message2 model) {
        this.model = model;
    }

    public ClickableSpanMovementMethod() {

    }

    public void setClickListener(OnLinkClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onKeyDown(TextView widget, Spannable text, int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            // Enter with a repeat count of zero tries to click the selected link; the enter case
            // of moveToLinkSpan always returns false, so control falls through to the default
            // handling after any click.
            if (event.getRepeatCount() == 0 && moveToLinkSpan(1, widget, text)) {
                break;
            }
        default:
            handled = super.onKeyDown(widget, text, keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(TextView widget, Spannable buffer, int keyCode, KeyEvent event) {
        // Key releases are never handled here.
        return false;
    }

    @Override
    protected boolean up(TextView widget, Spannable text) {
        // Up and left both search for the previous visible link; when none qualifies the normal
        // scrolling runs.
        return moveToLinkSpan(2, widget, text) || super.up(widget, text);
    }

    @Override
    protected boolean down(TextView widget, Spannable text) {
        // Down and right both search for the next visible link before falling back to scrolling.
        return moveToLinkSpan(3, widget, text) || super.down(widget, text);
    }

    @Override
    protected boolean left(TextView widget, Spannable text) {
        return moveToLinkSpan(2, widget, text) || super.left(widget, text);
    }

    @Override
    protected boolean right(TextView widget, Spannable text) {
        return moveToLinkSpan(3, widget, text) || super.right(widget, text);
    }

    @SuppressWarnings("incomplete-switch")
    private boolean moveToLinkSpan(int direction, TextView widget, Spannable text) {
        boolean canScroll = false;

        Layout layout = widget.getLayout();
        int widgetSpace = widget.getTotalPaddingTop() + widget.getTotalPaddingBottom();
        int visibleTop = widget.getScrollY();
        // Visible area in pixels runs from the scroll offset down by the view height minus top and
        // bottom padding; it is then mapped to lines and to the character offsets top and bottom.
        int visibleBottom = visibleTop + widget.getHeight() - widgetSpace;
        int firstLine = layout.getLineForVertical(visibleTop);
        int lastLine = layout.getLineForVertical(visibleBottom);

        int top = layout.getLineStart(firstLine);
        int bottom = layout.getLineEnd(lastLine);

        // Only links overlapping the visible lines are candidates.
        ClickableSpan[] spans = text.getSpans(top, bottom, ClickableSpan.class);

        int selectionStart = Selection.getSelectionStart(text);
        int selectionEnd = Selection.getSelectionEnd(text);
        int selectionLeft = Math.min(selectionStart, selectionEnd);
        int selectionRight = Math.max(selectionStart, selectionEnd);

        if (selectionLeft < 0) {
            // no selection yet: start from the end if focus was taken backward
            if (text.getSpanStart(noCopySpan) >= 0) {
                selectionRight = selectionLeft = text.length();
            }
        }

        // if new selection is below currently shown lines
        if (selectionLeft > bottom) {
            // A selection past the visible area collapses to MAX_VALUE and one before it to -1;
            // either way left equals right, so the direction search below treats it as no
            // selection and considers every visible link.
            selectionLeft = selectionRight = Integer.MAX_VALUE;
        }

        // if new selection is above currently shown lines
        if (selectionRight < top) {
            selectionLeft = selectionRight = -1;
        }

        switch (direction) {
        // process Enter event
        case 1:
            // no link are selected
            boolean isSingle = selectionRight == selectionLeft;
            // Only a non-empty selection can hold a link; with exactly one ClickableSpan inside it
            // that span is clicked, and two or more do nothing.
            if (!isSingle) {
                ClickableSpan[] singleSpan = text.getSpans(selectionLeft, selectionRight, ClickableSpan.class);
                // exactly one link is selected
                if (singleSpan.length == 1) {
                    singleSpan[0].onClick(widget);
                }
            }
            canScroll = false;
            break;
        // process UP and LEFT event
        case 2:
            int bestStart = -1;
            int bestEnd = -1;

            for (int i = 0; i < spans.length; i++) {
                int end = text.getSpanEnd(spans[i]);

                // if link is left to current selection or no selection
                boolean above = (end < selectionRight) || selectionLeft == selectionRight;
                if (above) {
                    // Keeps the qualifying link with the largest end. Example: links at 5–10 and
                    // 20–25 with 20–25 selected: 10 < 25 qualifies, 25 does not, so 5–10 becomes
                    // the selection.
                    if (end > bestEnd) {
                        bestStart = text.getSpanStart(spans[i]);
                        bestEnd = end;
                    }
                }
            }

            if (bestStart >= 0) {
                // Anchor at the end and cursor at the start, so the selection is placed backward
                // over the link.
                Selection.setSelection(text, bestEnd, bestStart);
                canScroll = true;
            }
            break;
        // process DOWN and RIGHT event
        case 3:
            bestStart = Integer.MAX_VALUE;
            bestEnd = Integer.MAX_VALUE;

            for (int i = 0; i < spans.length; i++) {
                int start = text.getSpanStart(spans[i]);

                // if link is right to current selection or no selection
                boolean below = (start > selectionLeft) || selectionLeft == selectionRight;
                if (below) {
                    // Keeps the qualifying link with the smallest start. Example: links at 5–10
                    // and 20–25 with 5–10 selected: 20 > 5 qualifies, 5 does not, so 20–25 is
                    // selected.
                    if (start < bestStart) {
                        bestEnd = text.getSpanEnd(spans[i]);
                        bestStart = start;
                    }
                }
            }

            // MAX_VALUE still in bestEnd means no visible link qualified, and the selection is
            // left unchanged.
            if (bestEnd < Integer.MAX_VALUE) {
                Selection.setSelection(text, bestStart, bestEnd);
                canScroll = true;
            }
            break;
        }
        return canScroll;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Touch coordinates are converted to text layout coordinates by removing the padding
            // and adding the current scroll, then mapped to a line and a character offset.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length query returns every ClickableSpan covering that offset; only the first
            // is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }
                // Link touches are consumed here, so the superclass does not scroll for them.
                return true;
            } else {
                // A touch on plain text drops any link selection; its release also reaches
                // clickListener when one is set, then falls through to normal scrolling.
                Selection.removeSelection(buffer);
                if (action == MotionEvent.ACTION_UP && clickListener != null) {
                    clickListener.onLinkClick();
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        // Each new text starts with no selection and without the backward-focus marker.
        Selection.removeSelection(text);
        text.removeSpan(noCopySpan);
    }

    @Override
    public void onTakeFocus(TextView view, Spannable text, int dir) {
        Selection.removeSelection(text);

        // Backward focus sets the marker at offset 0 so moveToLinkSpan starts from the text end;
        // forward focus removes it.
        if ((dir & View.FOCUS_BACKWARD) != 0) {
            text.setSpan(noCopySpan, 0, 0, Spannable.SPAN_POINT_POINT);
        } else {
            text.removeSpan(noCopySpan);
        }
    }
}
