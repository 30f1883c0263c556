/*
 * Renders one row of the dashboard stream list, reusing a recycled row view through a cached
 * holder when one is passed in. Each call sets the stream's display title and shrinks the font
 * when countLines estimates the title will wrap. It then shows or hides the divider and picks an
 * icon. The icon comes from the stream itself for custom streams or streams carrying a message;
 * otherwise it comes from the row position. isDividerHidden is one flag shared by every row this
 * renderer draws.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.MessageStream;
import com.vmware.socialcast.succubus.core.ActivityRenderer;
import com.vmware.socialcast.succubus.util.DisplayUtils;
import com.vmware.socialcast.ui.group.supportClasses.GroupAvatarView;
import com.vmware.socialcast.ui.stream.supportClasses.StreamTitles;

public class DashboardStreamRenderer extends ActivityRenderer {
    /**
     * Width in dp that a measured title is divided by in countLines; it is fixed and not read from
     * the label view.
     */
    private final int referenceWidth = 246;

    /**
     * Read on every render call, so a change affects only rows rendered afterwards.
     */
    private boolean isDividerHidden;

    public void setDividerHidden(boolean dividerHidden) {
        this.isDividerHidden = dividerHidden;
    }

    @Override
    public View render(Object data, int position, View convertView) {
        MessageStream messageStream = (MessageStream)data;

        ViewHolder viewHolder;
        // A null convertView means no recycled row, so the layout is inflated and its child views
        // are looked up once and cached in a ViewHolder.
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) activity.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.renderer_dashboard_listview_group, null);
            viewHolder = new ViewHolder();
            viewHolder.iconView = (GroupAvatarView) convertView
                    .findViewById(R.id.dashboardStreamIconView);
            viewHolder.labelView = (TextView)convertView
                    .findViewById(R.id.dashboardStreamLabelView);
            viewHolder.dividerView = (ImageView)convertView
                    .findViewById(R.id.dashboardStreamDivider);

            // The holder is stored as the view's tag so the else branch can get it back without
            // calling findViewById again.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.labelView.setText(StreamTitles.getStreamDisplayName(messageStream));
        String streamName = viewHolder.labelView.getText().toString();
        // The estimate always measures at the default 18 size, so the choice does not depend on
        // the size a recycled view was left at.
        final int lineCount = countLines(streamName, DisplayUtils.dpToPx(getContext(), 18));
        // Example at density 1: a 300px-wide title gives (int)(300/246 + 1) = 2 lines, so 15sp is
        // used; a 200px title gives 1 line and 18sp.
        if (lineCount > 1){
            viewHolder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }else{
            viewHolder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }

        if (this.isDividerHidden) {
            // INVISIBLE keeps the divider's space in the layout, so rows keep the same height
            // either way.
            viewHolder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }

        // A custom stream gets the custom icon even if it also has a message, because
        // isCustomStream is checked first.
        if (messageStream.isCustomStream() || messageStream.getMessage() != null) {
            if (messageStream.isCustomStream()) {
                viewHolder.iconView.showCustomStreamIcon();
            } else {
                viewHolder.iconView.setGroup(messageStream.getMessage());
            }
        } else {
            // Built-in streams are told apart only by their row position, so this relies on them
            // being listed first in a fixed order. At position 6 or above no icon call is made,
            // and a recycled view keeps its previous icon.
            if (position == 0) {
                viewHolder.iconView.showHomeIcon();
            } else if (position == 1) {
                viewHolder.iconView.showMentionIcon();
            } else if (position == 2) {
                viewHolder.iconView.showBookmarkedIcon();
            } else if (position == 3) {
                viewHolder.iconView.showSentIcon();
            } else if (position == 4) {
                viewHolder.iconView.showCompanyIcon();
            } else if (position == 5) {
                viewHolder.iconView.showRecommendedIcon();
            }
        }

        return convertView;
    }

    /**
     * Estimates how many lines a string needs by measuring its pixel width at the given text size
     * and dividing by referenceWidth converted to pixels. A new Paint is created on each call.
     */
    private int countLines(String string, float fontPixelSize) {
        Rect bounds = new Rect();
        Paint textPaint = new Paint();
        textPaint.setTextSize(fontPixelSize);
        textPaint.getTextBounds(string, 0, string.length(), bounds);
        // The quotient plus one is cast to int, which truncates it. Any width below one reference
        // width counts as one line.
        return (int) (Math.ceil(bounds.width()) / DisplayUtils.dpToPx(getContext(), referenceWidth) + 1);
    }

    /**
     * Caches the three child views of a row so a recycled row can be rebound without looking them
     * up again.
     */
    static class ViewHolder {
        public GroupAvatarView iconView;
        public TextView labelView;
        public ImageView dividerView;
    }
}
