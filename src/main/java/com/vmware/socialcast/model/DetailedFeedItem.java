/*
 * Extends the feed item contract with a subtitle, link, thumbnail Uri, user details and a list of
 * group-like items.
 */
package com.vmware.socialcast.model;

import android.net.Uri;

import java.util.List;

public interface DetailedFeedItem extends FeedItem {

    @Override
    String getTitle();

    String getSubtitle();

    String getLink();

    Uri getThumbnailUri();

    User getDetails();

    @Override
    List<Attachment> getSources();

    List<GroupLike> getItems();

}
