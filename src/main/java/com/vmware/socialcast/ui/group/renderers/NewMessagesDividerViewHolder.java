/*
 * Holder for a divider row: binding casts the item to NewMessageDividerItem and shows its label in
 * the divider view, so it must only be bound to divider items or the cast fails.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.view.View;

import com.ixlerio.R;
import com.vmware.socialcast.ui.common.widgets.NewMessageDividerTextView;
import com.vmware.socialcast.ui.group.list.AbstractItem;
import com.vmware.socialcast.ui.group.list.NewMessageDividerItem;

public class NewMessagesDividerViewHolder extends GroupItemHolder {

    private NewMessageDividerTextView dividerView;

    public NewMessagesDividerViewHolder(View itemView) {
        super(itemView);
        dividerView = (NewMessageDividerTextView) itemView.findViewById(R.id.new_messages_divider);

    }

    @Override
    protected void bindItem(AbstractItem item) {
        NewMessageDividerItem dividerItem = (NewMessageDividerItem) item;
        dividerView.setText(dividerItem.getLabel());
    }

}
