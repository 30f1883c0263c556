package com.vmware.socialcast.ui.group.util;

import com.vmware.socialcast.model.ChatMessage;
import com.vmware.socialcast.ui.group.list.AbstractItem;
import com.vmware.socialcast.ui.group.list.MessageItem;

import java.util.List;

/**
 * Index lookups check the visible window first, scanning from its last index down, before scanning
 * the whole list.
 */
public class MessageIndexFinder {

    /**
     * Searches from lastVisIdx down to firstVisIdx for the item with the given id,
     * then falls back to the whole list. Returns -1 if no item matches.
     */
    public static int findIndexById(int firstVisIdx, int lastVisIdx, long id, List<AbstractItem> items) {

        int idx = lastVisIdx;
        while (isValidRange(firstVisIdx, lastVisIdx) && idx >= firstVisIdx) {
            if (items.get(idx).getItemId() == id) {
                return idx;
            }
            idx -= 1;
        }
        // The fallback scans the full list from the end, so a match outside the window is still
        // found. Items inside the window are checked a second time.
        idx = -1;
        if (idx == -1) {
            for (int i = items.size() - 1; i >= 0; i -= 1) {
                if (items.get(i).getItemId() == id) {
                    return i;
                }
            }
        }
        return idx;

    }

    /**
     * Searches from lastVisIdx down to firstVisIdx for the message item with the given
     * message key, then falls back to the whole list. Returns -1 if no item matches.
     */
    public static int findIndexByMessageKey(int firstVisIdx, int lastVisIdx, String messageId, List<AbstractItem> items) {

        int idx = lastVisIdx;
        // A -1 in either bound, meaning no visible items, skips the window scan and goes straight
        // to the full scan.
        idx = isValidRange(firstVisIdx, lastVisIdx) ? idx : -1;
        while (isValidRange(firstVisIdx, lastVisIdx) && idx >= firstVisIdx) {
            AbstractItem item = items.get(idx);
            if (item instanceof MessageItem) {
                ChatMessage chatMessage = ((MessageItem) item).getMessage();
                // The message key is compared with the message title. Items that are not
                // MessageItem, or that have no message, never match.
                if (chatMessage != null && messageId.equals(chatMessage.getTitle())) {
                    return idx;
                }
            }
            idx -= 1;
        }
        idx = -1;
        if (idx == -1) {
            for (int i = items.size() - 1; i >= 0; i -= 1) {
                AbstractItem item = items.get(i);
                if (item instanceof MessageItem) {
                    ChatMessage chatMessage = ((MessageItem) item).getMessage();
                    if (chatMessage != null && messageId.equals(chatMessage.getTitle())) {
                        return i;
                    }
                }
            }
        }
        return idx;

    }

    private static boolean isValidRange(int firstIdx, int lastIdx) {
        return (firstIdx != -1 && lastIdx != -1);
    }
}
