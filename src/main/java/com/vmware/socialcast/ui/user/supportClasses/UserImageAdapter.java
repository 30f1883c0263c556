/*
 * Shows a list of attachments with the purpose set to "userImages". For each item, the inherited
 * getRenderer picks a renderer, and that renderer builds the row view.
 */
package com.vmware.socialcast.ui.user.supportClasses;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.vmware.socialcast.model.Attachment;
import com.vmware.ixlerio.succubus.addons.adapters.RendererArrayAdapter;
import com.vmware.socialcast.succubus.core.ActivityRenderer;

import java.util.List;

public class UserImageAdapter extends RendererArrayAdapter<Attachment> {
    public UserImageAdapter(Activity activity, List<Attachment> items) {
        super(activity, items);
        purpose = "userImages";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        Attachment item = items.get(position);
        ActivityRenderer renderer = null;
        // A failed renderer lookup is printed and leaves renderer null, so getView returns null
        // for that position instead of throwing.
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
