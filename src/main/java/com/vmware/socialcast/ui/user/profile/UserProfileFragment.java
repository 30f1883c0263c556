/*
 * Shows a user's profile: avatar, name, job title, follow and private-message buttons, an
 * out-of-office label, and a tabbed pager of BaseProfileFragment pages chosen by the viewer's and
 * the user's roles. The user comes from CacheManager by the id in the arguments, with one
 * SessionManager fetch tried when the cache misses. Follow, unfollow, user refresh and chat start
 * are requested through SessionManager or tasks on NetworkRequestManager. The screen then updates
 * in the onEventMainThread overloads that EventBus calls. Registration spans onCreate to
 * onDestroy, so events can arrive while detached, which is why most handlers first check
 * getActivity and isAdded.
 */
package com.vmware.socialcast.ui.user.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.ixlerio.entity.Menu2;
import com.vmware.ixlerio.entity.Photo;
import com.vmware.ixlerio.entity.Rank;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.json.UserParser;
import com.vmware.socialcast.ui.common.widgets.NoNetworkConnectionView;
import com.vmware.ixlerio.ui.group.activities.SocialChatGroupActivity;
import com.vmware.socialcast.ui.group.groupresults.GroupFilter;
import com.vmware.socialcast.ui.group.groupresults.NamedTally;
import com.vmware.socialcast.ui.messenger.activities.ConversationCreationActivity;
import com.vmware.socialcast.ui.messenger.activities.MessengerActivity;
import com.vmware.socialcast.ui.messenger.tasks.LoadCurrentUserTask;
import com.vmware.socialcast.ui.messenger.tasks.ResolveConversationTask;
import com.vmware.socialcast.ui.user.activities.ProfileImageActivity;
import com.vmware.socialcast.ui.user.items.UserAvatarItem;
import com.vmware.socialcast.ui.user.items.UserIdItem;
import com.vmware.socialcast.ui.user.supportClasses.UserTabsAdapter;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;
import com.vmware.socialcast.ui.utils.AppUtils;
import com.vmware.socialcast.ui.utils.UserStatus;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UserProfileFragment extends Fragment {

	private NoNetworkConnectionView noConnectionView;
	private LinearLayout contentView;
	private String userId;
	/**
	 * Replaced by cache re-reads in onUserChanged and by parsed JSON in the avatar handler.
	 */
	private User2 user;

	private TextView nameLabel;
	private FrameLayout avatarFrame;
	private TextView descriptionLabel;
	private LinearLayout buttonContainer;
	private Button followButton;
	private Button privateMessageButton;

	private ViewPager pager;
	/**
	 * Non-null only while a chat is being started; setLoading creates and clears it.
	 */
	private ProgressDialog progressDialog;
	private UserTabsAdapter pagerAdapter;
	/**
	 * Each page field is set only when setupPager adds that page; refreshContent calls the stream
	 * and info pages under the same conditions used to create them and null-checks the rest.
	 */
	private ProfilePostsFragment postsFragment;
	private UserProfileStreamFragment streamFragment;
	private ProfileInfoFragment infoFragment;
	private UserProfileThanksFragment thanksFragment;
	private ProfilePhotosFragment photosFragment;
	private TextView outOfOfficeLabel;


    public String getUserId() {
        return userId;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the fragment's whole life, not only while visible; onDestroy unregisters.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
		userId = getArguments().getString("UI_PARAMS_SELECTED_USER_ID");
		user = (User2) CacheManager.getInstance().getUsersById().get(userId);
		if(user == null) {
			// The cache is read again right after the fetch call; if it is still empty, the screen
			// toasts and closes with no view.
			SessionManager.getInstance().fetchUser(userId);
			user = (User2) CacheManager.getInstance().getUsersById().get(userId);
			if(user == null && getActivity() != null) {
				Toast.makeText(getActivity(), getResources().getString(R.string.group_or_message_404), Toast.LENGTH_SHORT).show();
				getActivity().finish();
				return null;
			}
		}
		noConnectionView = (NoNetworkConnectionView) view.findViewById(R.id.userProfileNoConnectionView);
		contentView = (LinearLayout) view.findViewById(R.id.userProfileContentView);
		avatarFrame = (FrameLayout) view.findViewById(R.id.user_avatar_frame);
        AvatarBadgeBinder.bindUserAvatar(getActivity(), avatarFrame, user, 1);
		nameLabel = (TextView) view.findViewById(R.id.userProfileNameLabel);
		nameLabel.setText(user.getName());
		descriptionLabel = (TextView) view.findViewById(R.id.userProfileDescLabel);
		descriptionLabel.setText(user.getJobTitle());
		buttonContainer = (LinearLayout)view.findViewById(R.id.userProfileButtonContainer);
		followButton = (Button) view.findViewById(R.id.userProfileFollowButton);
		// The follow button starts disabled with waiting text; only the follow and user-refresh
		// event handlers make it clickable.
		followButton.setBackgroundResource(R.drawable.disabled_button_selector);
		followButton.setText(R.string.working_waiting);
		followButton.setEnabled(false);
        // Visible only for active USER-type accounts; the restricted-community check below then
        // hides it regardless.
        if (isUserAccount() && null != user && user.isActive()) {
            followButton.setVisibility(View.VISIBLE);
        } else {
            followButton.setVisibility(View.GONE);
        }
		if(UserStatus.isCurrentCommunityRestricted()) {
			followButton.setVisibility(View.GONE);
		} 
		privateMessageButton = (Button) view.findViewById(R.id.userProfilePrivateMessageButton);
		// Private messaging needs a private current account, a user that is not EXTERNAL_SYSTEM,
		// and an active user.
		boolean isPrivateMessageEnabled = CacheManager.getInstance().getCurrentAccount().isPrivate() &&
				(user.getUserType() != User.UserType.EXTERNAL_SYSTEM)
				&& (user.isActive());
		if(isPrivateMessageEnabled) {
			privateMessageButton.setVisibility(View.VISIBLE);
		} else {
			privateMessageButton.setVisibility(View.GONE);
		}
		// Hiding the container hides both buttons whatever their own visibility: on the viewer's
		// own profile, for non-USER accounts, for external contributor users, when the viewer is
		// an external contributor, or when the user is disabled.
		if (userId.equals(CacheManager.getInstance().getCurrentUser().getId()) || !isUserAccount() || User.Role.EXTERNAL_CONTRIBUTOR == user.getRole()) {
			buttonContainer.setVisibility(View.GONE);
		} 
		if(UserStatus.isExternalContributor() || user.isDisabled()) {
			buttonContainer.setVisibility(View.GONE);
		} 
		pager = (ViewPager) view.findViewById(R.id.userProfilePager);
		// Needs user resolved above, since the pages and their arguments depend on its id and
		// type.
		setupPager();
		TabLayout tabs = (TabLayout) view.findViewById(R.id.userProfilePagerHeader);
		tabs.setupWithViewPager(pager);
		if(!isUserAccount()) {
			tabs.setVisibility(View.GONE);
		}
		// Offline, the content is hidden and the no-connection view shown; retry calls
		// refreshContent, which restores them only when a connection exists.
		if (!NetworkUtils.isNetworkConnected()) {
			noConnectionView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.INVISIBLE);
		} 
		noConnectionView.setOnRetryButtonClickedListener(new NoNetworkConnectionView.NoConnectionRetryListener() {
			@Override
			public void onRetry() {
				refreshContent();
			}
		});
		privateMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog opens before either path and closes in startEmailChat's
				// early exits or in the NamedTally and GroupFilter handlers.
				setLoading(true);
				// One-to-one chat accounts load the user for a chat; other accounts resolve a
				// conversation by the user's email.
				if(CacheManager.getInstance().getCurrentAccount() != null && 
						CacheManager.getInstance().getCurrentAccount().isOneToOneChat()) {
					requestChatWithUser(user);
				} else {
					startEmailChat(user);
				}
			}
		});
		avatarFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the full image with a shared-element transition on the avatar frame, keyed
				// by the transition_string resource, passing the same user-id extra.
				Intent avatarIntent = new Intent(getActivity(), ProfileImageActivity.class);
				avatarIntent.putExtra("UI_PARAMS_SELECTED_USER_ID", userId);
				String transitionString = getActivity().getResources().getString(R.string.transition_string);
				ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), avatarFrame, transitionString);
				ActivityCompat.startActivity(getActivity(), avatarIntent, compat.toBundle());
			}
		});
		outOfOfficeLabel = (TextView) view.findViewById(R.id.outofOfficeLabel);
		showOutOfOffice(user);
		return view;
	}

	/**
	 * Only USER type counts; any other type loses the follow button, the tabs and the profile info
	 * page.
	 */
	private boolean isUserAccount() {
		return user.getUserType() == User.UserType.USER;
	}

	/**
	 * All pages share one Bundle carrying the user id. Example: a non-contributor viewer on their
	 * own USER profile, with the current account not an external contributor and the community
	 * unrestricted, gets posts, stream, info and photos, so four pages and an offscreen limit of
	 * 4.
	 */
	private void setupPager() {
		List<BaseProfileFragment> fragments = new ArrayList<BaseProfileFragment>();
		Bundle arguments = new Bundle();
		arguments.putString("UI_PARAMS_SELECTED_USER_ID", user.getId());
		if(!UserStatus.isExternalContributor()) {
			postsFragment = new ProfilePostsFragment();
			postsFragment.setArguments(arguments);
			fragments.add(postsFragment);
		}
		if(isSelfProfile()) {
			streamFragment = new UserProfileStreamFragment();
			streamFragment.setArguments(arguments);
			fragments.add(streamFragment);
		}
		if(isUserAccount()) {
			infoFragment = new ProfileInfoFragment();
			infoFragment.setArguments(arguments);
			fragments.add(infoFragment);
			if(!UserStatus.isExternalContributor()) {
				// The thanks page depends on the current account's isExternalContributor flag, a
				// separate check from the UserStatus test around it.
				if(CacheManager.getInstance().getCurrentAccount().isExternalContributor()) {
					thanksFragment = new UserProfileThanksFragment();
					thanksFragment.setArguments(arguments);
					fragments.add(thanksFragment);
				}
				photosFragment = new ProfilePhotosFragment();
				photosFragment.setArguments(arguments);
				fragments.add(photosFragment);
			}
			// External-contributor viewers get a photos page only on their own profile.
			if(UserStatus.isExternalContributor() && isSelfProfile()) {
				photosFragment = new ProfilePhotosFragment();
				photosFragment.setArguments(arguments);
				fragments.add(photosFragment);
			}
		}
		if(UserStatus.isCurrentCommunityRestricted()) {
			// Removing a page that was never created passes null, which matches nothing in the
			// list and changes nothing.
			fragments.remove(postsFragment);
			fragments.remove(streamFragment);
			fragments.remove(thanksFragment);
		}
		FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
		pagerAdapter = new UserTabsAdapter(supportFragmentManager, fragments);
		// The offscreen limit equals the page count so every page stays created, letting
		// refreshContent call into each one directly.
		pager.setOffscreenPageLimit(fragments.size());
		pager.setAdapter(pagerAdapter);
	}

	private void refreshContent() {
		// Does nothing while offline, leaving the no-connection view in place.
		if (NetworkUtils.isNetworkConnected()) {
			noConnectionView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			if(postsFragment != null) {
				postsFragment.fetchFirstPage();
			}
			if(isSelfProfile()) {
				streamFragment.reloadStream();
			}
			if(isUserAccount()) {
				if(photosFragment != null) {
					photosFragment.loadPhotos();
				}
				infoFragment.loadProfile();
				if(CacheManager.getInstance().getCurrentAccount().isExternalContributor() && thanksFragment != null) {
					thanksFragment.loadThanks();
				}
			}
		}
	}

	private boolean isSelfProfile() {
		// False when the user or its id is missing.
		if (user != null && user.getId() != null) {
			return user.getId().equals(CacheManager.getInstance().getCurrentUser().getId());
		}
		return false;
	}

	private void onUserChanged(Photo followResult) {
		// The Photo event carries a user id in text, and this local shadows the field; events for
		// other users are ignored.
		String userId = followResult.text;
		if(userId.equals(user.getId())) {
			// Re-read so the follow state reflects the refreshed cache entry; on the viewer's own
			// profile the button stays disabled.
			user = (User2) CacheManager.getInstance().getUsersById().get(userId);
			if(userId.equals(CacheManager.getInstance().getCurrentUser().getId())) {
				disableFollowButton();
			} else {
				updateFollowButton();
			}
		}
	}
	
	private void onUserUpdateFailed(Photo followResult) {
		String userId = followResult.text;
		// A failure event with no id is ignored; a matching one offers a retry.
		if(userId == null) return;
		if(userId.equals(user.getId())) {
			showRetryButton();
		} 
	}

	private void onFollowSucceeded() {
		updateFollowButton();
	}

	/**
	 * The button is redrawn from the current user state before the error dialog shows.
	 */
	private void onFollowFailed() {
		updateFollowButton();
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage(getString(R.string.error_following_user));
		dialog.setPositiveButton(getString(R.string.action_back), null);
		dialog.create().show();
	}

	private void onUnfollowSucceeded() {
		updateFollowButton();
	}

	private void onUnfollowFailed() {
		updateFollowButton();
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage(getString(R.string.error_unfollowing_user));
		dialog.setPositiveButton(getString(R.string.action_back), null);
		dialog.create().show();
	}
	
	private void updateFollowButton() {
		// getFollowable true gives a green Follow button and false an Unfollow button; the click
		// listener is replaced each time, so only one action is bound.
		if(user.getFollowable()) {
			followButton.setText(R.string.action_follow);
			followButton.setTextColor(Color.WHITE);
			followButton.setEnabled(true);
			followButton.setBackgroundResource(R.drawable.green_button_selector);
			followButton.setOnClickListener(null);
			followButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestFollow();
				}
			});
		} else {
			followButton.setText(R.string.action_unfollow);
			followButton.setEnabled(true);
			followButton.setTextColor(Color.BLACK);
			followButton.setBackgroundResource(R.drawable.normal_button_selector);
			followButton.setOnClickListener(null);
			followButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestUnfollow();
				}
			});
		}
	}

	private void showRetryButton() {
		followButton.setText(R.string.action_retry);
		followButton.setEnabled(true);
		followButton.setTextColor(Color.BLACK);
		followButton.setBackgroundResource(R.drawable.normal_button_selector);
		followButton.setOnClickListener(null);
		// Retry puts the button back in its disabled waiting state and asks SessionManager to
		// refresh the user; a later event handler re-enables it.
		followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				followButton.setText(R.string.working_waiting);
				followButton.setEnabled(false);
				followButton.setBackgroundResource(R.drawable.disabled_button_selector);
				SessionManager.getInstance().refreshUser(user);
			}
		});
	}

	/**
	 * Used while a follow or unfollow is pending, so the disabled button cannot be tapped into a
	 * second request.
	 */
	private void disableFollowButtonWorking() {
		followButton.setText(getString(R.string.working_waiting));
		followButton.setEnabled(false);
		followButton.setTextColor(Color.BLACK);
		followButton.setBackgroundResource(R.drawable.disabled_button_selector);
		followButton.setOnClickListener(null);
	}
	
	/**
	 * Same disabled look as the working state but with Follow text; used on the viewer's own
	 * profile.
	 */
	private void disableFollowButton() {
		followButton.setText(getString(R.string.action_follow));
		followButton.setEnabled(false);
		followButton.setTextColor(Color.BLACK);
		followButton.setBackgroundResource(R.drawable.disabled_button_selector);
		followButton.setOnClickListener(null);
	}
	
	private void requestFollow() {
		disableFollowButtonWorking();
		SessionManager.getInstance().followUser(user.getId());
	}
	
	private void requestUnfollow() {
		disableFollowButtonWorking();
		SessionManager.getInstance().unfollowUser(user.getId());
	}
	
	private void startEmailChat(User2 user) {
		// Every exit that sends no task closes the loading dialog itself, since no request was
		// made to produce a result.
		if(null == user || null == user.getParams()) {
			setLoading(false);
			return;
		}
		String email = null;
		List<BasicNameValuePair> userInfo = user.getParams();
		// The first param named email is used; without one, no conversation is resolved.
		for(BasicNameValuePair info : userInfo) {
			if(info.getName().equals("email")) {
				email = info.getValue();
				break;
			}
		}
		if(email != null) {
			ResolveConversationTask task = new ResolveConversationTask(email);
			NetworkRequestManager.getInstance().enqueue(task);
		} else {
			setLoading(false);
		}

	}

	/**
	 * The event's name is a conversation id: when present, the messenger opens; when null,
	 * conversation creation opens for this user. The activity finishes in both cases.
	 */
	public void onEventMainThread(NamedTally namedTally) {
		if(getActivity() == null || !isAdded()) return;
		setLoading(false);
		String conversationId = namedTally.name;
		if(conversationId != null) {
			openMessenger(conversationId);
		} else {
			openConversationCreation(user);
		}
		if (getActivity() != null && isAdded()) {
			getActivity().finish();
		}
	}

	private void openMessenger(String conversationId) {
		Intent messengerIntent = new Intent(getActivity(), MessengerActivity.class);
		messengerIntent.putExtra("UI_PARAMS_SELECTED_CONVERSATION_ID", conversationId);
		startActivity(messengerIntent);
	}

	private void openConversationCreation(User2 user) {
		Intent intent = new Intent(getActivity(), ConversationCreationActivity.class);
		intent.putExtra("UI_PARAMS_SELECTED_USER_ID", user.getId());
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		EventBus.getDefault().unregister(this);
	}


	/**
	 * Primary with JSON replaces the user with the parsed JSON and rebinds the avatar; primary
	 * without JSON does nothing; non-primary shows an error toast.
	 */
	public void onEventMainThread(UserAvatarItem item) {
		if (item.isPrimary()) {
			if (item.getUserJson() !=null) {
				user = (User2) UserParser.parseUser(item.getUserJson());
				AvatarBadgeBinder.bindUserAvatar(getActivity(), avatarFrame, user, 1);
			}
		} else {
			Toast.makeText(getActivity(), R.string.error_setting_profile_image, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the label is redrawn from the parsed user; the user field is not replaced. Every other
	 * case reports failure.
	 */
	public void onEventMainThread(UserIdItem item) {
		if (item.isPrimary()) {
			if (item.getUserJson() !=null) {
				User2 currentUser = (User2) UserParser.parseUser(item.getUserJson());
				showOutOfOffice(currentUser);
				Toast.makeText(getActivity(), getResources().getString(R.string.ooo_time_set_success), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.ooo_time_set_failed), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.ooo_time_set_failed), Toast.LENGTH_SHORT).show();
		}

	}

	private void setLoading(boolean loading) {
		// A repeated true call does nothing while a dialog exists; false always re-enables the
		// message button and dismisses any dialog.
		if(loading) {
			if(progressDialog == null) {
				if(privateMessageButton != null) {
					privateMessageButton.setEnabled(false);
				}
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(String.format(getResources().getString(R.string.starting_chat), user.getName()));
				progressDialog.show();
			}
		} else {
			if(privateMessageButton != null) {
				privateMessageButton.setEnabled(true);
			}
			if(progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	/**
	 * The label is shown only when the user is out of office with a non-empty back-in-office date. A parse
	 * failure leaves the label visible with its previous text.
	 */
	private void showOutOfOffice(User2 user2) {
		// TextUtils.isEmpty covers both null and an empty string.
		if(user2.isOutOfOffice() && !TextUtils.isEmpty(user2.getBackInOfficeOn())) {
			outOfOfficeLabel.setVisibility(View.VISIBLE);
			// the out-of-office date is a timestamp with a zone offset; it is shown as day and month
			DateFormat previousFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
			try {
				Date relevantDate = previousFormat.parse(user2.getBackInOfficeOn());
				// The output is the day number and full month name in the default locale, followed
				// by a trailing space.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM ");
				outOfOfficeLabel.setText(getActivity().getResources().getString(R.string.ooo_time_label) + " "+ simpleDateFormat.format(relevantDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			outOfOfficeLabel.setVisibility(View.GONE);
		}
	}
	
	private void requestChatWithUser(User user) {
		// Skipped when detached, before any task is enqueued.
		if(getActivity() == null || !isAdded()) return;
        LoadCurrentUserTask task = new LoadCurrentUserTask(user);
		NetworkRequestManager.getInstance().enqueue(task);
	}

	public void onEventMainThread(GroupFilter result) {
		if(getActivity() == null || !isAdded()) return;
		setLoading(false);
		// Kind -1 shows the label as an error toast; kind 1 opens the group chat, records the
		// group id parsed as a long as the dashboard selection, and finishes this activity; other
		// kinds only close the loading dialog.
		switch (result.kind) {
			case -1:
			Toast.makeText(getActivity(), result.label, Toast.LENGTH_LONG).show();
			break;
			case 1:
			Intent intent = new Intent(getActivity(), SocialChatGroupActivity.class);
			intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", result.message.getId());

			((SocialcastApplication)getActivity().getApplication()).getDashboardManager().setSelectionPosition(AppUtils.parseLongOrDefault(result.message.getId()));

			startActivity(intent);
			getActivity().finish();
			break;
			default:
			break;
		}
	}

	public void onEventMainThread(Photo followResult) {
		if(getActivity() == null || !isAdded()) return;
		if(followResult == null) { return; }
		// isActive marks success: a refreshed user updates the follow button, and a failure offers
		// a retry.
		if(followResult.isActive()) {
			onUserChanged(followResult);
		} else {
			onUserUpdateFailed(followResult);
		}
	}

	public void onEventMainThread(Menu2 followResult) {
		if(getActivity() == null || !isAdded()) return;
		if(followResult == null) { return; }
		// Menu2 carries the follow outcome; success and failure both redraw the button, and
		// failure adds a dialog.
		if(followResult.isActive()) {
			onFollowSucceeded();
		} else {
			onFollowFailed();
		}
	}

	public void onEventMainThread(Rank followResult) {
		if(getActivity() == null || !isAdded()) return;
		if(followResult == null) { return; }
		// Rank carries the unfollow outcome and is handled like the follow result.
		if(followResult.isActive()) {
			onUnfollowSucceeded();
		} else {
			onUnfollowFailed();
		}
	}

}
