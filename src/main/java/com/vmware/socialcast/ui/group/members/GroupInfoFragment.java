/*
 * Shows one cached group's details (avatar, name, description, access kind, type labels and
 * notification setting) and drives a single action button whose click behaviour is chosen by the
 * integer actionState. The group is looked up in CacheManager by the id in the fragment arguments.
 * Views are found in onCreateView and filled in onActivityCreated. The fragment registers with
 * EventBus so that results from GroupDataService and the request dialogs arrive through the
 * onEventMainThread overloads. A click starts a service and disables the button through
 * setActionPending; the matching GroupSetting event re-enables it and sets a new label and state,
 * and the event handlers also change the group's flags so that later redraws show the result.
 */
package com.vmware.socialcast.ui.group.members;

import android.content.DialogInterface;
import android.graphics.Color;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.model.Group2.GroupPermission;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.services.GroupDataService;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.group.groupresults.GroupBadge;
import com.vmware.socialcast.ui.group.groupresults.GroupJoinEvent;
import com.vmware.socialcast.ui.group.groupresults.GroupSetting;
import com.vmware.socialcast.ui.group.activities.GroupInfoEditActivity;
import com.vmware.socialcast.ui.group.list.ItemListenerHub;
import com.vmware.socialcast.ui.group.util.GroupPermissions;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;
import com.vmware.socialcast.ui.utils.GroupRequestDialogs;
import com.vmware.socialcast.ui.utils.UserStatus;

import de.greenrobot.event.EventBus;

public class GroupInfoFragment extends Fragment implements OnClickListener, GroupRequestDialogs.RequestListener{

	private FrameLayout avatarFrame;
	private TextView groupName;
	private TextView groupDescription;
	private RelativeLayout accessInfoContainer;
	private ImageView accessIcon;
	private TextView accessName;
	private TextView accessDescription;
	private RelativeLayout externalInfoContainer;
	private TextView chatTypeLabel;
	private TextView postTypeLabel;
	private Button actionButton;
	/**
	 * What a click does: 1 joins, 2 leaves, 3 opens the join-request flow and 4 opens the
	 * cancel-request dialog. It is 0 until a state is assigned, and at 0 a click does nothing
	 * beyond the network check.
	 */
	private int actionState;
	private String groupId;
	/**
	 * Taken from CacheManager in onCreate; the event handlers call its setters, so later calls to
	 * populate and the update methods read the changed flags.
	 */
	private Message group;
	private GroupRequestDialogs groupActions;

	private LinearLayout groupTypeLayout;

	private TextView notificationLabel;

	private LinearLayout notificationContainer;

