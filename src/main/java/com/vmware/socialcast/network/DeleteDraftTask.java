/*
 * Background task that deletes a draft on the server through the session's OAuth config. If that
 * works, it removes the draft from the local cache, posts an Alias success event and then a
 * Placeholder event. Failure posts only an Alias failure.
 */
package com.vmware.socialcast.network;

import android.content.Context;

import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.entity.Alias;
import com.vmware.ixlerio.entity.Placeholder;
import com.vmware.socialcast.model.Stream;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class DeleteDraftTask extends BaseTask {
     private Context context;
     private final String draftId;
     private final Stream draft;


     public DeleteDraftTask(Context context, Stream draft){
          this.context = context;
          this.draft = draft;
          // The draft's title is the id that is sent to the server.
          this.draftId = draft.getTitle();
     }

     private void postRefreshEvent() {
          EventBus.getDefault().post(new Placeholder());
     }

     @Override
     public void run() {
          String response = null;
          try {
               response = SessionManager.getInstance().getOauthConfig().deleteMessage(context, draftId);
          } catch (BadServerResponseException BSRE) {
               BSRE.printStackTrace();
          } catch (RestException | IOException REST) {
               REST.printStackTrace();
          }

          // Any non-null response counts as success, even an empty one; every caught exception
          // leaves it null.
          if (response != null) {
               CacheManager.getInstance().removeMessage(draft);
               EventBus.getDefault().post(new Alias(draft.getTitle(), Alias.SUCCESS));
               // The refresh comes after the cache removal, so listeners reload without the draft.
               postRefreshEvent();
          } else {
               EventBus.getDefault().post(new Alias(draft.getTitle(), Alias.FAILURE));
          }

     }
}
