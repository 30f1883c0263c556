/*
 * Registers renderer descriptors, each pairing a model class and a renderer class under a view
 * name: "stream", "detail" or "userActivity". FormattedMessage uses the profile-photo renderer in
 * all three views. Message2 switches to DetailMessageRenderer only in "detail". Comment has only a
 * "detail" entry.
 */
package com.vmware.socialcast.ui.stream;

import com.vmware.socialcast.model.Comment;
import com.vmware.socialcast.model.FormattedMessage;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.succubus.core.Descriptor;
import com.vmware.socialcast.succubus.core.Module;
import com.vmware.socialcast.ui.stream.renderers.DetailCommentRenderer;
import com.vmware.socialcast.ui.stream.renderers.DetailMessageRenderer;
import com.vmware.socialcast.ui.stream.renderers.StreamMessageRenderer;
import com.vmware.socialcast.ui.stream.renderers.StreamProfilePhotoRenderer;

public final class StreamRendererRegistry extends Module {
    @Override
    public void onRegister() {
        // The base registration runs first, and then this module appends its own entries to the
        // inherited descriptors list.
        super.onRegister();

        descriptors.add(new Descriptor(FormattedMessage.class, StreamProfilePhotoRenderer.class, "stream"));
        descriptors.add(new Descriptor(FormattedMessage.class, StreamProfilePhotoRenderer.class, "detail"));
        descriptors.add(new Descriptor(FormattedMessage.class, StreamProfilePhotoRenderer.class, "userActivity"));

        descriptors.add(new Descriptor(Message2.class, StreamMessageRenderer.class, "stream"));
        descriptors.add(new Descriptor(Message2.class, StreamMessageRenderer.class, "userActivity"));
        descriptors.add(new Descriptor(Message2.class, DetailMessageRenderer.class, "detail"));

        // This entry is built with the no-arg constructor and setters rather than the
        // three-argument form. All three setters must run before it is added, or the entry lacks a
        // name, model or renderer.
        Descriptor commentDetail = new Descriptor<Comment, DetailCommentRenderer>();
        commentDetail.setName("detail");
        commentDetail.setModelClass(Comment.class);
        commentDetail.setResultClass(DetailCommentRenderer.class);

        descriptors.add(commentDetail);
    }
}
