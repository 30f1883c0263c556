/*
 * Describes a content stream as a FeedItem: its messages, owner, subscribers, likers, attachments
 * and display text, with a writable sort order. Several overrides redeclare methods inherited from
 * FeedItem.
 */
package com.vmware.socialcast.model;

import android.net.Uri;

import java.util.Date;
import java.util.List;

public interface Stream extends HasStream, FeedItem
{
    int getCount();

    List<Message> getMessages();

    Uri getImageUri();

    @Override
    String getTitle();

    void setSortOrder(int v);

    String getSubtitle();

    String getName();

    Boolean getFeatured();

    @Override
    Date getCreatedAt();

    User getOwner();

    @Override
    List<Attachment> getSources();

    List<GroupLike> getSubscribers();

    List<Liker> getLikers();

    int getSortOrder();

    String getSlug();

    String getTitle2();

    String getIconUrl();

    boolean isPrivate();

    boolean isCommentable();

}
