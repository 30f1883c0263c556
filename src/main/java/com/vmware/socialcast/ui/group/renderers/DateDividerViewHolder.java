/*
 * Binds a date divider row in the group list: the constructor finds the divider text view once,
 * and bindItem casts the row to DateDividerItem and shows its label.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.view.View;

import com.ixlerio.R;
import com.vmware.socialcast.ui.common.widgets.DateDividerTextView;
import com.vmware.socialcast.ui.group.list.AbstractItem;
import com.vmware.socialcast.ui.group.list.DateDividerItem;

public class DateDividerViewHolder extends GroupItemHolder {

    private DateDividerTextView dateDivider;

    public DateDividerViewHolder(View itemView){
        super(itemView);
        dateDivider = (DateDividerTextView) itemView.findViewById(R.id.date_divider);
    }
    @Override
    protected void bindItem(AbstractItem abstractRow) {
        // The cast assumes the adapter only binds DateDividerItem rows to this holder type.
        DateDividerItem item = (DateDividerItem)abstractRow;
        dateDivider.setText(item.getLabel());
    }
}
