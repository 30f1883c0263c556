/*
 * Loads the primary message stream, caches it as the selected stream and announces each step as a
 * StreamMessageItem event. loadStream first posts any stream already cached as selected, so
 * listeners can show it before the network call finishes. It then fetches the primary stream,
 * parses its "stream" field and stores the result in the cache. The events after that carry the
 * cache's default stream, not the parsed object itself. run only delegates to the static
 * loadStream, which callers can also invoke directly.
 */
package com.vmware.socialcast.ui.stream.tasks;

import com.vmware.ixlerio.json.ProfileParser;
import com.vmware.socialcast.model.MessageStream;
import com.vmware.socialcast.model.Reaction;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.stream.items.StreamMessageItem;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadStreamTask extends BaseTask {

    @Override
    public void run() {
        loadStream();
    }

    public static void loadStream() {
        try {
            if (CacheManager.getInstance().getSelectedStream() != null) {
                // The cast assumes the cached selected stream is a MessageStream; any other
                // Reaction type throws ClassCastException here.
                EventBus.getDefault().post(
                        new StreamMessageItem((MessageStream) CacheManager.getInstance().getSelectedStream(),
                                StreamMessageItem.SUCCESS));
            }

            String response = SessionManager.getInstance().getPrimaryStream();

            JSONObject json = new JSONObject(response);
            MessageStream stream = ProfileParser.parseProfile(json.optString("stream"));

            CacheManager.getInstance().setSelectedStream(stream);
            EventBus.getDefault().post(
                    new StreamMessageItem(CacheManager.getInstance().getDefaultStream(), StreamMessageItem.SUCCESS));
        } catch (JSONException | RestException e) {
             EventBus.getDefault().post(
                    new StreamMessageItem(CacheManager.getInstance().getDefaultStream(), StreamMessageItem.FAILURE));
        } catch (IOException e) {
            // An IOException clears the cached selection and still reports SUCCESS with the
            // default stream. JSON or REST errors instead report FAILURE and leave the cache
            // untouched.
            CacheManager.getInstance().setSelectedStream((Reaction) null);
            EventBus.getDefault().post(
                    new StreamMessageItem(CacheManager.getInstance().getDefaultStream(), StreamMessageItem.SUCCESS));
        }
    }

}
