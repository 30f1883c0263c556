/*
 * Routes taps on rendered link spans. An internal link is tried for a user id, a hashtag, a
 * message id, a secondary message id and a group id, in that order, and the first non-empty result
 * opens its activity through an explicit Intent built from the stored Context. Any other non-empty
 * link goes to Navigator as a Uri. handle returns true only when it started something, so false
 * tells the caller the node was left alone.
 */
package com.vmware.socialcast.ui.common.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.vmware.socialcast.htmlspanner.SpanNode;
import com.vmware.socialcast.htmlspanner.SpanRenderer;
import com.vmware.socialcast.htmlspanner.nodes.LinkNode;
import com.vmware.socialcast.services.Navigator;
import com.vmware.socialcast.ui.group.activities.GroupActivity;
import com.vmware.socialcast.ui.search.activities.HashtagSearchActivity;
import com.vmware.socialcast.ui.stream.activities.DetailActivity;
import com.vmware.socialcast.ui.user.activities.UserProfileActivity;
import com.vmware.socialcast.util.StringUtils;

public class SocialLinkClickHandler implements SpanRenderer {
	private Context context;

	public SocialLinkClickHandler(Context context) {
		this.context = context;
	}

	private Context getContext() {
		return context;
	}

	/**
	 * Each StringUtils extractor signals "no match" with an empty string, so the chain falls
	 * through to the next one. A node that is not a LinkNode, an internal link that matches none
	 * of the five, or an empty external link all end with false. The node value is cast to String,
	 * so a LinkNode must carry a String value.
	 */
	@Override
	public boolean handle(SpanNode linkDrawable) {
		boolean handled = false;
		if (linkDrawable instanceof LinkNode) {
			String link = (String) linkDrawable.getValue();
			if (StringUtils.isInternalLink(link)) {
				String userId = StringUtils.extractUserId(link);
				if (!"".equals(userId)) {
					openUserProfile(userId);
					handled = true;
					return handled;
				} else {
					String query = StringUtils.extractHashtag(link);
					if (!"".equals(query)) {
						openHashtagSearch(query);
						handled = true;
						return handled;
					} else {
						String messageId = StringUtils.extractMessageId(link);
						if (!"".equals(messageId)) {
							openMessageDetail(messageId);
							handled = true;
							return handled;
						} else {
							messageId = StringUtils.extractSecondaryMessageId(link);
							if (!"".equals(messageId)) {
								openMessageDetail(messageId);
								handled = true;
								return handled;
							} else {
								String groupId = StringUtils.extractGroupId(link);
								if (!"".equals(groupId)) {
									openGroup(groupId);
									handled = true;
									return handled;
								}
							}
						}
					}
				}
			} else if (!"".equals(link)) {
				// External links go through Navigator with the same Context, not through an Intent
				// built here.
				Navigator.getInstance().openLink(context, Uri.parse(link));
				handled = true;
				return handled;
			}
		}
		return handled;
	}

	private void openUserProfile(String profileId) {
		Intent intent = new Intent(getContext(), UserProfileActivity.class);
		intent.putExtra("UI_PARAMS_SELECTED_USER_ID", profileId);
		getContext().startActivity(intent);
	}

	/**
	 * Only this route sets FLAG_ACTIVITY_NEW_TASK, so the group screen starts in a new task while
	 * the other three use the launching context's default.
	 */
	private void openGroup(String groupId) {
		Intent groupIntent = new Intent(getContext(), GroupActivity.class);
		groupIntent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", groupId);
		groupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(groupIntent);
	}

	private void openHashtagSearch(String query) {
		Intent performSearchIntent = new Intent(getContext(),
				HashtagSearchActivity.class);
		performSearchIntent.putExtra("UI_PARAMS_QUERY", query);
		getContext().startActivity(performSearchIntent);
	}

	private void openMessageDetail(String messageId) {
		Intent messageDetailIntent = new Intent(getContext(),
				DetailActivity.class);
		messageDetailIntent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID",
				messageId);
		getContext().startActivity(messageDetailIntent);
	}

}
