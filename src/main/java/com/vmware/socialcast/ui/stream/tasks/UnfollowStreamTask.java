/*
 * Background task that calls fetchMessage for one stream id and posts a StreamEntry with that id
 * on the default EventBus. The entry carries 1 as its second argument once the call returns, and
 * -1 if any exception is thrown.
 */
package com.vmware.socialcast.ui.stream.tasks;

import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.ui.stream.items.StreamEntry;

import de.greenrobot.event.EventBus;

public class UnfollowStreamTask extends BaseTask {

    private String streamId;

    public UnfollowStreamTask(String streamId) {
        this.streamId = streamId;
    }

    @Override
    public void run() {
        try {
            SessionManager.getInstance().fetchMessage(streamId);

            EventBus.getDefault().post(new StreamEntry(streamId, 1, null, 0));
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new StreamEntry(streamId, -1, null, 0));
        }
    }

}
