/*
 * Registers PollRenderer as the renderer for Poll2 items in three display contexts (stream, detail
 * and userActivity), adding one Descriptor per context after the base Module registration runs.
 */
package com.vmware.socialcast.ui.poll;

import com.vmware.socialcast.model.Poll2;
import com.vmware.socialcast.succubus.core.Descriptor;
import com.vmware.socialcast.succubus.core.Module;
import com.vmware.socialcast.ui.poll.renderers.PollRenderer;

public class PollRendererRegistry extends Module {

    @Override
    public void onRegister() {
        super.onRegister();
        descriptors.add(new Descriptor(Poll2.class, PollRenderer.class, "stream"));
        descriptors.add(new Descriptor(Poll2.class, PollRenderer.class, "detail"));
        descriptors.add(new Descriptor(Poll2.class, PollRenderer.class, "userActivity"));
    }
}
