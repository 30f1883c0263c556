/*
 * Lets the user edit a cached group's name, description, access mode (public, private or external
 * contributor), post and chat toggles, and notification choice. newInstance stores the group id in
 * the arguments. onCreate reads it, registers on EventBus and takes the group from CacheManager.
 * onCreateView binds the views and wires listeners, and onActivityCreated fills them from the
 * group, so that group must be set first. The Done menu item validates the input, sends the
 * details as JSON through GroupDataService, enqueues a GroupJoinTask for the notification choice
 * and finishes the activity. Tapping the avatar opens ProfileImageActivity, and a GroupTagItem
 * event on the bus rebinds the avatar.
 */
package com.vmware.socialcast.ui.group.members;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.json.GroupParser;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.services.GroupDataService;
import com.vmware.socialcast.ui.group.groupresults.GroupTagItem;
import com.vmware.socialcast.ui.group.list.ItemListenerHub;
import com.vmware.socialcast.ui.group.task.GroupJoinTask;
import com.vmware.socialcast.ui.group.util.GroupPermissions;
import com.vmware.socialcast.ui.user.activities.ProfileImageActivity;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;
import com.vmware.socialcast.ui.utils.UserStatus;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the avatar frame and the public, private and
 * externally-facing containers; onClick tells them apart by view id.
 */
public class EditGroupInfoFragment extends Fragment implements View.OnClickListener {

	private EditText groupName;
	private EditText groupDescription;
	private ImageView publicIndicatorIcon;
	private TextView publicAccessName;
	private TextView publicAccessDesc;
	private RadioButton publicRadio;
	private LinearLayout publicAccessContainer;
	private ImageView privateIndicatorIcon;
	private TextView privateAccessName;
	private TextView privateAccessDesc;
	private RadioButton privateRadio;
	private LinearLayout privateAccessContainer;
	private TextView externallyFacingLabel;
	private TextView externallyFacingDesc;
	private CheckBox externallyFacingCheck;
	private ImageView externalGroupIcon;
	private LinearLayout externalInfoContainer;
	private ToggleButton addChatToggle;
	private ToggleButton addPostToggle;
	private FrameLayout avatarFrame;
	private LinearLayout postTypeLayout;
	private LinearLayout chatTypeLayout;
	private LinearLayout groupTypeInfo;
	/**
	 * Declared as Message but read through Group2-style accessors. It is set from the cache in
	 * onCreate and replaced by a freshly parsed group when an avatar event arrives.
	 */
	private Message group;
	private TextView infoChat;
	private TextView infoPost;
	private TextView infoExternallyFacing;
	private ItemListenerHub groupSettings;
	private String groupId;
	private ProgressBar progressBar;
	private RadioButton muteNotificationOn;
	private RadioButton messageNotificationOn;
	/**
	 * Written only by the notification radio listeners and read only by saveNotificationChoice.
	 */
	private boolean muteSelected = false;
	private boolean messageSelected = false;
	private boolean videoCallSelected = false;
	private RadioButton videoCallNotificationOn;
	private LinearLayout notificationsLayout;
	private LinearLayout accessFrame;

