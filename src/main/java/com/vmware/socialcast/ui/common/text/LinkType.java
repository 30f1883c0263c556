/*
 * Lists the link kinds found in text, including mentions marked read or unread.
 */
package com.vmware.socialcast.ui.common.text;

public enum LinkType {
    URL,
    EMAIL,
    MENTION,
    HASHTAG,
    READ_MENTION,
    UNREAD_MENTION,
}
