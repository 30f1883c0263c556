/*
 * List adapter for the group selector that draws each Group2 through a GroupSelectorRenderer
 * obtained from the base class. Before each row is drawn, the renderer is told whether that row's
 * group is the selected one.
 */
package com.vmware.ixlerio.ui.composer.supportClasses;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.vmware.socialcast.model.Group2;
import com.vmware.ixlerio.succubus.addons.adapters.RendererArrayAdapter;
import com.vmware.ixlerio.ui.composer.renderers.GroupSelectorRenderer;

import java.util.List;

public class GroupSelectorAdapter extends RendererArrayAdapter {

    private Group2 selectedGroup;

    public void setSelectedGroup(Group2 selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    public GroupSelectorAdapter(Activity activity, List listItems) {
        super(activity, listItems);
        purpose = "composerGroupSelector";
    }

    @Override
    public Object getItem(int i) {
        return getGroup(i);
    }

    public Group2 getGroup(int position) {
        return (Group2) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids describe the current list only and change after each
        // search.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Group2 group = (Group2) items.get(position);
        GroupSelectorRenderer renderer = null;
        try {
            renderer = (GroupSelectorRenderer) getRenderer(group);
            renderer.setActivity(activity);
        } catch (Exception e) {
            e.printStackTrace();
            renderer = null;
        }

        View resultView = null;
        if (renderer != null) {
            // Compares by reference, so the selection must be the same instance that the list
            // holds. The activity takes both from the cache.
            renderer.setSelected(group == selectedGroup);
            resultView = renderer.render(group, position, view);
        }

        return resultView;
    }
}
