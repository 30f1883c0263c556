/*
 * Draws one row of the composer group selector: the group's avatar, its name and a radio button.
 * The adapter calls setSelected just before each render, so a single renderer instance can mark
 * whichever row is selected. Recycled row views keep their child views in a ViewHolder stored as
 * the view's tag.
 */
package com.vmware.ixlerio.ui.composer.renderers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.succubus.core.ActivityRenderer;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;

public class GroupSelectorRenderer extends ActivityRenderer {

    static class ViewHolder {
        public FrameLayout avatarFrame;
        public TextView labelView;
        public RadioButton radioButton;
    }

    /**
     * Applies only to the next render call. It must be set before each call, or the row takes on
     * the previous row's state.
     */
    private boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public View render(Object item, int index, View view) {
        Group2 group = (Group2) item;

        ViewHolder holder;
        // A new row is inflated only when there is no recycled view. Otherwise the holder in the
        // tag saves repeating the findViewById lookups.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.renderer_composer_group_selector, null);

            holder = new ViewHolder();
            holder.labelView = (TextView) view.findViewById(R.id.composerGroupSelectorGroupLabel);
            holder.avatarFrame = (FrameLayout) view.findViewById(R.id.group_avatar_frame);
            holder.radioButton = (RadioButton) view.findViewById(R.id.composerGroupSelectorRadioButton);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Now let's set our values
        AvatarBadgeBinder.bindGroupThumbnail(getContext(), holder.avatarFrame, group);
        holder.labelView.setText(group.getName());
        // Set on every render because a recycled view keeps the checked state of the row it last
        // showed.
        holder.radioButton.setChecked(selected);

        return view;
    }
}
