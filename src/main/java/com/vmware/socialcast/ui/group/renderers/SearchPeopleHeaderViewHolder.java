/*
 * Renders a search header row: binding casts the item to SuggestionHeaderItem and writes its title
 * into the label, which is looked up once at construction, so only that item type may be bound
 * here.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.ui.group.list.AbstractSearchItem;
import com.vmware.socialcast.ui.group.list.SuggestionHeaderItem;

public class SearchPeopleHeaderViewHolder extends SearchHeaderHolder {
    public TextView headerLabel;
    private Context context;

    public SearchPeopleHeaderViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();

        headerLabel = (TextView) itemView.findViewById(R.id.searchPeopleHeaderLabel);
    }

    @Override
    public void bindFooter(AbstractSearchItem item) {
        SuggestionHeaderItem searchItem = (SuggestionHeaderItem) item;
        String title = searchItem.getTitle();
        headerLabel.setText(title);
    }
}
