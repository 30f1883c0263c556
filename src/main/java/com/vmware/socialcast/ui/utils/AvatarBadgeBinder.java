/*
 * Binds avatar and group thumbnail images into a FrameLayout that holds an image view plus badge
 * and edit-icon views, looking each child up by id on every call. Each bind first hides the
 * badges, then loads an image with Glide or sets a placeholder drawable. It then picks at most one
 * visible badge and a border on the CircularImageView from the user's or message's state. The
 * avatar URI helpers pick the largest square size present. bindGroupThumbnailWithEdit sets the
 * edit icon and then delegates to bindGroupThumbnail. The same views may be bound again, and not
 * every branch resets the border.
 */
package com.vmware.socialcast.ui.utils;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.model.Avatar;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.services.Navigator;
import com.vmware.socialcast.succubus.util.DisplayUtils;
import com.vmware.socialcast.ui.common.widgets.CircularImageView;
import com.vmware.socialcast.ui.group.util.GroupPermissions;

/**
 * Populates a FrameLayout that contains a CircularImageView and an overlay
 * badge corresponding to user attributes (admin, external contrib, etc).
 */
public class AvatarBadgeBinder {

	/**
	 * Binds at size 2, the size used when the caller gives none.
	 */
	public static void bindUserAvatar(Context context, FrameLayout parentView,
			User user) {
		bindUserAvatar(context, parentView, user, 2);
	}

	/**
	 * avatarSize is compared only with 1, 2 and 3. Out of office needs 2 or 3, the
	 * external-contributor marker needs 1 or 2, margins change only at 3, and the edit icon shows
	 * only at 1. parentView must contain all four child ids, or the later setVisibility calls
	 * throw a NullPointerException.
	 */
	public static void bindUserAvatar(Context context, FrameLayout parentView,
			User user, int avatarSize) {
		ImageView icon = (ImageView) parentView.findViewById(R.id.user_avatar);
		View externalContributorBadge = parentView
				.findViewById(R.id.external_user_bagde);
		ImageView overlayBadge = (ImageView) parentView
				.findViewById(R.id.other_bagdes);
		ImageView editImageIcon = (ImageView) parentView
				.findViewById(R.id.edit_image_icon);

		// Hide both badges up front so a view bound earlier does not keep a stale badge. If user
		// is null they stay hidden, and the image and edit icon are left untouched.
		externalContributorBadge.setVisibility(View.GONE);
		overlayBadge.setVisibility(View.GONE);
		// Only size 3 rewrites the icon margins (0 bottom and left, 3dp right, 7dp top) on its
		// existing MarginLayoutParams. Other sizes leave whatever margins the view already has,
		// including ones set by an earlier size-3 bind.
		if (3 == avatarSize) {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) icon
					.getLayoutParams();
			layoutParams.bottomMargin = 0;
			layoutParams.leftMargin = 0;
			layoutParams.rightMargin = (int) DisplayUtils.dpToPx(context, 3.0F);
			layoutParams.topMargin = (int) DisplayUtils.dpToPx(context, 7.0F);
			icon.setLayoutParams(layoutParams);
		}

