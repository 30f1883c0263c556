/*
 * List row that wraps a Reaction for the streams layout. Its item id is the reaction's string id
 * parsed as a long, so that id must be numeric or parseLong throws.
 */
package com.vmware.socialcast.ui.stream.items2;

import com.ixlerio.R;
import com.vmware.socialcast.model.Reaction;
import com.vmware.socialcast.ui.common.list.ListItem;

public class StreamItem extends ListItem {

    protected Reaction model;

    public StreamItem(Reaction stream) {
        super(R.layout.streams_layout);
        model = stream;
    }

    @Override
    public long getItemId() {
        return Long.parseLong(model.getId());
    }

    public Reaction getModel() {
        return model;
    }
}
