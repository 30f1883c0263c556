/*
 * Renders a Message2 search result into a recycled row showing the owner avatar, owner name,
 * relative date and the subtitle with query matches highlighted. Highlighting is computed once per
 * list position: the match list goes into searchCache.results and the styled text into the
 * inherited cache.textCache, both keyed by the position string. When the subtitle has no match, a
 * results button is shown. That button and any link tap in the text open DetailActivity for the
 * message.
 */
package com.vmware.socialcast.ui.search.renderers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.succubus.util.DisplayUtils;
import com.vmware.socialcast.ui.common.text.ClickableSpanMovementMethod;
import com.vmware.socialcast.ui.search.adapters.SearchHighlighter;
import com.vmware.socialcast.ui.stream.activities.DetailActivity;
import com.vmware.socialcast.ui.stream.renderers.MessageRendererBase;
import com.vmware.socialcast.ui.user.UserAvatarView;
import com.vmware.socialcast.ui.user.UserLabelView;
import com.vmware.socialcast.ui.utils.RelativeDateFormatter;

import java.util.List;

public class SearchMessageRenderer extends MessageRendererBase {

	/**
	 * Each renderer instance has its own match cache, so cached ranges are not shared between
	 * renderers.
	 */
	protected SearchCache searchCache = new SearchCache();

	/**
	 * The holder is stored as the row's tag, so each recycled view looks up its child views only
	 * once.
	 */
	static class MessageViewHolder {
		public LinearLayout container;
		public TextView recipientView;
		public UserAvatarView avatarView;
		public UserLabelView labelView;
		public TextView messageView;
		public Button resultsButton;
	}

	@Override
	public View render(Object item, int position, View convertView) {
		final Message2 message = (Message2) item;
		MessageViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.renderer_search_message, null);
			holder = new MessageViewHolder();
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.searchMessagesContainer);
			holder.messageView = (TextView) convertView
					.findViewById(R.id.searchMessagesTextView);
			holder.avatarView = (UserAvatarView) convertView
					.findViewById(R.id.searchMessagesAvatarView);
			holder.labelView = (UserLabelView) convertView
					.findViewById(R.id.searchMessagesLabelView);
			// The label view is given the activity as its context; this is done once, when the row
			// is first inflated.
			holder.labelView.setActivityContext(activity);
			holder.recipientView = (TextView) convertView
					.findViewById(R.id.searchMessagesRecipientView);
			holder.resultsButton = (Button) convertView
					.findViewById(R.id.searchMessagesResultsButton);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		holder.avatarView.setUser(message.getOwner());
		holder.labelView.setText(message.getOwner().getName());
		String date = RelativeDateFormatter.formatRelativeDate(message
				.getCreatedAt());
		holder.recipientView.setText(date);

		List<SearchHighlighter.MatchRange> matches;
		CharSequence result;
		// The cache key is only the list position, for example position 7 gives "7". The query
		// from arguments is used only when the entry is missing and has to be computed.
		String key = Integer.toString(position);
		String query = arguments.getString("UI_PARAMS_QUERY");
		// A hit is detected through textCache alone, and the matches are then read from
		// searchCache.results. Both entries are written together in the miss branch below.
		if (cache.textCache.get(key) != null) {
			matches = searchCache.results.get(key);
			result = cache.textCache.get(key);
		} else {
			matches = SearchHighlighter.getHighlighterInstance().findMatches(
					message.getSubtitle(), query);
			searchCache.results.put(key, matches);
			result = SearchHighlighter.getHighlighterInstance().highlight(activity,
					message.getSubtitle(), query, matches);
			cache.textCache.put(key, result);
		}

		// Any match hides the results button and uses the simple selector. No match shows the
		// button and the stream background, so the message can still be opened.
		if (matches.size() > 0) {
			holder.resultsButton.setVisibility(View.GONE);
			holder.container
					.setBackgroundResource(R.drawable.search_message_simple_selector);
		} else {
			holder.resultsButton.setVisibility(View.VISIBLE);
			holder.container
					.setBackgroundResource(R.drawable.stream_message_background_selector);
		}
		// The listener is replaced on every render because a recycled view now shows a different
		// message.
		holder.resultsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				openDetail(message);
			}
		});

		// Set the background padding
		holder.container.setPadding(
				(int) DisplayUtils.dpToPx(activity, 5),
				(int) DisplayUtils.dpToPx(activity, 3),
				(int) DisplayUtils.dpToPx(activity, 5),
				(int) DisplayUtils.dpToPx(activity, 3)
		);

		holder.messageView.setText(result);

		// A new movement method is created per render and bound to this message, so a link tap
		// opens this row's message rather than one left over from an earlier binding.
		ClickableSpanMovementMethod movementMethod = new ClickableSpanMovementMethod();
		movementMethod.setModel(message);
		movementMethod.setClickListener(new ClickableSpanMovementMethod.OnLinkClickListener() {
			@Override
			public void onLinkClick() {
				openDetail(message);
			}
		});

		holder.messageView.setMovementMethod(movementMethod);

		return convertView;
	}

	/**
	 * The message title is passed under the selected-message-id extra, so DetailActivity receives
	 * the title as the identifier.
	 */
	private void openDetail(Message2 message) {
		Intent intent = new Intent(activity, DetailActivity.class);
		intent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID",
				message.getTitle());
		activity.startActivity(intent);
	}

	/**
	 * LruCache counts each entry as size 1 unless sizeOf is overridden. This limit of 1024*1024*2
	 * = 2097152 therefore caps the number of cached positions, not bytes.
	 */
	protected static class SearchCache {
		public LruCache<String, List<SearchHighlighter.MatchRange>> results = new LruCache<String, List<SearchHighlighter.MatchRange>>(
				1024 * 1024 * 2);

	}
}
