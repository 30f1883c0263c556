/*
 * Supplies conversation rows to a list view: it asks the inherited renderer lookup for a renderer
 * for each conversation, and that renderer builds or reuses the row view.
 */
package com.vmware.socialcast.ui.messenger.supportClasses;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.vmware.socialcast.model.Conversation;
import com.vmware.ixlerio.succubus.addons.adapters.RendererArrayAdapter;
import com.vmware.socialcast.succubus.core.ActivityRenderer;

import java.util.List;

public class ConversationListAdapter extends RendererArrayAdapter<Conversation> {

    public ConversationListAdapter(Activity activity, List<Conversation> dataList) {
        super(activity, dataList);

        purpose = "PURPOSE_CONVERSATION_LIST";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Conversation data = items.get(position);
        ActivityRenderer rendererInstance = null;
        // Any exception from getRenderer is printed and swallowed, leaving the renderer null, so
        // getView then returns a null view for that row.
        try {
            rendererInstance = getRenderer(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View view = null;
        if (rendererInstance != null) {
            view = rendererInstance.render(data, position, convertView);
        }
        return view;
    }
}
