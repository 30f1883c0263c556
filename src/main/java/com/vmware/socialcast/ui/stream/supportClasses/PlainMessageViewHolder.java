/*
 * A stream row holder with no behaviour of its own; the constructor only passes its arguments to
 * StreamMessageViewHolder.
 */
package com.vmware.socialcast.ui.stream.supportClasses;

import android.app.Activity;
import android.view.View;

public class PlainMessageViewHolder extends StreamMessageViewHolder {

    public PlainMessageViewHolder(Activity activity, View view) {
        super(activity, view);
    }

}
