/*
 * Registers ProjectRenderer as the renderer for ProjectShareMessage items in the stream, detail
 * and userActivity contexts, adding one Descriptor per context after the base Module's own
 * registration has run.
 */
package com.vmware.socialcast.ui.projects;

import com.vmware.socialcast.model.ProjectShareMessage;
import com.vmware.socialcast.succubus.core.Descriptor;
import com.vmware.socialcast.succubus.core.Module;
import com.vmware.socialcast.ui.projects.renderers.ProjectRenderer;

public class ProjectRendererRegistry extends Module {

    @Override
    public void onRegister() {
        super.onRegister();
        descriptors.add(new Descriptor(ProjectShareMessage.class, ProjectRenderer.class, "stream"));
        descriptors.add(new Descriptor(ProjectShareMessage.class, ProjectRenderer.class, "detail"));
        descriptors.add(new Descriptor(ProjectShareMessage.class, ProjectRenderer.class, "userActivity"));
    }

}
