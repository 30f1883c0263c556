/*
 * Span that draws and opens one LinkInfo inside text. updateDrawState colors it by type, with
 * background colors for read and unread mentions and no underline. onClick turns the type into an
 * activity start: the profile or group screen for mentions, hashtag search, an external viewer for
 * URLs, or an email chooser. Every start carries FLAG_ACTIVITY_NEW_TASK, so the stored context
 * need not be an Activity.
 */
package com.vmware.socialcast.ui.common.text;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.ixlerio.R;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.ui.group.activities.GroupActivity;
import com.vmware.socialcast.ui.search.activities.HashtagSearchActivity;
import com.vmware.socialcast.ui.user.activities.UserProfileActivity;
import com.vmware.socialcast.ui.utils.AppUtils;
import com.vmware.socialcast.util.ThemeColors;

public class LinkSpan extends URLSpan {

    private Context context;

    private final LinkInfo linkInfo;

    public LinkSpan(Context context, LinkInfo linkInfo) {
        // The link text is passed as the URLSpan URL; the overridden onClick decides what a click
        // does.
        super(linkInfo.getText());
        this.context = context;
        this.linkInfo = linkInfo;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // The superclass sets the default link color and underline first; the branches below
        // replace the color and the underline is then removed. MENTION has no branch of its own
        // and gets the plain link color.
        super.updateDrawState(tp);
        if (linkInfo.getType() == LinkType.HASHTAG) {
            tp.setColor(ThemeColors.getHashtagColor());
        }
        else if (linkInfo.getType() == LinkType.READ_MENTION) {
            tp.setColor(ThemeColors.getMentionColor());
            tp.bgColor = ThemeColors.getReadMentionBackground();
        }
        else if (linkInfo.getType() == LinkType.UNREAD_MENTION) {
            tp.setColor(ThemeColors.getMentionColor());
            tp.bgColor = ThemeColors.getUnreadMentionBackground();
        }
        else {
            tp.setColor(ThemeColors.getLinkColor());
        }

        tp.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (LinkType.MENTION.equals(linkInfo.getType()) || LinkType.READ_MENTION.equals(linkInfo.getType()) || LinkType.UNREAD_MENTION.equals(linkInfo.getType())) {
            // Mention links must be built as ModelLinkInfo, or this cast throws.
            ModelLinkInfo mli = (ModelLinkInfo) linkInfo;
            // Users match by instanceof and groups by exact class, so a target whose class is a
            // subclass of Group2 opens nothing; any other target also opens nothing.
            if (mli.getTarget() instanceof User2) {
                openUserProfile(mli);
            }
            else if (mli.getTarget().getClass().equals(Group2.class)) {
                openGroup(mli);
            }
        } else if (LinkType.URL.equals(linkInfo.getType())) {
            final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(linkInfo.getUri());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // URL and email starts are skipped silently when nothing can resolve the intent.
            if (AppUtils.canResolveIntent(context, intent)) {
                context.startActivity(intent);
            }
        } else if (LinkType.HASHTAG.equals(linkInfo.getType())) {
            Intent intent = new Intent(context, HashtagSearchActivity.class);
            // The whole link text is sent as the search query.
            intent.putExtra("UI_PARAMS_QUERY", linkInfo.getText());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (LinkType.EMAIL.equals(linkInfo.getType())) {
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {linkInfo.getText()});
            intent.setType(context.getString(R.string.email_data_type));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (AppUtils.canResolveIntent(context, intent)) {
                // The chooser is a new intent, so it gets its own NEW_TASK flag.
                Intent mailIntent = Intent.createChooser(intent,context.getString(R.string.send_email));
                mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mailIntent);
            }
        }
    }

    private void openUserProfile(ModelLinkInfo mli) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("UI_PARAMS_SELECTED_USER_ID", mli.getTarget().getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void openGroup(ModelLinkInfo mli) {
        Group2 group = (Group2) mli.getTarget();
        Intent intent = new Intent(context, GroupActivity.class);
        intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", group.getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
