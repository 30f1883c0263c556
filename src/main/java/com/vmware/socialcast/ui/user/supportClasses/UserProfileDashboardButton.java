/*
 * A clickable compound view that shows a user's avatar and name and opens that user's profile
 * screen when tapped. The constructor inflates the layout into this view and finds the avatar and
 * label, and setUser fills them in. The click listener reads the current user at click time, so a
 * tap does nothing until setUser has been given a non-null user.
 */
package com.vmware.socialcast.ui.user.supportClasses;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.ui.user.UserAvatarView;
import com.vmware.socialcast.ui.user.activities.UserProfileActivity;

public class UserProfileDashboardButton extends LinearLayout {
    protected User2 user;
    public User2 getUser() { return user; }
    /**
     * Passing null clears the stored user, which disables clicks, but the avatar and name last
     * shown stay on screen.
     */
    public void setUser(User2 user) {
        this.user = user;

        //Initialize data
        if(user != null) {

            avatar.setUser(user);
            label.setText(user.getName());
        }
    }

    private final UserAvatarView avatar;
    private final TextView label;

    public UserProfileDashboardButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated layout's children part of the button itself.
        View rootView = inflater.inflate(R.layout.view_user_dashboard_profile_button, this, true);

        //Find references for custom logic
        avatar = (UserAvatarView) rootView.findViewById(R.id.dashboardProfileAvatar);
        label = (TextView) rootView.findViewById(R.id.dashboardUserLabel);


        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user == null) {
                    return;
                }
                Intent intent = new Intent(context, UserProfileActivity.class);
                // The profile screen receives the user id under the extra key
                // "UI_PARAMS_SELECTED_USER_ID".
                intent.putExtra("UI_PARAMS_SELECTED_USER_ID", user.getId());
                // Needed because the context passed in may not be an Activity, and starting an
                // activity from such a context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
}
