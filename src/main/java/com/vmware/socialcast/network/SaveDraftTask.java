/*
 * Background task that saves or updates a draft on the server through the session's OAuth config.
 * If that works, it updates the cached stream entry with the returned id and posts a Tile success
 * event followed by a Placeholder refresh event. An empty id, which is also what every caught
 * exception leaves, posts only a Tile failure.
 */
package com.vmware.socialcast.network;

import android.content.Context;
import android.net.Uri;

import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.entity.Placeholder;
import com.vmware.ixlerio.entity.Tile;
import com.vmware.socialcast.model.FileAttachment;
import com.vmware.socialcast.model.Stream;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class SaveDraftTask extends BaseTask {

     private Context context;
     private final String threadId;
     /**
      * Its title identifies the draft to handleStreamEvent when the cache is updated.
      */
     private final Stream draft;
     private final String text;
     private final List<Uri> uris;
     private final List<FileAttachment> attachments;

     public SaveDraftTask(Context context, Stream draft, String threadId, String text, List<Uri> uris, List<FileAttachment> attachments) {
          this.context = context;
          this.threadId = threadId;
          this.draft = draft;
          this.text = text;
          this.uris = uris;
          this.attachments = attachments;
     }

     private void postRefreshEvent() {
          EventBus.getDefault().post(new Placeholder());
     }

     @Override
     public void run() {

          // Starting from "" makes every caught exception take the failure branch.
          String draftId = "";
          try {
               draftId = SessionManager.getInstance().getOauthConfig().updateMessage(context, draft, threadId, text, uris, attachments);
          } catch (BadServerResponseException BSRE) {
               BSRE.printStackTrace();
          } catch (RestException REST) {
               REST.printStackTrace();
          } catch (JSONException JE) {
               JE.printStackTrace();
          } catch (IOException IOE) {
               IOE.printStackTrace();
          }

          if (draftId.length() > 0) {
               // The draft's title and the id returned by the server are passed together, with
               // null as the third argument.
               CacheManager.getInstance().handleStreamEvent(draft.getTitle(), draftId, null);
               EventBus.getDefault().post(new Tile(Tile.SUCCESS));
               // The refresh is posted after the cache update and the success event, so listeners
               // reload with the saved draft.
               postRefreshEvent();
          } else {
               EventBus.getDefault().post(new Tile(Tile.FAILURE));
          }
     }
}
