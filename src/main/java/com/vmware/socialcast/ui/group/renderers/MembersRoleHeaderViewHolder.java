/*
 * Shows a role header as a plural string chosen by the header's count: the admin plural for the
 * admin role, and the non-admin plural for any other role. The count is passed both as the
 * quantity and as the format argument, so a count of 1 picks the singular form and prints 1.
 * Binding requires a RoleHeaderItem; any other row fails the cast.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.ui.group.list.AbstractRow;
import com.vmware.socialcast.ui.group.list.RoleHeaderItem;

public class MembersRoleHeaderViewHolder extends GroupHeaderHolder {

    private TextView header;

    public MembersRoleHeaderViewHolder(View itemView) {
        super(itemView);
        header = (TextView) itemView.findViewById(R.id.members_role_header);
    }

    @Override
    protected void bindHeader(AbstractRow item) {
        RoleHeaderItem roleHeaderItem = (RoleHeaderItem) item;
        int count = roleHeaderItem.count;
        Context context = itemView.getContext();
        if (RoleHeaderItem.adminRole.equals(roleHeaderItem.role)) {
            String adminText = context.getResources().getQuantityString(R.plurals.admin_users_header,
                    count, count);
            header.setText(adminText);

        } else {
            String memberDetailsText = context.getResources().getQuantityString(
                    R.plurals.non_admin_users_header, count, count);
            header.setText(memberDetailsText);
        }
    }

}
