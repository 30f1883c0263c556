/*
 * Shows a chat row as a single line of text; the text view is looked up once, when the holder is
 * built.
 */
package com.vmware.socialcast.ui.messenger.renderers;

import android.view.View;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Post;
import com.vmware.socialcast.ui.common.list.BaseViewHolder;
import com.vmware.socialcast.ui.common.list.ListItem;
import com.vmware.socialcast.ui.messenger.items.TextChatItem;

public class ActivityTextViewHolder extends BaseViewHolder {

    private TextView textView;

    public ActivityTextViewHolder(View itemView) {
        super(itemView);

        textView = (TextView) itemView.findViewById(R.id.messengerTextActivityRendererTextView);

    }

    @Override
    public void bind(ListItem item) {
        // The cast assumes the item is a TextChatItem, and the row text is the post's updated-at
        // value.
        Post remark = ((TextChatItem) item).getConversation();
        textView.setText(remark.getUpdatedAt());

    }

}
