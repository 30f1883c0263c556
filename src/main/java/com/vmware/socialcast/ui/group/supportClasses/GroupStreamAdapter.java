/*
 * Extends MessageListAdapter for a group stream and can put a GroupHeaderView at position 0 ahead
 * of the posts. headerOffset is 1 exactly when social chat is inactive, and getView, getCount and
 * getItemViewType all shift post positions by it. getViewTypeCount rebuilds indexByKey, the
 * title-to-view-type map that getItemViewType reads, so types can be looked up only after it has
 * run.
 */
package com.vmware.socialcast.ui.group.supportClasses;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.vmware.socialcast.model.FeedItem;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.succubus.core.ActivityRenderer;
import com.vmware.socialcast.ui.stream.supportClasses.MessageListAdapter;
import com.vmware.socialcast.ui.utils.UserStatus;

import java.util.List;

public class GroupStreamAdapter extends MessageListAdapter {

    private boolean showHeader;
    /**
     * Set to 1 only when showHeader is false, and that is also the only case in which getView
     * returns the header at position 0.
     */
    private int     headerOffset = 0;

    private GroupHeaderView groupHeader;
    private Group2          group;

    /* ==================== Constructor =================================== */

    public GroupStreamAdapter(Activity activity, List<FeedItem> data) {
        super(activity, data);
        purpose = "stream";

        showHeader = UserStatus.isSocialChatActive();
        if(!showHeader) {
            headerOffset = 1;
        }
    }

    /* ==================== Public Method =================================== */

    public void setGroup(Group2 group) {
        this.group = group;
    }

    @Override
    public View getView(int position, View inView, ViewGroup parent) {

        View result;

        if(position == 0 && !showHeader) {

            // The header is created once and reused, so later setGroup calls on this adapter do
            // not update it.
            if(groupHeader==null) {
                groupHeader = new GroupHeaderView(activity);
                groupHeader.setGroup(group);
            }
            result = groupHeader;

        } else {

            // With offset 1, position 3 maps to items index 2.
            int postIndex = position - headerOffset;
            Message2 post = (Message2) items.get(postIndex);
            ActivityRenderer renderer = null;

            // Any failure to get or set up a renderer is caught, and the row's view becomes null.
            try {
                renderer = getRenderer(post);
                renderer.setActivity(activity);
            } catch (Exception e) {
                e.printStackTrace();
                renderer = null;
            }

            if (renderer != null) {
                result = renderer.render(post, postIndex, inView);
            } else {
                result = null;
            }
        }

        return result;
    }

    @Override
    public int getCount() {
        return items.size() + headerOffset;
    }

    @Override
    public int getItemViewType(int position) {

        int result = 0;

        // Position 0 always reports type 0, whatever it holds.
        if(position!=0) {
            int postIndex = position - headerOffset;
            Message2 post = (Message2) items.get(postIndex);
            // The key is the post's title, so posts with the same title share the type assigned
            // last to that title; a title missing from the map cannot be unboxed to an int.
            result = indexByKey.get(post.getTitle());
        }

        return result;
    }

    @Override
    public int getViewTypeCount() {

        // The map is rebuilt from scratch on every call.
        indexByKey.clear();

        // every special post gets its own view type; plain posts share type 1
        Integer viewTypes = 1;
        {
            int normalRendererCount = 0;
            int specificRendererCount = 0;

            for (FeedItem feedItem : items) {
                Message2 message2 = (Message2) feedItem;
                // A post counts as special if it has sources, a poll, an author, an actor, or the
                // group_broadcast_message slug.
                boolean shouldUseSpecialRenderer = message2.getSources().size() > 0
                        || message2.getPoll() != null
                        || message2.getAuthor() != null
                        || message2.getActor() != null
                        || (message2.getSlug() != null && message2.getSlug().equals("group_broadcast_message"));
                if (shouldUseSpecialRenderer) {
                    specificRendererCount += 1;
                } else {
                    normalRendererCount += 1;
                }
            }

            // Numbering starts at 2 only when both kinds are present. For example, 3 special and 2
            // plain posts start at 2, the special posts get types 2, 3 and 4, and the method
            // returns 5 plus headerOffset.
            if (specificRendererCount > 0 && normalRendererCount > 0) {
                viewTypes = 2; // 2 kinds render.
            } else {
                viewTypes = 1;
            }

        }

        for (FeedItem feedItem : items) {
            Message2 message2 = (Message2) feedItem;

            String key = feedItem.getTitle();
            // Same test as above, but this one tolerates null sources.
            if ((message2.getSources() != null && message2.getSources().size() > 0)
                    || message2.getPoll() != null
                    || message2.getAuthor() != null
                    || message2.getActor() != null
                    || (message2.getSlug() != null && message2.getSlug().equals("group_broadcast_message"))) {
                indexByKey.put(key, viewTypes);
                viewTypes = viewTypes + 1;
            } else {
                // default render.
                indexByKey.put(key, 1);
            }
        }

        // headerOffset adds one more type when the header row is counted.
        return viewTypes + headerOffset;
    }
}
