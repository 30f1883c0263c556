/*
 * Shows profile items of any type, with the purpose set to "userInfo". For each item, the
 * inherited getRenderer picks a renderer, and that renderer builds the row view. getItem, getCount
 * and getView all answer from the adapter's own copy, items2, so its size and contents stay as
 * they were at construction.
 */
package com.vmware.socialcast.ui.user.supportClasses;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.vmware.ixlerio.succubus.addons.adapters.RendererArrayAdapter;
import com.vmware.socialcast.succubus.core.ActivityRenderer;

import java.util.ArrayList;
import java.util.List;

public class UserInfoAdapter extends RendererArrayAdapter<Object> {
    /**
     * A snapshot of the constructor's list; adding to or removing from the caller's list later
     * does not change what this adapter shows.
     */
    private final List<Object> items2;

    public UserInfoAdapter(Activity activity, List<Object> items) {
        super(activity, items);
        this.activity = activity;
        this.purpose = "userInfo";

        this.items2 = new ArrayList<Object>();
        this.items2.addAll(items);
    }

    @Override
    public Object getItem(int position) {
        return items2.get(position);
    }

    @Override
    public int getCount() {
        return items2.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        Object item = items2.get(position);
        ActivityRenderer renderer = null;
        // Lookup errors are only printed; with no renderer, getView returns null for that row.
        try {
            renderer = getRenderer(item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (renderer != null) {
            view = renderer.render(item, position, convertView);
        }
        return view;

    }
}