	/**
	 * The id goes under the key that onCreate reads and that onOptionsItemSelected passes to the
	 * edit activity; all three must use the same key.
	 */
	public static Fragment newInstance(String groupId) {
		final Bundle bundle = new Bundle();
		bundle.putString("UI_PARAMS_SELECTED_GROUP_ID", groupId);

		final GroupInfoFragment fragment = new GroupInfoFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.groupId = getArguments().getString("UI_PARAMS_SELECTED_GROUP_ID");
		// Precondition: the group must already be in the cache, because the permission check below
		// and populate dereference it directly.
		group = (Message) CacheManager.getInstance().getGroupsById().get(groupId);
		// The menu is offered only to users who can edit the group or moderate it, or to members
		// when the network has notification settings enabled.
		if (GroupPermissions.isCurrentUserMember(group) || group.isPinned() || (group.isUnread() && CacheManager.getInstance().getCurrentAccount()!= null && CacheManager.getInstance().getCurrentAccount().isNotificationSettingsEnabled())) {
			this.setHasOptionsMenu(true);
		}
		// Registration lasts from onCreate to onDestroy, so events can arrive while no activity is
		// attached; the GroupBadge and GroupSetting handlers return early when getActivity() is
		// null.
		EventBus.getDefault().register(this);
		// Passes this fragment as the RequestListener, so the dialogs report back through
		// onCancelled, onRequestConfirmed and onDataLoaded.
		groupActions = new GroupRequestDialogs(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_group_info, container, false);
		this.avatarFrame = (FrameLayout) v.findViewById(R.id.group_avatar_frame);
		this.groupName = (TextView) v.findViewById(R.id.group_name);
		this.groupDescription = (TextView) v.findViewById(R.id.group_description);
		this.accessInfoContainer = (RelativeLayout) v.findViewById(R.id.public_or_private_access_info_container);
		this.accessIcon = (ImageView) v.findViewById(R.id.public_or_private_indicator_icon);
		this.accessName = (TextView) v.findViewById(R.id.access_name);
		this.accessDescription = (TextView) v.findViewById(R.id.access_desc);
		this.externalInfoContainer = (RelativeLayout) v.findViewById(R.id.externally_facing_info_container);
		this.chatTypeLabel = (TextView) v.findViewById(R.id.type_chat);
		this.postTypeLabel = (TextView) v.findViewById(R.id.type_post);
		this.notificationLabel= (TextView) v.findViewById(R.id.notification_type);
		groupTypeLayout = (LinearLayout) v.findViewById(R.id.group_type_layout);
		this.notificationContainer= (LinearLayout) v.findViewById(R.id.notification_container);
		actionButton = (Button) v.findViewById(R.id.group_action);
		actionButton.setOnClickListener(this);
		// The group type section is hidden when chat is disabled for the account or the user is an
		// external contributor; with no current account it stays as the layout defines it.
		if( ( CacheManager.getInstance().getCurrentAccount()!= null) && ((!CacheManager.getInstance().getCurrentAccount().isChatEnabled()) || (UserStatus.isExternalContributor()))){
			groupTypeLayout.setVisibility(View.GONE);
		}
		// Runs here, not in populate, because it needs the notification views found just above;
		// those views are not refreshed by later populate calls.
		updateNotifications(group);
		
		return v;		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Filling the views waits until here because AvatarBadgeBinder receives getActivity().
		populate();
	}

	private void populate() {
		AvatarBadgeBinder.bindGroupThumbnail(getActivity(), avatarFrame, group);
		groupName.setText(group.getName());
		// The description view shows getPreview() and is visible only when
		// GroupPermissions.hasName returns true.
		if (GroupPermissions.hasName(group)) {
			groupDescription.setVisibility(View.VISIBLE);
			groupDescription.setText(group.getPreview());
		} else {
			groupDescription.setVisibility(View.GONE);
		}
		updateAccessInfo();
		updateTypeLabels();
		updateActionButton();
	}

	private void updateAccessInfo() {
		// External-contributor groups show only the external block; any other group shows the
		// access block, where isArchived picks the private icon and strings and its absence picks
		// the public ones.
		if (GroupPermission.EXTERNAL_CONTRIBUTOR.equals(group.getKind())) {
			externalInfoContainer.setVisibility(View.VISIBLE);
			accessInfoContainer.setVisibility(View.GONE);
		}else {
			externalInfoContainer.setVisibility(View.GONE);
			accessInfoContainer.setVisibility(View.VISIBLE);
			if (group.isArchived()) {
				accessIcon.setImageResource(R.drawable.ic_private_group);
				accessName.setText(R.string.private_group);
				accessDescription.setText(R.string.private_group_desc);
			} else {
				accessIcon.setImageResource(R.drawable.ic_public_group);
				accessName.setText(R.string.public_group);
				accessDescription.setText(R.string.public_group_desc);
			}
		}

	}

