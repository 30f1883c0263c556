/*
 * Background task that sends deleteComment for a post and user through the session's OAuth config.
 * On a non-null reply it removes the comment from the cache and posts a Header SUCCESS and a
 * StreamEntry with status 1 and kind 2. Otherwise it posts Header FAILURE and status -1.
 */
package com.vmware.socialcast.network;

import android.content.Context;

import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.entity.Header;
import com.vmware.socialcast.ui.stream.items.StreamEntry;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class LikeTask extends BaseTask{

     private Context context;
     private final String postId;
     private final String userId;

     public LikeTask(Context context, String postId, String userId) {
          this.context = context;
          this.postId = postId;
          this.userId = userId;
     }

     @Override
     public void run() {

          String JSON = null;
          try {
               JSON = SessionManager.getInstance().getOauthConfig().deleteComment(context, postId, userId);
          } catch (BadServerResponseException BSRE) {
               BSRE.printStackTrace();
          } catch (RestException | IOException REST) {
               REST.printStackTrace();
          }
          // Header SUCCESS is posted before the cache entry is removed, while the StreamEntry is
          // posted after the removal.
          if(JSON != null){
               EventBus bus = EventBus.getDefault();
               bus.post(new Header(Header.SUCCESS));
               CacheManager.getInstance().removeComment(postId, userId);
               bus.post(new StreamEntry(postId, 1, userId, 2));
          }else{
               EventBus.getDefault().post(new Header(Header.FAILURE));
               EventBus.getDefault().post(new StreamEntry(postId, -1, userId, 2));
          }
     }
}
