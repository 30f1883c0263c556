/*
 * Registers one descriptor at module registration that pairs the Group2 model class with
 * GroupSelectorRenderer under the name composerGroupSelector.
 */
package com.vmware.ixlerio.ui.composer;

import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.succubus.core.Descriptor;
import com.vmware.socialcast.succubus.core.Module;
import com.vmware.ixlerio.ui.composer.renderers.GroupSelectorRenderer;

public class GroupSelectorComposerRegistry extends Module {

    @Override
    public void onRegister() {
        super.onRegister();

        Descriptor<Group2, GroupSelectorRenderer> descriptor = new Descriptor<Group2, GroupSelectorRenderer>();
        descriptor.setName("composerGroupSelector");
        descriptor.setModelClass(Group2.class);
        descriptor.setResultClass(GroupSelectorRenderer.class);
        // The parent's registration runs first, then this descriptor is appended to the inherited
        // descriptors collection.
        descriptors.add(descriptor);
    }
}
