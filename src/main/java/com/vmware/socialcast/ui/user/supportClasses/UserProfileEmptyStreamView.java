/*
 * The empty-state view for a user profile's streams. It picks the message text, and whether the
 * icon shows, by the kind of stream that is empty. Callers choose the state with setStreamType.
 * The label and icon it changes come from EmptyStreamView, and nothing here touches them until a
 * type is set.
 */
package com.vmware.socialcast.ui.user.supportClasses;

import android.content.Context;
import android.util.AttributeSet;

import com.ixlerio.R;
import com.vmware.ixlerio.ui.stream.supportClasses.EmptyStreamView;

public class UserProfileEmptyStreamView extends EmptyStreamView {


    public enum StreamType {
        ActivityStream,
        ThanksStream,
        PhotoStream
    }

    private StreamType streamType;

    public UserProfileEmptyStreamView(Context context) {
        super(context);
    }

    public UserProfileEmptyStreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserProfileEmptyStreamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StreamType getStreamType() {
        return streamType;
    }

    /**
     * The type is stored before the switch, so a null type is kept and then throws
     * NullPointerException at the switch. Each of the three values maps to exactly one state
     * method.
     */
    public void setStreamType(StreamType streamType) {
        this.streamType = streamType;

        switch (streamType) {
            case ThanksStream:
                showThanksEmptyState();
                break;
            case ActivityStream:
                showActivityEmptyState();
                break;
            case PhotoStream:
                showPhotoEmptyState();
                break;
        }
    }

    /**
     * Activity streams show the general empty text with the icon hidden. Thanks and photo streams
     * show their own text with the icon visible.
     */
    private void showActivityEmptyState() {
        emptyLabel.setText(getContext().getString(R.string.stream_is_empty));
        icon.setVisibility(GONE);
    }

    private void showThanksEmptyState() {
        emptyLabel.setText(getContext().getString(R.string.user_profile_empty_thanks_stream));
        icon.setVisibility(VISIBLE);
    }

    private void showPhotoEmptyState() {
        emptyLabel.setText(getContext().getString(R.string.user_profile_empty_photo_stream));
        icon.setVisibility(VISIBLE);
    }
}
