/*
 * Renders a shared project as a fixed project avatar, the project's title and, when present, its
 * description. A new layout is inflated for each call, so the passed-in view is ignored and the
 * fields refer to the latest render.
 */
package com.vmware.socialcast.ui.projects.renderers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.ProjectShareMessage;
import com.vmware.socialcast.succubus.core.ActivityRenderer;

public class ProjectRenderer extends ActivityRenderer {

    private TextView titleLabel;
    private TextView descLabel;
    private ImageView avatar;

    @Override
    public View render(Object object, int position, View view) {
        ProjectShareMessage message = (ProjectShareMessage) object;

        // inflate layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.renderer_project_project, null);
        titleLabel = (TextView) view.findViewById(R.id.projectTitleLabel);
        descLabel = (TextView) view.findViewById(R.id.projectDescLabel);
        avatar = (ImageView) view.findViewById(R.id.projectAvatar);

        avatar.setImageResource(R.drawable.avatar_proj);
        titleLabel.setText(message.getProject().getTitle());

        // A null description hides the label with GONE so it takes no layout space; otherwise the
        // label is shown with the text.
        if (message.getProject().getDescription() != null) {
            descLabel.setText(message.getProject().getDescription());
            descLabel.setVisibility(View.VISIBLE);
        } else {
            descLabel.setVisibility(View.GONE);
        }
        return view;
    }

}