		if (user != null) {
			// A user with no profile gets the default placeholder without any URI lookup.
			if (user.getProfile() == null) {
				icon.setImageResource(R.drawable.chat_profilepicplaceholder_default);
			} else {
				// getAvatarUri returns the largest square image present, or null when there is
				// none. In that case the placeholder is set directly instead of going through
				// Glide.
				Uri uri = getAvatarUri(user.getProfile());
				if (uri != null) {
					Glide.with(context).load(uri.toString())
							.a(R.drawable.chat_profilepicplaceholder_default)
							.d().into(icon);
				} else {
					icon.setImageResource(R.drawable.chat_profilepicplaceholder_default);
				}
			}

			
			// Branch order decides the single badge: terminated, then out of office (sizes 2 and 3 only), then
			// inactive, then external contributor. Only the last branch resets the border, so
			// the first three keep any border set by an earlier bind.
			if (user.isTerminated()) {
				externalContributorBadge.setVisibility(View.INVISIBLE);
				overlayBadge.setVisibility(View.VISIBLE);
				overlayBadge.setImageResource(R.drawable.overlay_alumni);
			} else if ((user.isOutOfOffice())
					&& ((2 == avatarSize) || (3 == avatarSize))) {
				externalContributorBadge.setVisibility(View.INVISIBLE);
				overlayBadge.setVisibility(View.VISIBLE);
				overlayBadge.setImageResource(R.drawable.clock_icon);
			} else if (!user.isActive()) {
				externalContributorBadge.setVisibility(View.INVISIBLE);
				overlayBadge.setVisibility(View.VISIBLE);
				overlayBadge.setImageResource(R.drawable.overlay_inactive);
			} else if (User.Role.EXTERNAL_CONTRIBUTOR == user.getRole()) {
				// At size 1 an external contributor is marked either by a coloured border, when
				// social chat is active, or by the overlay showing the contributor drawable.
				if (1 == avatarSize) {
					if (UserStatus.isSocialChatActive()) {
						((CircularImageView) icon)
								.setBorderColor(SocialcastApplication.getAppContext()
										.getResources()
										.getColor(R.color.external_contributor_color));
						((CircularImageView) icon)
								.setBorderWidth(SocialcastApplication.getAppContext()
										.getResources()
										.getDimension(
												R.dimen.circular_image_border));
						externalContributorBadge.setVisibility(View.GONE);
						overlayBadge.setVisibility(View.GONE);
					} else {
						externalContributorBadge
								.setVisibility(View.INVISIBLE);
						overlayBadge
								.setImageResource(R.drawable.leftnav_ecprofile_default);
						overlayBadge.setVisibility(View.VISIBLE);
					}
				}
				// At size 2 the marker is either the border or the separate
				// externalContributorBadge, and the overlay is made INVISIBLE either way. At size
				// 3 neither block runs, so both badges stay GONE from the reset above and the
				// border is left as it was.
				if (2 == avatarSize) {
					if (UserStatus.isSocialChatActive()) {
						((CircularImageView) icon)
								.setBorderColor(SocialcastApplication.getAppContext()
										.getResources()
										.getColor(R.color.external_contributor_color));
						((CircularImageView) icon)
								.setBorderWidth(SocialcastApplication.getAppContext()
										.getResources()
										.getDimension(
												R.dimen.circular_image_border));
						externalContributorBadge.setVisibility(View.GONE);
					} else {
						externalContributorBadge.setVisibility(View.VISIBLE);
					}
					overlayBadge.setVisibility(View.INVISIBLE);
				}
			} else {
				((CircularImageView) icon).setBorderColor(SocialcastApplication.getAppContext()
						.getResources().getColor(R.color.white));
				((CircularImageView) icon).setBorderWidth(SocialcastApplication.getAppContext()
						.getResources()
						.getDimension(R.dimen.circular_image_no_border));
				// The border reset above is the only place a user avatar's border returns to white
				// with the no-border width. Both badges become INVISIBLE, which, unlike GONE,
				// still reserves their layout space.
				overlayBadge.setVisibility(View.INVISIBLE);
				externalContributorBadge.setVisibility(View.INVISIBLE);
			}

			// The current-user check runs only at size 1 because of short-circuiting.
			if (1 == avatarSize
					&& GroupPermissions.isCurrentUser(user)) {
				editImageIcon.setVisibility(View.VISIBLE);
			} else {
				editImageIcon.setVisibility(View.GONE);
			}

		}

	}
	
	/**
	 * Tries the square sizes from 140 down to 16 and returns the first non-null one, so a 70 URI
	 * is used only when 140 is absent. Returns null when all five are null. avatar must not be
	 * null.
	 */
	public static Uri getAvatarUri(Avatar avatar) {
		Uri uri = null;
		if (0 == 0) {
			uri = avatar.getSquare140();
		}
		if (uri == null) {
			uri = avatar.getSquare70();
		}
		if (uri == null) {
			uri = avatar.getSquare45();
		}
		if (uri == null) {
			uri = avatar.getSquare30();
		}
		if (uri == null) {
			uri = avatar.getSquare16();
		}
		return uri;
	}

	/**
	 * Prefers the original image and falls back to the largest square from getAvatarUri, so the
	 * result is null only when the original and every square are null.
	 */
	public static Uri getPrimaryAvatarUri(Avatar avatar) {
		Uri uri = avatar.getOriginal();

		if (uri == null) {
			uri = getAvatarUri(avatar);
		}

		return uri;
	}

	/**
	 * Opens the profile screen for userId through the shared Navigator instance.
	 */
	public static void dispatchServiceAction(Context context, String userId) {
		Navigator.getInstance().openUserProfile(context, userId);
	}

	public static void bindGroupThumbnail(Context context,
			FrameLayout parentView, Message message) {
		// load group thumbnail
		ImageView imageView = (ImageView) parentView
				.findViewById(R.id.group_thumbnail);
		ImageView typeBadge = (ImageView) parentView
				.findViewById(R.id.group_type_bagde);
		ImageView groupArchiveBadge = (ImageView) parentView
				.findViewById(R.id.group_type_bagde_archived);

		// Both badges are hidden before the null check, so a null message leaves them hidden and
		// the thumbnail image unchanged.
		typeBadge.setVisibility(View.GONE);
		groupArchiveBadge.setVisibility(View.GONE);

		if (message == null) {
			return;
		}

		// Missing extras or a system-default image use the group placeholder. Otherwise the
		// largest square URI present is loaded, in the same 140-to-16 order as getAvatarUri, with
		// the placeholder as the final case.
		if (message.getExtras() == null || message.getExtras().isSystemDefault()) {
			imageView.setImageResource(R.drawable.avatar_group);
		} else if (message.getExtras().getSquare140() != null) {
			Glide.with(context).load(message.getExtras().getSquare140().toString())
					.a(R.drawable.avatar_group).into(imageView);
		} else if (message.getExtras().getSquare70() != null) {
			Glide.with(context).load(message.getExtras().getSquare70().toString())
					.a(R.drawable.avatar_group).into(imageView);
		} else if (message.getExtras().getSquare45() != null) {
			Glide.with(context).load(message.getExtras().getSquare45().toString())
					.a(R.drawable.avatar_group).into(imageView);
		} else if (message.getExtras().getSquare30() != null) {
			Glide.with(context).load(message.getExtras().getSquare30().toString())
					.a(R.drawable.avatar_group).into(imageView);
		} else if (message.getExtras().getSquare16() != null) {
			Glide.with(context).load(message.getExtras().getSquare16().toString())
					.a(R.drawable.avatar_group).into(imageView);
		} else {
			imageView.setImageResource(R.drawable.avatar_group);
		}

		// For external-contributor groups the border is coloured only while social chat is active;
		// otherwise it keeps whatever an earlier bind left. Every other kind is reset to white
		// with the no-border dimension. Both casts need the image view to be a CircularImageView.
		if (Group2.GroupPermission.EXTERNAL_CONTRIBUTOR
				.equals(message.getKind())) {
			if (UserStatus.isSocialChatActive()) {
				typeBadge.setVisibility(View.GONE);
				((CircularImageView) imageView).setBorderColor(SocialcastApplication
						.getAppContext().getResources()
						.getColor(R.color.external_contributor_color));
				((CircularImageView) imageView).setBorderWidth(SocialcastApplication
						.getAppContext().getResources()
						.getDimension(R.dimen.circular_image_border));
			}
		} else {
			((CircularImageView) imageView).setBorderColor(SocialcastApplication.getAppContext()
					.getResources().getColor(R.color.white));
			((CircularImageView) imageView).setBorderWidth(SocialcastApplication.getAppContext()
					.getResources().getDimension(R.dimen.circular_image_no_border));
		}

		// The archive badge is the only badge this method can make visible; typeBadge is only ever
		// hidden.
		if (GroupPermissions.isArchived(message)) {
			groupArchiveBadge.setVisibility(View.VISIBLE);
		} else {
			groupArchiveBadge.setVisibility(View.GONE);
		}
	}

	public static void bindGroupThumbnailWithEdit(Context context,
			FrameLayout parentView, Message message, boolean cameraEnabled) {
		ImageView editImageButton = (ImageView) parentView
				.findViewById(R.id.edit_image_icon);
		// Returns before binding anything, including the thumbnail, when the layout has no edit
		// button or the message is null.
		if (editImageButton == null || message == null) {
			return;
		}
		boolean isSticky = message.isPinned();
		// The edit button shows only for a pinned message when the caller also allows the camera.
		if (isSticky && cameraEnabled) {
			editImageButton.setVisibility(View.VISIBLE);
		} else {
			editImageButton.setVisibility(View.GONE);
		}
		bindGroupThumbnail(context, parentView, message);
	}
}
