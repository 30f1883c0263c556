/*
 * Registers renderer descriptors on module registration. One descriptor binds MessageStream to
 * DashboardStreamRenderer under the name "dashbaord". Three more bind LabeledItem to
 * GroupCreationRenderer under the names stream, detail and userActivity.
 */
package com.vmware.socialcast.ui.group;

import com.vmware.socialcast.model.LabeledItem;
import com.vmware.socialcast.model.MessageStream;
import com.vmware.socialcast.succubus.core.Descriptor;
import com.vmware.socialcast.succubus.core.Module;
import com.vmware.socialcast.ui.group.renderers.DashboardStreamRenderer;
import com.vmware.socialcast.ui.group.renderers.GroupCreationRenderer;

public class GroupStreamRenderers extends Module {

    @Override
    @SuppressWarnings("unchecked")
    public void onRegister() {
        // The superclass registration runs first, before any descriptor is added to descriptors.
        super.onRegister();
        Descriptor descriptor = new Descriptor();
        descriptor.setName("dashbaord");
        descriptor.setModelClass(MessageStream.class);
        descriptor.setResultClass(DashboardStreamRenderer.class);
        descriptors.add(descriptor);

        // LabeledItem and GroupCreationRenderer are paired three times, and the pairs differ only
        // in the name string.
        descriptors.add(new Descriptor(LabeledItem.class, GroupCreationRenderer.class, "stream"));
        descriptors.add(new Descriptor(LabeledItem.class, GroupCreationRenderer.class, "detail"));
        descriptors.add(new Descriptor(LabeledItem.class, GroupCreationRenderer.class, "userActivity"));

    }
}
