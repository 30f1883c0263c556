/*
 * Mutable holder for one group's detail data. Only id and title are set by the constructor, and id
 * is final. Every list, map and membership field starts null and position starts at 0 until
 * callers assign them.
 */
package com.vmware.socialcast.ui.group.groupresults;

import com.vmware.socialcast.model.ChatMessage;
import com.vmware.socialcast.model.Liker;
import com.vmware.socialcast.model.Membership;
import com.vmware.socialcast.ui.group.supportClasses.GroupDetails;

import java.util.List;
import java.util.Map;

public class GroupDetail {
    public List<ChatMessage> messages;
    public List<ChatMessage> extras;
    public List<GroupDetails> details;
    public List<String> tags;
    public Map<String, Liker> likers;
    public int position;
    public final String id;
    public Membership membership;
    public String title;
    public String membershipId;

    public GroupDetail(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