	private void updateTypeLabels() {
		// These labels are only ever made visible here, never hidden, so their hidden state comes
		// from the layout and a later populate cannot hide them again.
		if (group.isMuted()) {
			chatTypeLabel.setVisibility(View.VISIBLE);
		}
		if (group.isSticky()) {
			postTypeLabel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.edit_group_info_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consume;
		switch (item.getItemId()) {
		// This menu exists only when onCreate enabled the options menu; the edit activity gets the
		// group id under the shared key.
		case R.id.edit_group_info:
			Intent intent = new Intent(getActivity(), GroupInfoEditActivity.class);
			intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", group.getId());
			getActivity().startActivity(intent);
			consume = true;
			break;

		default:
			consume = super.onOptionsItemSelected(item);
			break;
		}

		return consume;
	}

	/**
	 * isArchived picks which set of button rules applies; when neither method matches a case, the
	 * button keeps its earlier text and visibility and actionState keeps its earlier value.
	 */
	private void updateActionButton() {
		if (group.isArchived()) {
			updateLeaveButton();
		} else {
			updateJoinButton();
		}
	}

	private void updateJoinButton() {
		// isNotified is checked first, so a group that is both notified and unread shows Join
		// (state 1), not Leave.
		if (group.isNotified()) {
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(R.string.join);
			actionState = 1;
			actionButton.setBackgroundResource(R.drawable.new_green_button_selector);
		} else if (group.isUnread()) {
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(R.string.leave);
			actionState = 2;
			actionButton.setBackgroundResource(R.drawable.red_button_selector);
		}
	}

	private void updateLeaveButton() {
		// Checked in order: unread gives Leave (2), then bookmarked gives Request (3), then edited
		// gives Requested (4). Only state 4 sets a text colour; the other branches keep whatever
		// colour the button last had.
		if (group.isUnread()) {
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(R.string.leave);
			actionState = 2;
			actionButton.setBackgroundResource(R.drawable.red_button_selector);
		} else if (group.isBookmarked()) {
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(R.string.group_join_request);
			actionState = 3;
			actionButton.setBackgroundResource(R.drawable.new_blue_selector);
		} else if (group.isEdited()) {
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(R.string.group_join_requested);
			actionState = 4;
			actionButton.setBackgroundResource(R.drawable.white_button_selector);
			actionButton.setTextColor(getResources().getColor(R.color.common_text_color));
		}
	}
	
	/**
	 * Handles the result of a group edit, matched by comparing result.name with the group id. A
	 * count of -1 is a generic error and -2 an existing-name error, and both reset the group
	 * manager; 1 redraws and enables it. Any other count is ignored.
	 */
	public void onEventMainThread(GroupBadge result) {
		if (getActivity() == null || !result.name.equals(group.getId())) {
			return;
		}
		ItemListenerHub itemListenerHub = ((SocialcastApplication) getActivity().getApplication()).getGroupManager();
		switch (result.count) {
		case -1:
			Toast.makeText(getActivity(), R.string.error_updating_group, Toast.LENGTH_LONG)
					.show();
			itemListenerHub.dispatchReset();
			break;
		case -2:
			Toast
					.makeText(getActivity(), R.string.error_updating_group_name_exists_already,
							Toast.LENGTH_LONG).show();
			itemListenerHub.dispatchReset();
			break;
		case 1:
			populate();
			itemListenerHub.dispatchEnabled(true);
			Toast.makeText(getActivity(), R.string.group_info_updated_successfully,
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * The button is re-enabled for every value, undoing setActionPending, even for values the
	 * switch ignores. For example, a join click sets "joining" and disables the button; value 1
	 * then redraws from the group's flags, while value 4 restores Join with state 1.
	 */
	public void onEventMainThread(GroupSetting result) {
		if (getActivity() == null) {
			return;
		}
		actionButton.setEnabled(true);

		ItemListenerHub itemListenerHub = ((SocialcastApplication) getActivity().getApplication()).getGroupManager();

		switch (result.value) {
		case 1:
			updateJoinButton();
			itemListenerHub.dispatchEnabled(true);
			showMessage(R.string.group_joined_message);
			break;
		case 2:
			// Value 2 marks a sent request: setArchived(true) makes the next updateActionButton
			// call go through updateLeaveButton.
			setActionLabel(R.string.group_join_requested, 4);
			group.setFavorite(false);
			group.setArchived(true);
			itemListenerHub.dispatchEnabled(true);
			showMessage(R.string.requested_group_access_message);
			break;
		case 3:
			// Value 3 marks a cancelled request: setArchived(false) sends the next redraw through
			// updateJoinButton.
			setActionLabel(R.string.group_join_request, 3);
			group.setArchived(false);
			group.setFavorite(true);
			itemListenerHub.dispatchEnabled(true);
			break;
		case 4:
			Toast.makeText(getActivity(), R.string.error_joining_group, Toast.LENGTH_LONG).show();
			setActionLabel(R.string.join, 1);
			break;
		case 5:
			Toast.makeText(getActivity(), R.string.error_requesting_group, Toast.LENGTH_LONG)
					.show();
			updateLeaveButton();
			break;
		case 6:
			Toast.makeText(getActivity(), R.string.error_cancel_requesting_group,
					Toast.LENGTH_LONG).show();
			updateLeaveButton();
			break;
		case 7:
			handleRemoval();
			break;
		case 8:
			Toast.makeText(getActivity(), R.string.error_leaving_group, Toast.LENGTH_LONG).show();
			updateActionButton();
			break;
		}
	}

	/**
	 * After leaving, an archived group closes the screen and notifies the group manager. Any other
	 * group stays open, returns to Join (state 1) and updates its cached flags.
	 */
	private void handleRemoval() {
		ItemListenerHub itemListenerHub = ((SocialcastApplication) getActivity().getApplication())
				.getGroupManager();
		if (group.isArchived()) {
			getActivity().finish();
			itemListenerHub.dispatchSelected(true);
		} else {
			setActionLabel(R.string.join, 1);
			group.setSourceUrl(null);
			group.setHidden(true);
			group.setDeleted(false);
			itemListenerHub.dispatchEnabled(true);
			showMessage(R.string.group_left_message);
		}
	}

	@Override
	public void onClick(View v) {
		// Offline clicks change nothing: the button stays enabled and actionState is kept.
		if (!NetworkUtils.isNetworkConnected()) {
			Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_LONG)
					.show();
			return;
		}
		switch (actionState) {
		case 1:
			Intent intent = GroupDataService.createJoinGroupIntent(getActivity(), group.getId());
			getActivity().startService(intent);
			setActionPending(R.string.group_joining);
			break;
		case 2:
			// Archived groups ask for confirmation before leaving; other groups leave at once.
			if(group.isArchived()) {
				confirmLeave();
			} else {
				leaveGroup();
			}
			break;
		case 3:
			// The outcome of this flow comes back through the RequestListener callbacks below.
			groupActions.loadPendingRequests(getActivity(), group.getId());
			break;
		case 4:
			groupActions.showCancelRequestDialog(getActivity(), group);
			break;

		}
	}

	/**
	 * Builds a dialog whose OK button calls leaveGroup; Cancel has no listener, so it only closes
	 * the dialog.
	 */
	private void confirmLeave() {
		FragmentActivity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder( activity );
		builder.a(getString(R.string.leave));
		builder.b(getString(R.string.leave_private_group_confirmation_message));
		builder.a(true);
		builder.a(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				leaveGroup();
			}
		});
		builder.b(R.string.cancel, null);
		builder.b().show();
	}

	private void leaveGroup() {
		Intent intent = GroupDataService.createLeaveGroupIntent(getActivity(), group.getId());
		getActivity().startService(intent);
		setActionPending(R.string.group_leaving);
	}

	/**
	 * Disables the button until a GroupSetting event re-enables it, which stops repeated requests
	 * while one is running.
	 */
	private void setActionPending(int labelId) {
		actionButton.setText(labelId);
		actionButton.setEnabled(false);
		actionButton.setTextColor( Color.WHITE );
	}

	/**
	 * Only conditions 1, 3 and 4 change actionState and the background; any other value changes
	 * the text only. Case 1 keeps the current text colour.
	 */
	private void setActionLabel(int labelId, int condition) {
		actionButton.setText(labelId);
		switch (condition) {
		case 1:
			actionState = 1;
			actionButton.setBackgroundResource(R.drawable.new_green_button_selector);
			break;
		case 3:
			actionState = 3;
			actionButton.setBackgroundResource(R.drawable.new_blue_selector);
			actionButton.setTextColor(Color.WHITE);
			break;
		case 4:
			actionState = 4;
			actionButton.setBackgroundResource(R.drawable.white_button_selector);
			actionButton.setTextColor(getResources().getColor(R.color.common_text_color));
			break;
		}
	}

	private void showMessage(int messageId) {
		// Anchored to avatarFrame so the snackbar attaches to this fragment's own view hierarchy.
		Snackbar.make(avatarFrame, messageId, 0).b();
	}

	@Override
	public void onDataLoaded() {}

	@Override
	public void onCancelled() {
		// The pending label stays until the GroupSetting result re-enables the button.
		GroupRequestDialogs.startSyncGroup(group.getId(), getActivity());
		setActionPending(R.string.cancelling);
	}

	@Override
	public void onRequestConfirmed() {
		// Same pending pattern as onCancelled, shown with the requesting label.
		GroupRequestDialogs.startRemoveGroup(group.getId(), getActivity());
		setActionPending(R.string.requesting);
	}

	/**
	 * Status 1 updates the notification label from result.message and status 2 shows a failure
	 * toast; other statuses are ignored.
	 */
	public void onEventMainThread(GroupJoinEvent result) {

		if(result.groupId.equals(group.getStatus()))
		{
			if(result.status == 1) {
				updateNotificationLabel(result.message);
			}else if (result.status == 2) {
				Toast.makeText(getActivity(), R.string.notification_update_failed, Toast.LENGTH_LONG)
				.show();
			}
		}

	}

	private void updateNotificationLabel(String message) 
	{
		if( ( CacheManager.getInstance().getCurrentAccount()!= null) && CacheManager.getInstance().getCurrentAccount().isNotificationSettingsEnabled())
		{
			notificationContainer.setVisibility(View.VISIBLE);
			// Keys are compared ignoring case. An unrecognised key still makes the container
			// visible but leaves the label text unchanged.
			if(message.equalsIgnoreCase("isMentionEnabled"))
			{
				// The current user is read from the users cache by the current user's id, and
				// their name fills the format string.
				User2 currentUser = (User2) CacheManager.getInstance().getUsersById().get(CacheManager.getInstance().getCurrentUser().getId());
				// The mention label is a format string filled with the current user's getName()
				// value.
				notificationLabel.setText(String.format(getActivity().getString(R.string.notification_videocall_label),currentUser.getName()));
			}
			else if (message.equalsIgnoreCase("isMesageEnabled"))
			{
				notificationLabel.setText(getActivity().getResources().getString(R.string.notification_mesage_label));
			}
			else if (message.equalsIgnoreCase("isMute"))
			{
				notificationLabel.setText(getActivity().getResources().getString(R.string.notification_mute_group_label));
			}
		}
	}
	/**
	 * Updates the view with the group's notification settings.
	 * @param group the group whose settings are shown
	 */
	private void updateNotifications(Message group) {
		if( ( CacheManager.getInstance().getCurrentAccount()!= null) && CacheManager.getInstance().getCurrentAccount().isNotificationSettingsEnabled())
		{
			notificationContainer.setVisibility(View.VISIBLE);
			// Checked in order: isBlocked picks the mention label, then isSilenced picks the
			// message label. Unlike updateNotificationLabel, every other case falls back to the
			// mute label, so the text is always set.
			if(group.isBlocked())
			{
				User2 currentUser = (User2) CacheManager.getInstance().getUsersById().get(CacheManager.getInstance().getCurrentUser().getId());
				notificationLabel.setText(String.format(getActivity().getString(R.string.notification_videocall_label),currentUser.getName()));
			}
			else if (group.isSilenced())
			{
				notificationLabel.setText(getActivity().getResources().getString(R.string.notification_mesage_label));
			}
			else 
			{
				notificationLabel.setText(getActivity().getResources().getString(R.string.notification_mute_group_label));
			}
		}
	}

}
