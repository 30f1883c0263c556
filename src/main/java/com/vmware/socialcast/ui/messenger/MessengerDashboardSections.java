/*
 * Registers two renderer descriptors when the module is registered, each pairing a name with a
 * model class and the renderer class used for it: one for the messenger dashboard placeholder and
 * one for conversations in a conversation list.
 */
package com.vmware.socialcast.ui.messenger;

import com.vmware.socialcast.model.Conversation;
import com.vmware.socialcast.succubus.core.Descriptor;
import com.vmware.socialcast.succubus.core.Module;
import com.vmware.socialcast.ui.messenger.renderers.ConversationRenderer;
import com.vmware.socialcast.ui.messenger.renderers.MessengerDashboardRenderer;
import com.vmware.socialcast.ui.messenger.supportClasses.MessengerPlaceholder;

public class MessengerDashboardSections extends Module {

  @Override
  public void onRegister() {
    super.onRegister();

    // register custom renderers
    Descriptor descriptor;
    descriptor = new Descriptor();
    descriptor.setName("dashbaord");
    descriptor.setModelClass(MessengerPlaceholder.class);
    descriptor.setResultClass(MessengerDashboardRenderer.class);
    descriptors.add(descriptor);

    // The same local is reused; the first descriptor is already in descriptors, so replacing the
    // reference here does not lose it.
    descriptor = new Descriptor();
    descriptor.setName("PURPOSE_CONVERSATION_LIST");
    descriptor.setModelClass(Conversation.class);
    descriptor.setResultClass(ConversationRenderer.class);
    descriptors.add(descriptor);
  }
}
