package com.vmware.socialcast.ui.stream.items;

import com.vmware.socialcast.model.Liker;
import com.vmware.socialcast.model.Membership;
import com.vmware.socialcast.model.Stream;
import com.vmware.ixlerio.ui.state.ViewMode;
import com.vmware.socialcast.ui.stream.supportClasses.TextTriple;

import java.util.List;
import java.util.Map;

public class StreamDetails extends ViewMode {
    /** count of a partial result, one per update, posted before the closing event. */
    public static final int RESULT_UPDATED = 1;
    /** count of the closing event when the subscription is gone (404): poll again after a long pause. */
    public static final int COUNT_IDLE = -2;

    public String streamId;
    public String label;
    public List<String> tags;

    public List<TextTriple> reactions;
    public Map<String, Liker> properties;
    public List<Stream> attachments;
    public List<Stream> replies;

    public Membership author;
    public int count;

    /**
     * The mode is always ViewMode.FAILURE. Only id and label are set here; lists, map, author
     * and count keep their defaults until assigned.
     */
    public StreamDetails(String id, String label) {
        super(ViewMode.FAILURE);
        this.streamId = id;
        this.label = label;
    }
}
