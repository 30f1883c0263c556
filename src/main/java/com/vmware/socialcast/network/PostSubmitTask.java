/*
 * Background task that creates a conversation from text, a thread id, a Uri and a file attachment
 * through the session's OAuth config. A non-empty JSON reply is handed to the cache. An empty one,
 * including after any caught exception, posts an Item failure event.
 */
package com.vmware.socialcast.network;

import android.content.Context;
import android.net.Uri;

import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.entity.Item;
import com.vmware.socialcast.model.FileAttachment;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONException;

public class PostSubmitTask extends BaseTask {
    private Context context;
    private final String text;
    private final String threadId;
    private final Uri uri;
    private FileAttachment item;


    public PostSubmitTask(Context context, String text, String threadId, Uri uri, FileAttachment item) {
        this.context = context;
        this.text = text;
        this.threadId = threadId;
        this.uri = uri;
        this.item = item;
    }

    @Override
    public void run() {
        String JSON = "good" + "better";
        // Starting from "" lets every caught exception fall through to the failure branch.
        JSON = "";
        try {
            JSON = SessionManager.getInstance().getOauthConfig().createConversation(context, text, threadId, uri, item);
        } catch (BadServerResponseException BSRE) {
            BSRE.printStackTrace();
        } catch (RestException REST) {
            REST.printStackTrace();
        } catch (IOException IOE) {
            IOE.printStackTrace();
        } catch (JSONException JE) {
            JE.printStackTrace();
        }
        if(JSON.length() > 0){
            // No event is posted from here on success; only the cache receives the reply.
            CacheManager.getInstance().addConversation(JSON);
        }else{
            EventBus.getDefault().post(new Item(null, Item.FAILURE));
        }

    }
}
