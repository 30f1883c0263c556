package com.vmware.socialcast.ui.group.members;

import com.vmware.socialcast.model.MeetingInfo;

/**
 * Callbacks for loading, selecting, retrying or cancelling a meeting choice.
 */
interface MeetingCallbacks {

    void onRetry();

    void onMeetingSelected(MeetingInfo meetingInfo);

    void onMeetingLoaded(MeetingInfo meetingInfo);

    void onCancelled();
}
