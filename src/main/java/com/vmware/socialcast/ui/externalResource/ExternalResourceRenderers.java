/*
 * Registers the renderers for OEmbed link previews. After the base registration it adds one
 * descriptor per context, pairing OEmbed with LinkRenderer for "stream", "detail" and
 * "userActivity", and with CommentLinkRenderer for "comment".
 */
package com.vmware.socialcast.ui.externalResource;

import com.vmware.socialcast.model.OEmbed;
import com.vmware.socialcast.succubus.core.Descriptor;
import com.vmware.socialcast.succubus.core.Module;
import com.vmware.socialcast.ui.externalResource.renderers.CommentLinkRenderer;
import com.vmware.socialcast.ui.externalResource.renderers.LinkRenderer;

public class ExternalResourceRenderers extends Module
{
    @Override
    public void onRegister()
    {
        super.onRegister();
        descriptors.add(new Descriptor(OEmbed.class, LinkRenderer.class, "stream"));
        descriptors.add(new Descriptor(OEmbed.class, LinkRenderer.class, "detail"));
        descriptors.add(new Descriptor(OEmbed.class, LinkRenderer.class, "userActivity"));
        descriptors.add(new Descriptor(OEmbed.class, CommentLinkRenderer.class, "comment"));
    }
}
