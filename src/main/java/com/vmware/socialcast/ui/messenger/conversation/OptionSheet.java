/*
 * Wraps a bottom sheet dialog built from a layout resource and routes clicks on its views to one
 * listener. prepare() must run first: it inflates the layout, finds the title view and builds the
 * dialog, and the helper methods all look up views in that inflated layout. A click on a view
 * bound with bindClick reports the view's id and the stored extras bundle to the listener, then
 * dismisses the dialog.
 */
package com.vmware.socialcast.ui.messenger.conversation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixlerio.R;

public class OptionSheet implements View.OnClickListener {

    public interface Listener {

        /**
         * itemId is the id of the clicked view, and extras is whatever bundle setExtras last
         * stored, possibly null.
         */
        void onOptionSelected(int itemId, Bundle extras);
    }

    private Context context;
    private int layoutResId;
    private View contentView;

    private Listener listener;
    private Bundle extras;
    private TextView titleView;

    private BottomSheetDialog dialog;

    public OptionSheet(Activity context, int layout, View anchor) {
        this.context = context;
        layoutResId = layout;
    }

    public void setExtras(Bundle bundle) {
        extras = bundle;
    }

    public void setTitle(String title) {
        // The title view exists only after prepare(), so a title set earlier is ignored, and an
        // empty title keeps the layout's own text.
        if (!TextUtils.isEmpty(title) && titleView != null) {
            titleView.setText(title);
        }
    }

    public BottomSheetDialog prepare(Listener listener) {
        this.listener = listener;
        // The listener is stored even when there is no context, but no dialog is built and null is
        // returned.
        if (context == null) return null;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(layoutResId, null);
        titleView = (TextView) contentView.findViewById(R.id.message_option_title);

        dialog = new BottomSheetDialog(context);
        dialog.setContentView(contentView);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener runs before the dialog is dismissed.
        notifySelected(id);

        dialog.dismiss();
    }

    /**
     * Shows the dialog built in prepare() from the inflated view. Does nothing until
     * prepare() has built it.
     */
    public void show() {
        if (dialog == null) return;

        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void notifySelected(int id) {
        if (listener != null) listener.onOptionSelected(id, extras);
    }

    ///////////     UTILITIES            /////////////
    public void setText(int id, String text) {
        TextView v = (TextView) contentView.findViewById(id);
        if (v != null)
            v.setText(text);
    }

    public void setTextRes(int id, int res) {
        TextView v = (TextView) contentView.findViewById(id);
        if (v != null)
            v.setText(context.getResources().getString(res));
    }

    public TextView findTextView(int id) {
        return (TextView) contentView.findViewById(id);
    }

    public void bindClick(int id) {
        View v = contentView.findViewById(id);
        if (v != null) {
            // Clicks on this view now reach onClick and the listener.
            v.setOnClickListener(this);
        }
    }

    public void setViewVisibility(int id, int visibility) {
        View v = contentView.findViewById(id);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    public void setLeftDrawable(int id, int drawableRes) {
        TextView view = (TextView) contentView.findViewById(id);
        if (view != null) {
            // Puts the drawable on the left only; 0 leaves the other three sides empty.
            view.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        }
    }
}
