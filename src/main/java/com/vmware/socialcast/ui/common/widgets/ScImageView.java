/*
 * A CircularImageView whose circular cropping follows UserStatus.isSocialChatActive and which
 * loads images from a URL with Glide. Each constructor applies the current status, and
 * updateCircularTransformation can be called again later. setImageUrl skips null URLs and
 * activities that are finishing, and it catches the IllegalArgumentException that Glide can throw
 * for an unusable context.
 */
package com.vmware.socialcast.ui.common.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.vmware.socialcast.ui.utils.UserStatus;

public class ScImageView extends CircularImageView {
    public ScImageView(Context context) {
        super(context);
        updateCircularTransformation();
    }

    public ScImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateCircularTransformation();
    }

    public ScImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateCircularTransformation();
    }

    /**
     * The circular crop is on only while social chat is active. The view keeps this setting until
     * the method is called again.
     */
    public void updateCircularTransformation() {
        if (UserStatus.isSocialChatActive()) {
            setDisableCircularTransformation(false);
        } else {
            setDisableCircularTransformation(true);
        }
    }

    public void setImageUrl(String imageUrl) {
        try {
            // A null URL leaves the current image as it is.
            if (imageUrl != null) {
                Context context = getContext();
                if (context instanceof Activity) {
                    // No request is started for an activity that is finishing, so no load is tied
                    // to an activity that is going away.
                    if (!((Activity) context).isFinishing()) {
                        Glide.with(context).load(imageUrl).d().into(this);
                    }
                } else {
                    // Any other context is swapped for the application context, so the request
                    // follows the application's lifetime.
                    Glide.with(getContext().getApplicationContext()).load(imageUrl).d().into(this);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

}
