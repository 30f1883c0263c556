/*
 * Turns text into clickable text by scanning it with regular expressions for emails, web URLs,
 * @mentions and #hashtags. Each hit is wrapped in a LinkInfo, or in a ModelLinkInfo that also
 * carries the matched group, and its range is covered with a LinkSpan. Each public method collects
 * the kinds it handles into one list, in the order emails, URLs, mentions, hashtags, and then
 * spans each entry. Positions are re-found with indexOfOccurrence instead of keeping the matcher's
 * offsets, except in linkifyMentions, which spans every occurrence by substring search. A mention
 * becomes a link only when it names a group in the supplied list. One shared instance is created
 * lazily by getInstance.
 */
package com.vmware.socialcast.ui.common.text;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.widget.TextView;

import com.vmware.socialcast.model.GroupLike;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.util.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpannableLinkifier {
	private static SpannableLinkifier instance = null;

	/**
	 * Created on the first call; the same instance is returned afterwards.
	 */
	public static SpannableLinkifier getInstance() {
		if (instance == null) {
			instance = new SpannableLinkifier();
		}
		return instance;
	}

	protected String mentionPrefix = "ixlerio://mentions/";

	protected String topicPrefix = "https://staging.example/topics/";

	protected Pattern mentionPattern = Pattern.compile("(^|\\s)@([\\w-_]+)");

	/**
	 * Same shape as the mention pattern, so "a#b" is not a hashtag, and the match keeps its
	 * leading whitespace until it is trimmed.
	 */
	protected Pattern hashtagPattern = Pattern.compile("(^|\\s)#([\\w-_]+)");

	public CharSequence linkifyAll(Context context, TextView view,
			List<GroupLike> localGroups) {
		String text = view.getText().toString();

		List<LinkInfo> list = new ArrayList<LinkInfo>();

		Matcher emailMatcher = Patterns.EMAIL_ADDRESS.matcher(text);
		while (emailMatcher.find()) {
			String matched = emailMatcher.group();
			LinkInfo info = new LinkInfo(matched, LinkType.EMAIL);
			list.add(info);
		}

		Matcher urlMatcher = Patterns.WEB_URL.matcher(text);
		while (urlMatcher.find()) {
			String matchedText = urlMatcher.group();
			LinkInfo info = new LinkInfo(matchedText, LinkType.URL);
			list.add(info);
		}

		Matcher mentionMatcher = mentionPattern.matcher(text);
		// Example: in "hi @Team" the match is " @Team". trim gives "@Team", substring(1) gives
		// "Team", and lowercasing gives "team", which is compared with each lowercased group name.
		// A mention with no matching group, or a null localGroups, gets no span.
		while (mentionMatcher.find()) {
			String mention = mentionMatcher.group();
			mention = mention.trim();
			String groupName = mention.substring(1);
			groupName = groupName.toLowerCase();
			GroupLike like = null;
			if (localGroups != null) {
				for (GroupLike groupLike : localGroups) {
					String name = groupLike.getGroupName();
					name = name.toLowerCase();
					if (name.equals(groupName)) {
						like = groupLike;
						break;
					}
				}
			}

			if (like != null) {
				ModelLinkInfo info = new ModelLinkInfo(mention,
						LinkType.MENTION, like);
				list.add(info);
			}
		}

		Matcher hashtagMatcher = hashtagPattern.matcher(text);
		while (hashtagMatcher.find()) {
			String hashtag = hashtagMatcher.group();
			hashtag = hashtag.trim();
			LinkInfo info = new LinkInfo(hashtag, LinkType.HASHTAG);
			list.add(info);
		}

		// Spans go on a fresh SpannableString of the plain text, so any styling the TextView's
		// text carried is not copied.
		SpannableString spannableString = new SpannableString(text);
		for (int i = 0; i < list.size(); i++) {
			LinkInfo info = list.get(i);
			String linkText = info.getText();
			LinkSpan linkSpan = new LinkSpan(context, info);
			int start = indexOfOccurrence(text, list, i);
			int end = start + linkText.length();
			spannableString.setSpan(linkSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spannableString;
	}

	/**
	 * Prefixes the view's text with a header made of the title and, when it is non-empty, the
	 * summary. The title becomes one link to url, the summary is only colored, and links from the
	 * original text are placed after the header. A null title is treated as empty.
	 */
	public CharSequence linkifyWithHeader(Context context, TextView view,
			String title, String url, String summary,
			List<GroupLike> localGroups) {

		String originalText = view.getText().toString();
		if (title == null) {
			title = "";
		}
		String text = null;
		// adjustBy is where originalText starts inside text. With title "Ab" and summary "xyz" the
		// text is "Ab\nxyz\n\n" followed by the original, so adjustBy is 2 + 3 + 3 = 8. With only
		// the title it is 2 + 2 = 4.
		int adjustBy = 0;
		if (summary != null && summary.length() > 0) {
			text = title + "\n" + summary + "\n\n" + originalText;
			adjustBy = title.length() + summary.length() + 3;
		} else if (title != null && title.length() > 0) {
			if (originalText.isEmpty()) {
				text = title;
				adjustBy = title.length();
			} else {
				text = title + "\n\n" + originalText;
				adjustBy = title.length() + 2;
			}
		} else {
			text = originalText;
		}
		List<LinkInfo> list = new ArrayList<LinkInfo>();

		// Matching runs on originalText, not on text, so nothing in the title or summary becomes a
		// link, and every position found must be shifted by adjustBy.
		Matcher emailMatcher = Patterns.EMAIL_ADDRESS.matcher(originalText);
		while (emailMatcher.find()) {
			String matched = emailMatcher.group();
			LinkInfo info = new LinkInfo(matched, LinkType.EMAIL);
			list.add(info);
		}

		Matcher urlMatcher = Patterns.WEB_URL.matcher(originalText);
		while (urlMatcher.find()) {
			String matchedText = urlMatcher.group();
			LinkInfo info = new LinkInfo(matchedText, LinkType.URL);
			list.add(info);
		}

		Matcher mentionMatcher = mentionPattern.matcher(originalText);
		while (mentionMatcher.find()) {
			String mention = mentionMatcher.group();
			mention = mention.trim();
			String groupName = mention.substring(1);
			GroupLike like = null;
			if (localGroups != null) {
				for (GroupLike groupLike : localGroups) {
					String name = groupLike.getGroupName();
					if (name.toLowerCase().equals(groupName.toLowerCase())) {
						like = groupLike;
						break;
					}
				}
			}
			if (like != null) {
				ModelLinkInfo info = new ModelLinkInfo(mention,
						LinkType.MENTION, like);
				list.add(info);
			}

		}

		Matcher hashtagMatcher = hashtagPattern.matcher(originalText);
		while (hashtagMatcher.find()) {
			String hashtag = hashtagMatcher.group();
			hashtag = hashtag.trim();
			LinkInfo info = new LinkInfo(hashtag, LinkType.HASHTAG);
			list.add(info);
		}

		SpannableString spannableString = new SpannableString(text);

		// The whole title, from 0 to title.length(), links to url; with an empty title the span
		// covers no characters.
		int start = 0;
		int end = title.length();
		LinkInfo linkInfo = new LinkInfo(url, LinkType.URL);
		LinkSpan linkSpan = new LinkSpan(context, linkInfo);
		spannableString.setSpan(linkSpan, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (summary != null && summary.length() > 0) {
			// The summary begins after the title's single newline, so it starts at title.length()
			// + 1, and it is colored with the theme's summary color rather than linked.
			int summaryStart = end + 1;
			int summaryEnd = summaryStart + summary.length();
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(
					ThemeColors.getSummaryTextColor());
			spannableString.setSpan(colorSpan, summaryStart, summaryEnd,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// spans for the links found in the original text, shifted past the header
		if (!originalText.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				LinkInfo info = list.get(i);
				String linkText = info.getText();

				start = indexOfOccurrence(originalText, list, i) + adjustBy;
				end = start + linkText.length();

				linkSpan = new LinkSpan(context, info);
				spannableString.setSpan(linkSpan, start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return spannableString;
	}

	/**
	 * Same as linkifyAll limited to emails and web URLs, so no group list is needed.
	 */
	public CharSequence linkifyEmailsAndUrls(Context context, TextView view) {
		String text = view.getText().toString();

		List<LinkInfo> list = new ArrayList<LinkInfo>();

		Matcher emailMatcher = Patterns.EMAIL_ADDRESS.matcher(text);
		while (emailMatcher.find()) {
			String matched = emailMatcher.group();
			LinkInfo info = new LinkInfo(matched, LinkType.EMAIL);
			list.add(info);
		}

		Matcher urlMatcher = Patterns.WEB_URL.matcher(text);
		while (urlMatcher.find()) {
			String matchedText = urlMatcher.group();
			LinkInfo info = new LinkInfo(matchedText, LinkType.URL);
			list.add(info);
		}

		SpannableString spannableString = new SpannableString(text);
		for (int i = 0; i < list.size(); i++) {
			LinkInfo info = list.get(i);
			String linkText = info.getText();
			LinkSpan linkSpan = new LinkSpan(context, info);
			int start = indexOfOccurrence(text, list, i);
			int end = start + linkText.length();
			spannableString.setSpan(linkSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spannableString;
	}

	/**
	 * Adds spans to the caller's builder in place and returns that same object, so spans already
	 * in ssb stay. Positions are found in its plain string, which has the same indices.
	 */
	public Spannable linkifyEmails(Context context, SpannableStringBuilder ssb) {
		String text = ssb.toString();

		List<LinkInfo> list = new ArrayList<LinkInfo>();

		Matcher emailMatcher = Patterns.EMAIL_ADDRESS.matcher(text);
		while (emailMatcher.find()) {
			String matched = emailMatcher.group();
			LinkInfo info = new LinkInfo(matched, LinkType.EMAIL);
			list.add(info);
		}

		for (int i = 0; i < list.size(); i++) {
			LinkInfo info = list.get(i);
			String linkText = info.getText();
			LinkSpan linkSpan = new LinkSpan(context, info);
			int start = indexOfOccurrence(text, list, i);
			int end = start + linkText.length();
			ssb.setSpan(linkSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ssb;
	}

	/**
	 * Adds email, mention and hashtag spans to ssb in place; URLs are not searched here.
	 */
	public SpannableStringBuilder linkifyMentions(Context context,
			SpannableStringBuilder ssb, List<GroupLike> localGroups,
			boolean hasUnreadMentions) {
		String text = ssb.toString();

		List<LinkInfo> list = new ArrayList<LinkInfo>();

		Matcher emailMatcher = Patterns.EMAIL_ADDRESS.matcher(text);
		while (emailMatcher.find()) {
			String matched = emailMatcher.group();
			LinkInfo info = new LinkInfo(matched, LinkType.EMAIL);
			list.add(info);
		}

		Matcher mentionMatcher = mentionPattern.matcher(text);
		while (mentionMatcher.find()) {
			String mention = mentionMatcher.group();
			if (TextUtils.isEmpty(mention)) {
				continue;
			}

			// Removing all whitespace has the same effect as trim here, because the match's only
			// whitespace is the single leading character.
			mention = mention.replaceAll("\\s", "");
			String groupName = mention.substring(1);
			GroupLike like = null;
			if (localGroups != null) {
				for (GroupLike groupLike : localGroups) {
					String value = groupLike.getGroupName();
					if (value.equalsIgnoreCase(groupName)) {
						like = groupLike;
						break;
					}
				}
			}
			if (like != null) {
				// A matched group whose id differs from the current user's id, or any mention when
				// no user is cached, is a plain MENTION. One whose id equals the current user's id
				// is UNREAD_MENTION or READ_MENTION, depending on hasUnreadMentions.
				if (CacheManager.getInstance().getCurrentUser() == null
						|| !like.getId().equals(
								CacheManager.getInstance().getCurrentUser().getId())) {
					ModelLinkInfo info = new ModelLinkInfo(mention,
							LinkType.MENTION, like);
					list.add(info);
				} else {
					if (hasUnreadMentions) {
						ModelLinkInfo info = new ModelLinkInfo(mention,
								LinkType.UNREAD_MENTION, like);
						list.add(info);
					} else {
						ModelLinkInfo info = new ModelLinkInfo(mention,
								LinkType.READ_MENTION, like);
						list.add(info);
					}
				}
			}

		}

		Matcher hashtagMatcher = hashtagPattern.matcher(text);
		while (hashtagMatcher.find()) {
			String symbol = hashtagMatcher.group();
			symbol = symbol.trim();
			LinkInfo info = new LinkInfo(symbol, LinkType.HASHTAG);
			list.add(info);
		}

		int textLength = text.length();
		if (textLength > 0) {
			for (int i = 0; i < list.size(); i++) {
				LinkInfo info = list.get(i);
				String linkText = info.getText();
				int index = 0;
				// Unlike the other methods, this loop spans every place the link text occurs,
				// resuming after each hit. Example: for text "#a x #a" and entry "#a" it spans 0-2
				// and 5-7. The list already holds one entry per match, so those ranges get one
				// LinkSpan per entry. Substring search also hits the same characters inside a
				// longer word, such as "#a" within "#ab".
				while (index >= 0 && index < textLength) {
					index = text.indexOf(linkText, index);
					int lastIndex = index + linkText.length();
					if (index < 0 || lastIndex > textLength) {
						break;
					}
					LinkSpan span = new LinkSpan(context,
							info);
					ssb.setSpan(span, index, lastIndex,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					index = lastIndex;
				}
			}
		}

		return ssb;
	}

	/**
	 * Works like linkifyAll, except that mentions of the current user carry read state.
	 */
	public CharSequence linkifyAllWithReadState(Context context,
			TextView view, List<GroupLike> localGroups,
			boolean hasUnreadMentions) {
		String text = view.getText().toString();

		List<LinkInfo> list = new ArrayList<LinkInfo>();

		Matcher emailMatcher = Patterns.EMAIL_ADDRESS.matcher(text);
		while (emailMatcher.find()) {
			String matched = emailMatcher.group();
			LinkInfo info = new LinkInfo(matched, LinkType.EMAIL);
			list.add(info);
		}

		Matcher urlMatcher = Patterns.WEB_URL.matcher(text);
		while (urlMatcher.find()) {
			String matchedText = urlMatcher.group();
			LinkInfo info = new LinkInfo(matchedText, LinkType.URL);
			list.add(info);
		}

		Matcher mentionMatcher = mentionPattern.matcher(text);
		while (mentionMatcher.find()) {
			String mention = mentionMatcher.group();
			mention = mention.trim();
			String groupName = mention.substring(1);
			groupName = groupName.toLowerCase();
			GroupLike like = null;
			if (localGroups != null) {
				for (GroupLike groupLike : localGroups) {
					String name = groupLike.getGroupName();
					name = name.toLowerCase();
					if (name.equals(groupName)) {
						like = groupLike;
						break;
					}
				}
			}
			if (like != null) {
				if (CacheManager.getInstance().getCurrentUser() == null
						|| !like.getId().equals(
						CacheManager.getInstance().getCurrentUser().getId())) {
					ModelLinkInfo info = new ModelLinkInfo(mention,
							LinkType.MENTION, like);
					list.add(info);
				} else {
					if (hasUnreadMentions) {
						ModelLinkInfo info = new ModelLinkInfo(mention,
								LinkType.UNREAD_MENTION, like);
						list.add(info);
					} else {
						ModelLinkInfo info = new ModelLinkInfo(mention,
								LinkType.READ_MENTION, like);
						list.add(info);
					}
				}
			}
		}

		Matcher hashtagMatcher = hashtagPattern.matcher(text);
		while (hashtagMatcher.find()) {
			String hashtag = hashtagMatcher.group();
			hashtag = hashtag.trim();
			LinkInfo info = new LinkInfo(hashtag, LinkType.HASHTAG);
			list.add(info);
		}

		SpannableString spannableString = new SpannableString(text);
		for (int i = 0; i < list.size(); i++) {
			LinkInfo info = list.get(i);
			String linkText = info.getText();
			LinkSpan linkSpan = new LinkSpan(context,
					info);
			int start = indexOfOccurrence(text, list, i);
			int end = start + linkText.length();
			spannableString.setSpan(linkSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spannableString;
	}

	/**
	 * Where the i-th link of the list stands in text: each earlier link with the same text takes
	 * an earlier occurrence, so a repeated link is spanned at every place it appears. -1 when the
	 * text does not hold it.
	 */
	private static int indexOfOccurrence(String text, List<LinkInfo> list, int i) {
		String linkText = list.get(i).getText();
		int start = -1;
		// Example: text "#x and #x" with two "#x" entries. For i = 0 the search from 0 gives 0.
		// For i = 1 the first pass gives 0 and the second searches from 1, giving 7. Entries with
		// other texts are skipped, so they do not move the count.
		for (int j = 0; j <= i; j++) {
			if (list.get(j).getText().equals(linkText)) {
				start = text.indexOf(linkText, start + 1);
			}
		}
		return start;
	}
}
