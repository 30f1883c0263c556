package com.vmware.socialcast.ui.stream.items;

import com.vmware.socialcast.model.Liker;
import com.vmware.socialcast.model.Membership;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.ui.state.ViewMode;
import com.vmware.socialcast.ui.stream.supportClasses.TextTriple;

import java.util.List;
import java.util.Map;

public class StreamDetails extends ViewMode {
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
     * The mode is always ViewMode.SECONDARY. Only id and label are set here; lists, map, author
     * and count keep their defaults until assigned.
     */
    public StreamDetails(String id, String label) {
        super(ViewMode.SECONDARY);
        this.streamId = id;
        this.label = label;
    }
}
