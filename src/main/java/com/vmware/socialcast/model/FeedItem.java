/*
 * Declares the read accessors a feed entry offers: title, author, creation date, sources and
 * actor.
 */
package com.vmware.socialcast.model;

import java.util.Date;
import java.util.List;

public interface FeedItem {
    String getTitle();

    Participant getAuthor();

    Date getCreatedAt();

    List<Attachment> getSources();

    Actor getActor();
}
