/*
 * Registers a single descriptor when the module is registered, mapping String models named
 * "dashbaord" to DashboardHeaderRenderer results; super.onRegister() runs first and the descriptor
 * is appended to the inherited descriptors list.
 */
package com.vmware.socialcast.ui.dashboard;

import com.vmware.socialcast.succubus.core.Descriptor;
import com.vmware.socialcast.succubus.core.Module;
import com.vmware.socialcast.ui.dashboard.renderers.DashboardHeaderRenderer;

public class DashboardHeaderSetup extends Module {

	@Override
	public void onRegister() {
		super.onRegister();

		// Binds String models registered under this name to the header renderer
		Descriptor descriptor = new Descriptor();
		descriptor.setName("dashbaord");
		descriptor.setModelClass(String.class);
		descriptor.setResultClass(DashboardHeaderRenderer.class);
		descriptors.add(descriptor);
	}

}
