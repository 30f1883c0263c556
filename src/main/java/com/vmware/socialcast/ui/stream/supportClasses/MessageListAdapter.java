package com.vmware.socialcast.ui.stream.supportClasses;

import android.app.Activity;

import com.vmware.socialcast.model.FeedItem;
import com.vmware.ixlerio.succubus.addons.adapters.RendererArrayAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MessageListAdapter extends {@link RendererArrayAdapter} to display a list of
 * {@link FeedItem} objects.
 */
public class MessageListAdapter extends RendererArrayAdapter<FeedItem> {

    /**
     * A map of keys to element indices.
     */
    protected Map<String, Integer> indexByKey;

    public MessageListAdapter(Activity activity, List<FeedItem> elements)
    {
        super(activity, elements);
    }
    /**
     * Each time initRenderers runs, indexByKey is replaced with an empty map.
     */
    @Override
    protected void initRenderers()
    {
        super.initRenderers();
        this.indexByKey = new HashMap<String, Integer>();
    }
}
