/*
 * Prepares the app's shared services for a context and then registers the UI modules with the
 * descriptor Registry. initialize sets up the session manager and gives the cache manager its
 * context before any module is registered. Registering a module calls its onRegister and indexes
 * its descriptors by name and model class.
 */
package com.vmware.socialcast.services;

import android.content.Context;

import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.succubus.core.Registry;
import com.vmware.ixlerio.ui.challenge.ChallengeRendererRegistry;
import com.vmware.ixlerio.ui.composer.GroupSelectorComposerRegistry;
import com.vmware.socialcast.ui.dashboard.DashboardHeaderSetup;
import com.vmware.socialcast.ui.externalResource.ExternalResourceRenderers;
import com.vmware.socialcast.ui.group.GroupStreamRenderers;
import com.vmware.socialcast.ui.messenger.MessengerDashboardSections;
import com.vmware.socialcast.ui.poll.PollRendererRegistry;
import com.vmware.socialcast.ui.projects.ProjectRendererRegistry;
import com.vmware.socialcast.ui.search.SearchRendererRegistry;
import com.vmware.socialcast.ui.stream.StreamRendererRegistry;
import com.vmware.ixlerio.ui.thanks.ThanksDescriptorRegistry;
import com.vmware.socialcast.ui.townhall.TownhallRendererRegistry;
import com.vmware.socialcast.ui.user.UserProfileRendererRegistry;

public class ServiceInitializer {

    private static ServiceInitializer instance = null;

    /**
     * Lazily creates one instance and returns it on later calls.
     */
    public static ServiceInitializer getInstance() {
        if (instance == null) {
            instance = new ServiceInitializer();
        }
        return instance;
    }

    protected ServiceInitializer() {
    }

    /**
     * Each call repeats all three steps and creates fresh module instances.
     */
    public void initialize(Context context) {
        SessionManager.getInstance().init(context);
        CacheManager.getInstance().setContext(context);
        registerUiModules();
    }

    private void registerUiModules() {
        // Order matters only for duplicates: a later module's descriptor with the same name and
        // model class replaces an earlier one in the Registry.
        Registry registry = Registry.getInstance();
        registry.register(new DashboardHeaderSetup());
        registry.register(new StreamRendererRegistry());
        registry.register(new GroupStreamRenderers());
        registry.register(new ProjectRendererRegistry());
        registry.register(new UserProfileRendererRegistry());
        registry.register(new ExternalResourceRenderers());
        registry.register(new TownhallRendererRegistry());
        registry.register(new ChallengeRendererRegistry());
        registry.register(new PollRendererRegistry());
        registry.register(new ThanksDescriptorRegistry());
        registry.register(new SearchRendererRegistry());
        registry.register(new GroupSelectorComposerRegistry());
        registry.register(new MessengerDashboardSections());
    }
}
