package com.vmware.ixlerio.ui.thanks;

import com.vmware.ixlerio.model.Thanks;
import com.vmware.ixlerio.succubus.core.Descriptor;
import com.vmware.ixlerio.succubus.core.Module;
import com.vmware.ixlerio.ui.thanks.renderers.ThanksRenderer;

/**
 * Maps Thanks to ThanksRenderer under the keys stream, detail and userActivity, so all three use
 * one renderer.
 */
public class ThanksDescriptorRegistry extends Module {

	@Override
	public void register() {
		super.register();
		//Register Renderers
		descriptors.add(new Descriptor(Thanks.class, ThanksRenderer.class, "stream"));
		descriptors.add(new Descriptor(Thanks.class, ThanksRenderer.class, "detail"));
		descriptors.add(new Descriptor(Thanks.class, ThanksRenderer.class, "userActivity"));
	}
}
