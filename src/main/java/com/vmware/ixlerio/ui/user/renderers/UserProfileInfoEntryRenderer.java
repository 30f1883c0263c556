/*
 * Renders one key/value line of a user's profile info from either a NameValueOption or a
 * BasicNameValuePair. On first inflation the two labels are cached in a ViewHolder tag. Each
 * render then sets a formatted key and the raw value, and Linkify turns anything link-like in the
 * value into tappable spans.
 */
package com.vmware.ixlerio.ui.user.renderers;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.NameValueOption;
import com.vmware.socialcast.succubus.core.ActivityRenderer;

import org.apache.http.message.BasicNameValuePair;

public class UserProfileInfoEntryRenderer extends ActivityRenderer {

    @Override
    public View render(Object dataItem, int position, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.renderer_user_info_entry, null);
            holder = new ViewHolder();
            holder.keyLabel = (TextView) convertView.findViewById(R.id.userInfoKeyLabel);
            holder.valueLabel = (TextView) convertView.findViewById(R.id.userInfoValueLabel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This is an exact class match, so a subclass of NameValueOption goes to the else branch
        // and is cast to BasicNameValuePair.
        if(dataItem.getClass().equals(NameValueOption.class)) {
            NameValueOption nvp =(NameValueOption)dataItem;
            holder.keyLabel.setText(formatKey(nvp
                    .getLabel()));
            holder.valueLabel.setText(nvp.getValue());
        }
        else {
            BasicNameValuePair nvp = (BasicNameValuePair) dataItem;
            holder.keyLabel.setText(formatKey(nvp
                    .getName()));
            holder.valueLabel.setText(nvp.getValue());
        }
        // Linkify.ALL looks for web URLs, email addresses, phone numbers and map addresses, so
        // contact values become tappable.
        Linkify.addLinks(holder.valueLabel, Linkify.ALL);
        return convertView;
    }

    // Turns an underscore-separated key into capitalized words
    private static String formatKey(String key) {
        StringBuilder sb = new StringBuilder();
        // For example, "first_name" splits into "first" and "name". Each piece gets its first
        // letter upper-cased and a space appended, which gives "First Name ".
        String[] newKey = key.split("_");
        for(String s:newKey) {
            s = Character.toUpperCase(s.charAt(0)) + s.substring(1);
            sb.append(s).append(" ");
        }
        return sb.toString();
    }

    static class ViewHolder {
        public TextView keyLabel;
        public TextView valueLabel;
    }
}
