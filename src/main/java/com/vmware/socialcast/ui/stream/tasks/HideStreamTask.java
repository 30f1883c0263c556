/*
 * Background task that calls subscribeMessage for one stream id. It reports the outcome as a
 * StreamLabel carrying that id on the default EventBus: SUCCESS once the call returns, FAILURE if
 * it throws IOException or RestException.
 */
package com.vmware.socialcast.ui.stream.tasks;

import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.ui.stream.items.StreamLabel;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class HideStreamTask extends BaseTask {

    private String streamId;

    public HideStreamTask(String streamId) {
        this.streamId = streamId;
    }

    @Override
    public void run() {
        try {
            SessionManager.getInstance().subscribeMessage(streamId);

            EventBus.getDefault().post(new StreamLabel(streamId, StreamLabel.SUCCESS));
        } catch (IOException | RestException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new StreamLabel(streamId, StreamLabel.FAILURE));
        }
    }

}
