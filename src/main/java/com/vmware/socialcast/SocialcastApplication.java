package com.vmware.socialcast;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.vmware.socialcast.account.IxlerioAccountAuthenticator;
import com.vmware.socialcast.api.IxlerioApi;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.services.ServiceInitializer;
import com.vmware.socialcast.ui.common.ToolbarStyler;
import com.vmware.socialcast.ui.dashboard.items.DashboardController;
import com.vmware.socialcast.ui.group.list.ItemListenerHub;
import com.vmware.socialcast.ui.utils.FeatureFlags;

/**
 * The process-wide state of the app: the shared managers and what the screens tell each other
 * about what is in front. Several members keep names that say another thing than they hold.
 */
public class SocialcastApplication extends Application {

    // The same OAuth client as MainActivity's static block; whichever runs first creates IxlerioApi.
    private static final String OAUTH_KEY = "YOUR_OAUTH_KEY";
    private static final String OAUTH_SECRET = "YOUR_OAUTH_SECRET";
    private static final String OAUTH_CALLBACK = "scsocialcastandroid://authorize";

    private static SocialcastApplication instance;

    private DashboardController dashboardManager;
    private ToolbarStyler commonManager;
    private ItemListenerHub groupManager;

    /** Cold start from a notification: set by the notification launcher, cleared by the shell. */
    private boolean sessionExpired;
    /** Id of the stream on screen. */
    private String visibleStreamId;
    /** Id of the group on screen; its notifications are suppressed. */
    private String visibleGroupId;
    /** A conversation screen is in front. */
    private boolean conversationInFront;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        IxlerioApi.getInstance(OAUTH_KEY, OAUTH_SECRET, OAUTH_CALLBACK);
        try {
            IxlerioApi.setAppVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        FeatureFlags.registerDefaultFeatures();
        ServiceInitializer.getInstance().initialize(this);

        dashboardManager = new DashboardController(this);
        commonManager = new ToolbarStyler(this);
        groupManager = new ItemListenerHub(this);

        IxlerioAccountAuthenticator.initAccountManager();
    }

    public static SocialcastApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static Context b() {
        return instance.getApplicationContext();
    }

    /** A session was restored in this process before the caller came. */
    public boolean isSessionActive() {
        return SessionManager.getInstance().isLoggedIn();
    }

    public boolean isSessionExpired() {
        return sessionExpired;
    }

    public void setSessionExpired(boolean sessionExpired) {
        this.sessionExpired = sessionExpired;
    }

    public DashboardController getDashboardManager() {
        return dashboardManager;
    }

    public ToolbarStyler getCommonManager() {
        return commonManager;
    }

    public ItemListenerHub getGroupManager() {
        return groupManager;
    }

    public String getVisibleStreamId() {
        return visibleStreamId;
    }

    public void setVisibleStreamId(String visibleStreamId) {
        this.visibleStreamId = visibleStreamId;
    }

    public String getVisibleGroupId() {
        return visibleGroupId;
    }

    public void setVisibleGroupId(String visibleGroupId) {
        this.visibleGroupId = visibleGroupId;
    }

    public boolean isConversationInFront() {
        return conversationInFront;
    }

    public void setConversationInFront(boolean conversationInFront) {
        this.conversationInFront = conversationInFront;
    }
}
