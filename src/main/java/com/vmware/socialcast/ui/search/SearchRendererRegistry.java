/*
 * Registers two search descriptors with the module, each pairing a name with a model class and the
 * renderer class that draws it: one for dashboard placeholders and one for message results in the
 * full feed.
 */
package com.vmware.socialcast.ui.search;

import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.succubus.core.Descriptor;
import com.vmware.socialcast.succubus.core.Module;
import com.vmware.socialcast.ui.search.adapters.SearchPlaceholder;
import com.vmware.socialcast.ui.search.renderers.DashboardSearchRenderer;
import com.vmware.socialcast.ui.search.renderers.SearchMessageRenderer;

public final class SearchRendererRegistry extends Module {

    @Override
    public void onRegister() {
        // The parent registration runs first, before this module adds its own entries to the
        // inherited descriptors list.
        super.onRegister();

        // Dashboard results
        Descriptor dashbaordDescriptor = new Descriptor();
        dashbaordDescriptor.setName("dashbaord");
        dashbaordDescriptor.setModelClass(SearchPlaceholder.class);
        dashbaordDescriptor.setResultClass(DashboardSearchRenderer.class);
        descriptors.add(dashbaordDescriptor);

        // Full feed results
        Descriptor feedDescriptor = new Descriptor();
        feedDescriptor.setName("searchResult");
        feedDescriptor.setModelClass(Message2.class);
        feedDescriptor.setResultClass(SearchMessageRenderer.class);
        descriptors.add(feedDescriptor);
    }
}