	/**
	 * The argument key must match the one onCreate reads and the one onClick passes on to
	 * ProfileImageActivity.
	 */
	public static Fragment newInstance(String groupId) {
		Bundle args = new Bundle();
		args.putString("UI_PARAMS_SELECTED_GROUP_ID", groupId);
		Fragment fragment = new EditGroupInfoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// EventBus treats registering an already registered subscriber as an error, so the check
		// keeps a repeated onCreate from failing.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		final Bundle arguments = getArguments();
		// getArguments is assumed non-null, which holds when the fragment comes from newInstance.
		groupId = arguments.getString("UI_PARAMS_SELECTED_GROUP_ID");
		SessionManager.getInstance().setCurrentGroupId(groupId);
		// The group must already be in the cache: the next line calls methods on it without a null
		// check.
		group = CacheManager.getInstance().getGroupsById().get(groupId);
		// The Done menu, which is the only save path, appears only for members, for pinned groups,
		// or when the account has notification settings enabled. A null account skips that last
		// test.
		if (GroupPermissions.isCurrentUserMember(group) || group.isPinned() || (CacheManager.getInstance().getCurrentAccount() != null && CacheManager.getInstance().getCurrentAccount().isNotificationSettingsEnabled())) {
			setHasOptionsMenu(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_edit_group_info, container, false);
		avatarFrame = (FrameLayout) v.findViewById(R.id.group_avatar_frame);
		groupName = (EditText) v.findViewById(R.id.group_name);
		groupDescription = (EditText) v.findViewById(R.id.group_description);
		publicIndicatorIcon = (ImageView) v.findViewById(R.id.public_indicator_icon);
		publicAccessName = (TextView) v.findViewById(R.id.public_access_name);
		publicAccessDesc = (TextView) v.findViewById(R.id.public_access_desc);
		privateIndicatorIcon = (ImageView) v.findViewById(R.id.private_indicator_icon);
		privateAccessName = (TextView) v.findViewById(R.id.private_access_name);
		privateAccessDesc = (TextView) v.findViewById(R.id.private_access_desc);
		// For external-contributor groups, the three access containers get no click listener
		// below, so their access mode can't be changed by tapping.
		boolean isExternalContributor = Group2.GroupPermission.EXTERNAL_CONTRIBUTOR.equals(group.getKind());
		publicAccessContainer = (LinearLayout) v.findViewById(R.id.public_access_container);
		privateAccessContainer = (LinearLayout) v.findViewById(R.id.private_access_container);
		accessFrame = (LinearLayout) v.findViewById(R.id.group_info_access_frame);
		notificationsLayout = (LinearLayout) v.findViewById(R.id.notifications_layout);
		postTypeLayout = (LinearLayout) v.findViewById(R.id.group_post_type_layout);
		chatTypeLayout = (LinearLayout) v.findViewById(R.id.group_chat_type_layout);
		publicRadio = (RadioButton) v.findViewById(R.id.is_public_group);
		privateRadio = (RadioButton) v.findViewById(R.id.is_private_group);
		externalInfoContainer = (LinearLayout) v.findViewById(R.id.externally_facing_info_container);
		externalGroupIcon = (ImageView) v.findViewById(R.id.external_group_icon);
		externallyFacingLabel = (TextView) v.findViewById(R.id.externally_facing);
		externallyFacingDesc = (TextView) v.findViewById(R.id.externally_facing_desc);
		if(!isExternalContributor){
			publicAccessContainer.setOnClickListener(this);
			privateAccessContainer.setOnClickListener(this);
			externalInfoContainer.setOnClickListener(this);
		}
		addChatToggle = (ToggleButton) v.findViewById(R.id.add_chat);
		addPostToggle = (ToggleButton) v.findViewById(R.id.add_post);
		infoPost = (TextView) v.findViewById(R.id.info_post);
		infoChat = (TextView) v.findViewById(R.id.info_chat);
		groupSettings = ((SocialcastApplication) getActivity().getApplication()).getGroupManager();
		// Both toggles report their new state to the group manager and show or hide their info
		// text to match.
		addChatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				groupSettings.dispatchVisible(isChecked);
				if(isChecked){
					infoChat.setVisibility(View.VISIBLE);
				}else{
					infoChat.setVisibility(View.GONE);
				}
			}

		});
		addPostToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				groupSettings.dispatchVisible(isChecked);
				if(isChecked){
					infoPost.setVisibility(View.VISIBLE);
				}else{
					infoPost.setVisibility(View.GONE);
				}	
			}

		});
		externallyFacingCheck = (CheckBox) v.findViewById(R.id.is_externally_facing);
		infoExternallyFacing = (TextView) v.findViewById(R.id.info_externally_facing);
		progressBar = (ProgressBar) v.findViewById(R.id.group_info_pbar);
		groupTypeInfo = (LinearLayout) v.findViewById(R.id.edit_group_type_info);
		TextView videoCallNotification = (TextView) v.findViewById(R.id.notification_label);
		avatarFrame.setOnClickListener(this);
		// The group type section is hidden only when an account exists and either cannot edit
		// group type or the community is restricted. With no account it stays visible.
		if (CacheManager.getInstance().getCurrentAccount() != null && (!CacheManager.getInstance().getCurrentAccount().canEditGroupType() || UserStatus.isCurrentCommunityRestricted())) {
			groupTypeInfo.setVisibility(View.GONE);
		}
		// Non-members of unpinned groups see neither the access section nor the notification
		// label.
		if (GroupPermissions.isCurrentUserMember(group) || group.isPinned()) {
			accessFrame.setVisibility(View.VISIBLE);
			videoCallNotification.setVisibility(View.VISIBLE);
		} else {
			accessFrame.setVisibility(View.GONE);
			videoCallNotification.setVisibility(View.GONE);
		}
		messageNotificationOn = (RadioButton) v.findViewById(R.id.is_message_notification_on);
		videoCallNotificationOn = (RadioButton) v.findViewById(R.id.is_videocall_notification_on);
		muteNotificationOn = (RadioButton) v.findViewById(R.id.is_mute_notification_on);
		// This looks up the same id as videoCallNotificationOn, so the formatted text lands on the
		// video call radio itself.
		TextView notificationText = (TextView) v.findViewById(R.id.is_videocall_notification_on);
		// Requires a current user whose entry is present in the users cache; getName is called
		// without a null check.
		User2 user = CacheManager.getInstance().getUsersById().get(CacheManager.getInstance().getCurrentUser().getId());
		notificationText.setText(String.format(getActivity().getString(R.string.notification_videocall_label), user.getName()));
		// The notification section appears only when the account enables it. Within it,
		// non-members of unpinned groups may not edit name or description, though Done still saves
		// their notification choice.
		if (CacheManager.getInstance().getCurrentAccount() != null && CacheManager.getInstance().getCurrentAccount().isNotificationSettingsEnabled()) {
			if ((!GroupPermissions.isCurrentUserMember(group)) && (group.isPinned() == false)) {
				groupName.setEnabled(false);
				groupDescription.setEnabled(false);
			}
			setupNotificationOptions(v);
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		boolean isFromGroup = true;
		AvatarBadgeBinder.bindGroupThumbnailWithEdit(this.getActivity(), avatarFrame, group, isFromGroup);
		this.groupName.setText(group.getName());
		// Puts the cursor at the end of the filled-in name.
		this.groupName.setSelection(this.groupName.getText().length());
		populateDescription();
		updateAccessRadios();
		updateTypeLayouts();
	}

	/**
	 * The description field is filled from the group's preview only when GroupPermissions.hasName
	 * is true; otherwise it stays as inflated.
	 */
	private void populateDescription() {
		if (GroupPermissions.hasName(group)) {
			groupDescription.setText(group.getPreview());
		}
	}

	/**
	 * An archived group starts with Private checked, any other with Public. Example: isArchived
	 * true gives publicRadio off and privateRadio on. An external-contributor kind is then locked,
	 * and the external fields may be hidden entirely.
	 */
	private void updateAccessRadios() {
		if (null != group) {
			if (group.isArchived()) {
				publicRadio.setChecked(false);
				privateRadio.setChecked(true);
			}else{
				publicRadio.setChecked(true);
				privateRadio.setChecked(false);
			}
			if (Group2.GroupPermission.EXTERNAL_CONTRIBUTOR.equals(group.getKind())) {
				lockExternalContributor();
			}
			if (shouldHideExternalOptions()) {
				hideExternalFields();
			}
		}
	}

	/**
	 * Returns true if any one holds: the account has chat disabled, the user can't invite external
	 * contributors, or the group is public. A null account or user skips only its own test.
	 */
	private boolean shouldHideExternalOptions() {
		return (CacheManager.getInstance().getCurrentAccount() != null && !CacheManager.getInstance().getCurrentAccount().isChatEnabled()) || (CacheManager.getInstance().getCurrentUser() != null && !CacheManager.getInstance().getCurrentUser().canInviteExternalContributors()) || group.isPublic();
	}

	private void hideExternalFields() {
		externallyFacingCheck.setVisibility(View.GONE);
		infoExternallyFacing.setVisibility(View.GONE);
		externalInfoContainer.setVisibility(View.GONE);
		externalGroupIcon.setVisibility(View.GONE);
		externallyFacingLabel.setVisibility(View.GONE);
		externallyFacingDesc.setVisibility(View.GONE);
	}

	/**
	 * Both type layouts start hidden. A muted group shows the chat layout and hides the chat
	 * toggle, and a sticky group does the same for post. buildGroupJson sends "chat" and "post"
	 * only for toggles left visible.
	 */
	private void updateTypeLayouts() {
		chatTypeLayout.setVisibility(View.GONE);
		postTypeLayout.setVisibility(View.GONE);
		if (group.isMuted()) {
			addChatToggle.setVisibility(View.GONE);
			chatTypeLayout.setVisibility(View.VISIBLE);
		} else {
			addChatToggle.setVisibility(View.VISIBLE);
		}
		if (group.isSticky()) {
			addPostToggle.setVisibility(View.GONE);
			postTypeLayout.setVisibility(View.VISIBLE);
		} else {
			addPostToggle.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.done_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.done_editing_group_info:
			// Checks run in this order and the first failure shows a toast and keeps the screen
			// open. Example: a 141-character description fails before the name is checked, and a
			// name of "   " trims to length 0 and fails next.
			if (groupDescription.getText().toString().length() > 140) {
				Toast.makeText(getActivity(), R.string.group_description_character_limit_info, Toast.LENGTH_SHORT).show();
			} else if (groupName.getText().toString().trim().length() == 0) {
				Toast.makeText(getActivity(), R.string.group_name_cant_be_empty, Toast.LENGTH_SHORT).show();
			} else {
				if (!NetworkUtils.isNetworkConnected()) {
					Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_LONG).show();
				} else {
					// Group details are sent only for members or pinned groups, but the
					// notification choice is saved either way. The activity finishes straight
					// after, without waiting for either request.
					if (GroupPermissions.isCurrentUserMember(group) || group.isPinned())
						getActivity().startService(GroupDataService.createUpdateGroupDetailsIntent(getActivity(), group.getId(), this.buildGroupJson()));
					saveNotificationChoice();
					getActivity().finish();
				}
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_avatar_frame:
			Intent intent = new Intent(getActivity(), ProfileImageActivity.class);
			intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", groupId);
			intent.putExtra("EDIT_IS_FROM_GROUP", true);
			String transitionName = getActivity().getResources().getString(R.string.transition_string);
			// The shared-element transition animates the avatar frame into the next activity under
			// the transition name from resources.
			ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), avatarFrame, transitionName);
			ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
			break;
		case R.id.public_access_container:
			// External-facing implies private, so choosing Public first clears the external check
			// and its info text.
			if(externallyFacingCheck.isChecked()){
				externallyFacingCheck.setChecked(false);
				infoExternallyFacing.setVisibility(View.GONE);
			}
			// RadioButton.toggle does nothing when the button is already checked, so tapping an
			// already public group leaves Public checked. Private is then set to the opposite, and
			// the badge is cleared only when Public ends up checked.
			publicRadio.toggle();
			final boolean isPublicChecked = publicRadio.isChecked();
			privateRadio.setChecked(!isPublicChecked);
			if (isPublicChecked) {
				updateGroupTypeIcon(0);
			}
			break;
		case R.id.private_access_container:
			// Taps are ignored while externally-facing is checked, because that mode already
			// forces Private.
			if (!externallyFacingCheck.isChecked()){
				privateRadio.toggle();
				final boolean isPrivateChecked = privateRadio.isChecked();
				publicRadio.setChecked(!isPrivateChecked);
				if (isPrivateChecked) {
					updateGroupTypeIcon(1);
				}
			}
			break;
		case R.id.externally_facing_info_container:
			// In a restricted community the flag toggles without a prompt; otherwise the user must
			// confirm in a dialog first.
			if (UserStatus.isCurrentCommunityRestricted()) {
				toggleExternallyFacing();
			} else {
				showExternalWarning();
			}
			break;
		}
	}

	// 0 = public (no badge), 1 = private, 2 = external
	private void updateGroupTypeIcon(int groupType) {
		ImageView groupTypeBadge = (ImageView) avatarFrame.findViewById(R.id.group_type_bagde);
		switch (groupType) {
		case 1:
			groupTypeBadge.setVisibility(View.VISIBLE);
			groupTypeBadge.setImageResource(R.drawable.chat_profilepicprivateindicator_default);
			break;
		case 2:
			groupTypeBadge.setVisibility(View.VISIBLE);
			groupTypeBadge.setImageResource(R.drawable.ic_external_indicator_default);
			break;
		default:
			groupTypeBadge.setVisibility(View.GONE);
			break;
		}
	}

	private void setPublicFieldsEnabled(boolean enabled) {
		publicAccessName.setEnabled(enabled);
		publicAccessDesc.setEnabled(enabled);
		publicIndicatorIcon.setEnabled(enabled);
		publicRadio.setEnabled(enabled);
	}

	private void setPrivateFieldsEnabled(boolean enabled) {
		privateAccessName.setEnabled(enabled);
		privateAccessDesc.setEnabled(enabled);
		privateIndicatorIcon.setEnabled(enabled);
		privateRadio.setEnabled(enabled);
	}

	/**
	 * Checks externally-facing and disables every access control, so getPermissionMode keeps
	 * returning "external_contributor" for this group.
	 */
	private void lockExternalContributor() {
		setPublicFieldsEnabled(false);
		setPrivateFieldsEnabled(false);
		externallyFacingCheck.setChecked(true);
		externallyFacingLabel.setEnabled(false);
		externallyFacingDesc.setEnabled(false);
		infoExternallyFacing.setVisibility(View.VISIBLE);
		infoExternallyFacing.setEnabled(false);
		externallyFacingCheck.setEnabled(false);
		externalGroupIcon.setEnabled(false);
	}

	/**
	 * Produces {"group":{name, description, post?, chat?, private, permission_mode}}. If a put
	 * throws before the wrapper is created, the result is null.
	 */
	private String buildGroupJson() {
		String groupJson = null;
		JSONObject wrapperObject = null;

		try {
			JSONObject groupObject = new JSONObject();
			groupObject.put("name", groupName.getText().toString());
			groupObject.put("description", groupDescription.getText().toString());
			// Keys for hidden toggles are left out of the JSON rather than sent as false.
			if (addPostToggle.getVisibility() == View.VISIBLE) groupObject.put("post", addPostToggle.isChecked());
			if (addChatToggle.getVisibility() == View.VISIBLE) groupObject.put("chat", addChatToggle.isChecked());
			groupObject.put("private", privateRadio.isChecked());
			groupObject.put("permission_mode", getPermissionMode());

			wrapperObject = new JSONObject();
			wrapperObject.put("group", groupObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (wrapperObject != null) groupJson = wrapperObject.toString();

		return groupJson;
	}

	/**
	 * External wins over private, and private over public. Example: external checked with Public
	 * selected still yields "external_contributor".
	 */
	private String getPermissionMode() {
		return externallyFacingCheck.isChecked() ? "external_contributor" : privateRadio.isChecked() ? "private" : "public";
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate.
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(GroupTagItem item) {
		// Events can arrive after the fragment is detached; without this guard getActivity would
		// be null for the toast and binder.
		if (getActivity() == null || !isAdded()) return;

		// Hides the progress bar that saveGroup shows.
		progressBar.setVisibility(View.GONE);

		if (!item.isPrimary()) {
			Toast.makeText(getActivity(), R.string.error_setting_group_avatar, Toast.LENGTH_LONG).show();
		} else {
			if (item.getLabel() != null) {
				// Replaces the group field, so later reads such as group.getStatus in saveGroup
				// use the parsed group.
				group = (Group2) GroupParser.parseGroup(item.getLabel().toString());
				AvatarBadgeBinder.bindGroupThumbnailWithEdit(getActivity(), avatarFrame, group, true);
			}
		}

	}

	/**
	 * Only Yes toggles the flag; No or cancelling leaves every control unchanged.
	 */
	private void showExternalWarning() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(getString(R.string.confirm));
		alert.setMessage(getString(R.string.ec_warning));
		alert.setCancelable(true);

		alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				toggleExternallyFacing();
				dialog.dismiss();
			}
		});
		alert.setNegativeButton(getString(R.string.no), null);
		alert.create().show();
	}

	/**
	 * Checking forces Private and shows badge 2. Unchecking leaves Private checked and shows badge
	 * 1, so the group falls back to private, not public.
	 */
	private void toggleExternallyFacing() {
		externallyFacingCheck.toggle();
		if (externallyFacingCheck.isChecked()) {
			infoExternallyFacing.setVisibility(View.VISIBLE);
			publicRadio.setChecked(false);
			privateRadio.setChecked(true);
			updateGroupTypeIcon(2);
		} else {
			infoExternallyFacing.setVisibility(View.GONE);
			updateGroupTypeIcon(1);
		}
	}

	/**
	 * Radios are re-found here, the same views onCreateView already bound. Initial checks are set
	 * before the listeners exist, so the selection flags stay false until the user taps. Silenced
	 * and starred selects message, blocked and starred selects video call, and none of the three
	 * selects mute; any other combination leaves all three unchecked.
	 */
	private void setupNotificationOptions(View v) {
		LinearLayout notificationLayout = (LinearLayout) v.findViewById(R.id.notifications_layout);
		notificationLayout.setVisibility(View.VISIBLE);
		messageNotificationOn = (RadioButton) v.findViewById(R.id.is_message_notification_on);
		videoCallNotificationOn = (RadioButton) v.findViewById(R.id.is_videocall_notification_on);
		muteNotificationOn = (RadioButton) v.findViewById(R.id.is_mute_notification_on);
		if (group.isSilenced() && group.isStarred()) {
			messageNotificationOn.setChecked(group.isSilenced());
		} else if (group.isBlocked() && group.isStarred()) {
			videoCallNotificationOn.setChecked(group.isBlocked());
		} else if ((!group.isBlocked() && !group.isSilenced()) && !group.isStarred()) {
			muteNotificationOn.setChecked(true);
		}
		// Each listener unchecks the other two radios so the three act as one choice. A flag is
		// set only when its radio becomes checked and is never reset, so saveNotificationChoice
		// also requires that radio to still be checked.
		videoCallNotificationOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					messageNotificationOn.setChecked(false);
					muteNotificationOn.setChecked(false);
					videoCallSelected = true;
				}

			}
		});
		muteNotificationOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					videoCallNotificationOn.setChecked(false);
					messageNotificationOn.setChecked(false);
					muteSelected = true;
				}

			}
		});
		messageNotificationOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					videoCallNotificationOn.setChecked(false);
					muteNotificationOn.setChecked(false);
					messageSelected = true;
				}

			}
		});
	}

	/**
	 * The first match wins, in order video call, message, mute. If the user never tapped a radio,
	 * every flag is false and nothing is enqueued.
	 */
	private void saveNotificationChoice() {
		if (videoCallSelected && videoCallNotificationOn.isChecked()) {
			saveGroup(true, true, false, "isMentionEnabled");
		} else if (messageSelected && messageNotificationOn.isChecked()) {
			saveGroup(true, false, true, "isMesageEnabled");
		} else if (muteSelected && muteNotificationOn.isChecked()) {
			saveGroup(false, false, false, "isMute");
		}
	}

	/**
	 * Shows the progress bar, then enqueues a GroupJoinTask built from the group id, the group's
	 * current status, the three flags and the extra string.
	 */
	private void saveGroup(boolean isBlocked, boolean isAsterix, boolean isSilenced, String extraValue) {
		progressBar.setVisibility(View.VISIBLE);
		GroupJoinTask task = new GroupJoinTask(groupId, group.getStatus(), isBlocked, isAsterix, isSilenced, extraValue);
		NetworkRequestManager.getInstance().enqueue(task);
	}
}
