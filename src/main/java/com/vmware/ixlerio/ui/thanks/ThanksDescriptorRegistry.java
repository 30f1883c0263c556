/*
 * Registers ThanksRenderer as the renderer for Thanks models in three display contexts when the
 * module is registered.
 */
package com.vmware.ixlerio.ui.thanks;

import com.vmware.socialcast.model.Thanks;
import com.vmware.socialcast.succubus.core.Descriptor;
import com.vmware.socialcast.succubus.core.Module;
import com.vmware.socialcast.ui.thanks.renderers.ThanksRenderer;

public class ThanksDescriptorRegistry extends Module {

	@Override
	public void onRegister() {
		// The superclass registration runs first, before these descriptors are appended.
		super.onRegister();
		//Register Renderers
		descriptors.add(new Descriptor(Thanks.class, ThanksRenderer.class, "stream"));
		descriptors.add(new Descriptor(Thanks.class, ThanksRenderer.class, "detail"));
		descriptors.add(new Descriptor(Thanks.class, ThanksRenderer.class, "userActivity"));
	}
}
