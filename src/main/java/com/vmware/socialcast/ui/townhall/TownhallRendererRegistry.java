/*
 * Registers TownhallRenderer as the renderer for Event objects under three names, "stream",
 * "detail" and "userActivity", by appending descriptors to the list it inherits from Module when
 * the module registers.
 */
package com.vmware.socialcast.ui.townhall;

import com.vmware.socialcast.model.Event;
import com.vmware.socialcast.succubus.core.Descriptor;
import com.vmware.socialcast.succubus.core.Module;
import com.vmware.socialcast.ui.townhall.renderers.TownhallRenderer;

public class TownhallRendererRegistry extends Module {

	@Override
	public void onRegister() {
		super.onRegister();
		
		descriptors.add(new Descriptor(Event.class, TownhallRenderer.class, "stream"));
		descriptors.add(new Descriptor(Event.class, TownhallRenderer.class, "detail"));
		descriptors.add(new Descriptor(Event.class, TownhallRenderer.class, "userActivity"));
	}

	
	
}
