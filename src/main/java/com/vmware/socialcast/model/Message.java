/*
 * Contract for a parcelable message item that also acts as a GroupLike. It combines state flags
 * such as pinned, muted, archived, deleted and draft with setters for editable text, plus read
 * access to recipients, tags, mentions and timestamps.
 */
package com.vmware.socialcast.model;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface Message extends Parcelable, GroupLike {
    boolean isBookmarked();

    boolean isEdited();

    String getStatus();
    
    boolean isPinned();
    
    boolean isHidden2();
    
    boolean isBlocked();
    
    boolean isSilenced();

    boolean isStarred();

    boolean isPublic();

    void setSubject (String v);

    void setSticky (boolean v);

    boolean isSticky();

    void setPriority (int v);

    void setMuted (boolean v);

    boolean isMuted();

    /**
     * Redeclared from the GroupLike side, since Parcelable declares no getId.
     */
    @Override
    String getId();

    void setBody (String v);

    void setRead (boolean v);

    @Override
    String getName();

    void setSummary (String v);

    void setHighlighted (boolean v);

    String getPreview();

    void setCollapsed (boolean v);

    /**
     * Visibility and kind reuse the Group2 state and permission enums.
     */
    Group2.GroupState getVisibility();

    void setTitle (String v);

    void setFeatured (boolean v);

    Group2.GroupPermission getKind();

    void setSourceUrl (String v);

    void setLocked (boolean v);
    
    Avatar getExtras ();

    void setFavorite (boolean v);

    void setArchived (boolean v);

    boolean isArchived();

    void setDeleted (boolean v);

    boolean isDeleted();

    void setHidden (boolean v);
    
    String getTimestampText ();
    
    List<FeedItem> getRecipients();
    
    int getCount();
    
    List<String> getTags ();
    
    boolean isNotified();

    boolean isUnread();

    Date getCreatedAt();
    
    int getPosition ();
    
    String getAuthorName ();
    
    boolean isEditable();
    
    boolean isReply();
    
    boolean isDraft();
    
    boolean isPublished();
    
    public ArrayList<String> getMentions();
}
