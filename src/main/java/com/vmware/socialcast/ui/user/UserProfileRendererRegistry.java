/*
 * Registers the renderers used on the user profile screen by adding descriptors, each pairing a
 * model class with a renderer class under a name. Three descriptors share the name "userInfo" and
 * differ only in model class. A String maps to the header renderer, while NameValueOption and
 * BasicNameValuePair both map to the entry renderer, so one list can mix section headers with
 * either kind of pair. Group models under "userThanks" render as thanks badges, and Attachment
 * models under "userImages" render as photos.
 */
package com.vmware.socialcast.ui.user;

import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.model.Group;
import com.vmware.socialcast.model.NameValueOption;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.succubus.core.Descriptor;
import com.vmware.socialcast.succubus.core.Module;
import com.vmware.ixlerio.ui.user.renderers.UserProfileDashboardRenderer;
import com.vmware.ixlerio.ui.user.renderers.UserProfileInfoEntryRenderer;
import com.vmware.ixlerio.ui.user.renderers.UserProfileInfoHeaderRenderer;
import com.vmware.ixlerio.ui.user.renderers.UserProfilePhotoRenderer;
import com.vmware.ixlerio.ui.user.renderers.UserProfileThanksBadgeRenderer;

import org.apache.http.message.BasicNameValuePair;

public class UserProfileRendererRegistry extends Module {
   
   @Override
   public void onRegister() {
      // super.onRegister runs before any descriptors are added.
      super.onRegister();

      // One variable is reused, but each block creates a new Descriptor before setting its fields,
      // so a later block never changes an entry that was already added.
      Descriptor descriptor;

      descriptor = new Descriptor();
      descriptor.setName("dashbaord");
      descriptor.setModelClass(User2.class);
      descriptor.setResultClass(UserProfileDashboardRenderer.class);
      descriptors.add(descriptor);
      
      descriptor = new Descriptor();
      descriptor.setName("userInfo");
      descriptor.setModelClass(String.class);
      descriptor.setResultClass(UserProfileInfoHeaderRenderer.class);
      descriptors.add(descriptor);
      
      descriptor = new Descriptor();
      descriptor.setName("userInfo");
      descriptor.setModelClass(NameValueOption.class);
      descriptor.setResultClass(UserProfileInfoEntryRenderer.class);
      descriptors.add(descriptor);
      
      // BasicNameValuePair comes from the Apache HTTP library. Registering it beside
      // NameValueOption lets either pair type render as a profile info entry.
      descriptor = new Descriptor();
      descriptor.setName("userInfo");
      descriptor.setModelClass(BasicNameValuePair.class);
      descriptor.setResultClass(UserProfileInfoEntryRenderer.class);
      descriptors.add(descriptor);
      
      descriptor = new Descriptor();
      descriptor.setName("userThanks");
      descriptor.setModelClass(Group.class);
      descriptor.setResultClass(UserProfileThanksBadgeRenderer.class);
      descriptors.add(descriptor);
      
      descriptor = new Descriptor();
      descriptor.setName("userImages");
      descriptor.setModelClass(Attachment.class);
      descriptor.setResultClass(UserProfilePhotoRenderer.class);
      descriptors.add(descriptor);
      
      
   }
   
}
