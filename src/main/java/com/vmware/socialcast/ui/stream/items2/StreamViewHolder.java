/*
 * Binds a StreamItem row to its name and description views and passes taps to an
 * ItemClickListener. The constructor looks up the views once and attaches one click listener. That
 * listener finds the tapped row by adapter position in the adapter's items list, so that list must
 * match what is on screen. bind shows a fixed description string only for the streams named Home
 * and Company and hides the view for every other name.
 */
package com.vmware.socialcast.ui.stream.items2;

import android.view.View;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Reaction;
import com.vmware.socialcast.ui.common.list.BaseViewHolder;
import com.vmware.socialcast.ui.common.list.ListItem;
import com.vmware.socialcast.ui.stream.renderers.StreamListAdapter;

public class StreamViewHolder extends BaseViewHolder {

    protected StreamListAdapter adapter;
    private TextView nameView;
    private TextView descriptionView;
    private View.OnClickListener clickListener;

    public StreamViewHolder(View view, final StreamListAdapter adapter, final StreamListAdapter.ItemClickListener listener) {
        super(view);
        this.adapter = adapter;
        nameView = (TextView) view.findViewById(R.id.stream_name);
        descriptionView = (TextView) view.findViewById(R.id.stream_description);
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int pos = getPosition();
                // -1 means the holder is not bound to a position
                if (pos != -1) {
                    // The position is read at click time, so the item passed on is whatever sits
                    // at the tapped row now, not what was bound when the holder was created.
                    ListItem item = (ListItem) StreamViewHolder.this.adapter.getItems().get(pos);
                    listener.onItemClick(item);
                }
            }
        };
        view.setOnClickListener(clickListener);
    }

    @Override
    public void bind(ListItem item) {
        // The cast requires that every item bound to this holder is a StreamItem; any other
        // ListItem throws ClassCastException.
        Reaction stream = ((StreamItem) item).getModel();
        String streamTitle = stream.getName();
        nameView.setText(stream.getName());
        // Every branch sets the visibility because a reused holder keeps the previous row's state.
        // Without this, a holder first bound to Home would keep showing that description for an
        // ordinary stream.
        if ("Home".equals(streamTitle)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(R.string.home_stream_desc);
        } else if ("Company".equals(streamTitle)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(R.string.company_stream_desc);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

    }

}
