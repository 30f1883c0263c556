/*
 * Background task that posts a comment to a thread through the session's OAuth config, updates the
 * local cache and reports the outcome on the EventBus. A non-empty comment id counts as success.
 * Any of the four caught exceptions leaves the id as "", which leads to the failure events.
 */
package com.vmware.socialcast.network;

import android.content.Context;
import android.net.Uri;

import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.entity.Option;
import com.vmware.socialcast.model.DetailedFeedItem;
import com.vmware.socialcast.model.FileAttachment;
import com.vmware.socialcast.ui.stream.items.StreamEntry;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class CreatePostTask extends BaseTask {

    private Context context;
    private final String threadId;
    private final String text;
    /**
     * Only its title is used, as the author identifier for both the cache update and the
     * StreamEntry events.
     */
    private DetailedFeedItem user;
    private final List<Uri> uris;
    private final List<FileAttachment> attachments;

    public CreatePostTask(Context context, String parentId, DetailedFeedItem profile, String text, List<Uri> uris, List<FileAttachment> attachments) {
        this.context = context;
        this.threadId = parentId;
        this.user = profile;
        this.text = text;
        this.uris = uris;
        this.attachments = attachments;
    }

    @Override
    public void run() {
        String newCommentId = "";
        try {
            newCommentId = SessionManager.getInstance().getOauthConfig().createComment(context, threadId, user, text, uris, attachments);
        } catch (BadServerResponseException BSRE) {
            BSRE.printStackTrace();
        } catch (RestException REST) {
            REST.printStackTrace();
        } catch (JSONException JE) {
            JE.printStackTrace();
        } catch (IOException IOE) {
            IOE.printStackTrace();
        }

        // On success the cache records the new comment id under the thread, and an Option SUCCESS
        // plus a StreamEntry with status 1 and kind 3 are posted.
        if (newCommentId.length() > 0) {
            CacheManager.getInstance().editComment(threadId, user.getTitle(), newCommentId);

            EventBus.getDefault().post(new Option(Option.SUCCESS));
            EventBus.getDefault().post(new StreamEntry(threadId, 1, user.getTitle(), 3));
        } else {
            // Failure posts the same pair with the Option FAILURE and status -1, so listeners can
            // undo an optimistic update.
            EventBus.getDefault().post(new Option(Option.FAILURE));
            EventBus.getDefault().post(new StreamEntry(threadId, -1, user.getTitle(), 3));
        }
    }
}
