/*
 * Search-list header with a caller-chosen id and a title; equality uses that id, so it must differ
 * from every user id in the same list.
 */
package com.vmware.socialcast.ui.group.list;

import com.ixlerio.R;

public class SuggestionHeaderItem extends AbstractSearchItem {
	private long id;
	private String title;

	public SuggestionHeaderItem(long id, String title) {
		super(R.layout.view_social_chat_suggestion_people_header);
		this.id = id;
		this.title = title;
	}

	@Override
	public long getItemId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
