/*
 * Background task that calls unsubscribeMessage for one stream id and posts a StreamLabel with
 * that id on the default EventBus. The label is FAILURE if the call throws IOException,
 * RestException or WrongObjectTypeException.
 */
package com.vmware.socialcast.ui.stream.tasks;

import com.vmware.socialcast.model.WrongObjectTypeException;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.ui.stream.items.StreamLabel;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class LeaveStreamTask extends BaseTask {

    private String streamId;

    public LeaveStreamTask(String streamId) {
        this.streamId = streamId;
    }

    @Override
    public void run() {
        try {

            SessionManager.getInstance().unsubscribeMessage(streamId);

            // SUCCESS is posted only after unsubscribeMessage returns without throwing.
            EventBus.getDefault().post(new StreamLabel(streamId, StreamLabel.SUCCESS));
        } catch (IOException | RestException | WrongObjectTypeException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new StreamLabel(streamId, StreamLabel.FAILURE));
        }
    }

}
