/*
 * Binds a group row with a join, leave, request or cancel button. bindItem derives joinState from
 * the group's flags and then overlays any in-progress label from the item's state. onClick acts on
 * joinState: it starts a GroupRequestDialogs operation or dialog, marks the item's state and
 * notifies the adapter, so the rebind disables the button. The listener callbacks finish that flow
 * for the row saved in pendingPosition. Tapping the row itself opens GroupActivity for the group.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.ui.group.activities.GroupActivity;
import com.vmware.socialcast.ui.group.list.GroupMemberItem;
import com.vmware.socialcast.ui.utils.GroupRequestDialogs;

public class GroupActionViewHolder extends GroupActionHolder implements View.OnClickListener, GroupRequestDialogs.RequestListener{

    /**
     * 1 = join, 2 = leave, 3 = request to join, 4 = already requested. It stays at its previous
     * value, or 0 in a new holder, when no flag matches; in that case onClick does nothing.
     */
    private int joinState;
    /**
     * Saved on click because the listener callbacks arrive later and need to know which item to
     * update.
     */
    private int pendingPosition;
    private Context context;
    private ImageView avatarView;
    private TextView titleView;
    private Button actionButton;

    public GroupActionViewHolder(View itemView, GroupMembersAdapter adapter){
        super(itemView);
        this.context = itemView.getContext();
        avatarView = (ImageView) itemView.findViewById(R.id.group_avatar);
        titleView = (TextView) itemView.findViewById(R.id.group_title);
        actionButton = (Button) itemView.findViewById(R.id.btn_action);
        actionButton.setOnClickListener(this);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setEnabled(true);
        // Kept so both click handlers and the callbacks can look up the bound item by adapter
        // position.
        this.adapter = adapter;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = e();
                // The click is ignored when the holder has no adapter position.
                if (position != RecyclerView.NO_POSITION) {
                    GroupMemberItem item = (GroupMemberItem) GroupActionViewHolder.this.adapter.getItems().get(position);
                    Message group = item.getUser();
                    if (group != null) {
                        Intent i = new Intent(context, GroupActivity.class);
                        i.putExtra("UI_PARAMS_SELECTED_GROUP_ID", group.getId());
                        context.startActivity(i);
                    }
                }
            }
        });
    }

    @Override
    protected void bindItem(GroupMemberItem item) {
        Message group = item.getUser();
        titleView.setText(item.getUser().getName());
        // Deleted is checked first so its icon wins over any other flag. Muted-and-sticky comes
        // before the single-flag checks, which would otherwise match it.
        if(group.isDeleted()) {
            avatarView.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.ic_ec_groupheader_default));
        } else if(group.isMuted() && group.isSticky()) {
            avatarView.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.ic_creation_chatpostsmall_default));
        } else if(group.isMuted()) {
            avatarView.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.ic_creation_chatsmall_default));
        } else if(group.isSticky()) {
            avatarView.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.ic_creation_postsmall_default));
        } else {
            avatarView.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.ic_ec_groupheader_default));
        }

        // Colour and enabled state are reset on every bind because the holder is reused; only the
        // requested state changes the text colour again.
        actionButton.setTextColor(context.getResources().getColor(R.color.white));
        actionButton.setEnabled(true);
        // These checks are separate ifs, not else-ifs, so the last true flag sets the button. For
        // example, unread and edited both true gives joinState 4.
        if(group.isNotified()) {
            actionButton.setText(R.string.join);
            joinState = 1;
            actionButton.setBackgroundResource(R.drawable.new_green_button_selector);
        }
        if(group.isUnread()) {
            actionButton.setText(R.string.leave);
            joinState = 2;
            actionButton.setBackgroundResource(R.drawable.red_button_selector);
        }
        if(group.isBookmarked()) {
            actionButton.setText(R.string.group_join_request);
            joinState = 3;
            actionButton.setBackgroundResource(R.drawable.new_blue_selector);
        }
        if(group.isEdited()) {
            actionButton.setText(R.string.group_join_requested);
            joinState = 4;
            actionButton.setBackgroundResource(R.drawable.white_button_selector);

            actionButton.setTextColor(context.getResources().getColor(R.color.common_text_color));
        }
        // Runs last so an in-progress label (item state 1 to 4) replaces the text chosen above and
        // disables the button.
        updateButtonState(item.getState());
    }


    @Override
    public void onClick(View v) {
        int position = e();
        if (position != RecyclerView.NO_POSITION) {
            GroupMemberItem item = (GroupMemberItem) adapter.getItems().get(position);
            Message group = item.getUser();
            if (group != null && group.getId() != null) {
                switch (joinState) {
                    // Join starts loading the group and shows "joining" (state 2).
                    case 1:
                        GroupRequestDialogs.startLoadGroup(group.getId(), v.getContext());
                        item.setState(2);
                        adapter.notifyItemChanged(position);
                        break;

                    case 2:
                        // Leave starts updating the group and shows "leaving" (state 4).
                        GroupRequestDialogs.startUpdateGroup(group.getId(), v.getContext());
                        item.setState(4);
                        adapter.notifyItemChanged(position);
                        break;
                    case 3:
                        // For a join request, "requesting" is shown while the pending requests
                        // load. onDataLoaded later resets the state to 0.
                        pendingPosition = position;
                        item.setState(1);
                        adapter.notifyItemChanged(position);
                        GroupRequestDialogs dialog = new GroupRequestDialogs(this);
                        dialog.loadPendingRequests(context, group.getId());
                        break;
                    case 4:
                        // No state change here; the item is updated only when onCancelled or
                        // onRequestConfirmed is called.
                        GroupRequestDialogs dialog4 = new GroupRequestDialogs(this);
                        pendingPosition = position;
                        dialog4.showCancelRequestDialog(context, group);
                        break;
                }
            }
        }
    }

    // Shows the in-progress label and disables the button while a request is running
    private void updateButtonState(int state) {
        // State 0 or any other value leaves the text and enabled state that bindItem set from
        // joinState.
        switch (state) {
            case 1:
                actionButton.setText(R.string.requesting);
                actionButton.setEnabled(false);
                break;

            case 2:
                actionButton.setText(R.string.joining);
                actionButton.setEnabled(false);
                break;

            case 3:
                actionButton.setText(R.string.cancelling);
                actionButton.setEnabled(false);
                break;

            case 4:
                actionButton.setText(R.string.leaving);
                actionButton.setEnabled(false);
                break;
        }
    }

    @Override
    public void onCancelled() {
        // Starts a sync and shows "cancelling" (state 3) for the row saved at click time.
        GroupMemberItem item = (GroupMemberItem) adapter.getItems().get(pendingPosition);
        GroupRequestDialogs.startSyncGroup(item.getUser().getId(), context);
        item.setState(3);
        adapter.notifyItemChanged(pendingPosition);
    }

    @Override
    public void onRequestConfirmed() {
        // Starts the removal and shows "requesting" (state 1) for the saved row.
        GroupMemberItem item = (GroupMemberItem) adapter.getItems().get(pendingPosition);
        GroupRequestDialogs.startRemoveGroup(item.getUser().getId(), context);
        item.setState(1);
        adapter.notifyItemChanged(pendingPosition);
    }

    @Override
    public void onDataLoaded() {
        // State 0 clears the in-progress label, so the next bind shows the button text chosen from
        // the group's flags.
        GroupMemberItem item = (GroupMemberItem) adapter.getItems().get(pendingPosition);
        item.setState(0);
        adapter.notifyItemChanged(pendingPosition);
    }
}
