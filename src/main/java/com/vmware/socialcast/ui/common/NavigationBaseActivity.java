/*
 * Base activity for screens with a navigation drawer: it registers with the default EventBus in
 * onCreate and unregisters in onDestroy, picks a theme, and, when UserStatus.isSocialChatActive()
 * is true, sets the drawer layout and wires drawerLayout and drawerToggle through setupDrawer.
 * Drawer picks in onSectionSelected, openTab and openSubTab detach drawerToggle and attach a
 * one-shot b whose b(View) callback re-attaches it and then starts the target activity.
 * onActivityResult parks child results in logoutPending, pendingFilterResult and
 * pendingStreamResult, and onPostResume acts on them. EventBus events update the count badge, show
 * the access, password and terms dialogs, and reopen the default stream through showDefaultStream,
 * whose homeStreamShown and mentionsShown flags other navigation methods read.
 */
package com.vmware.socialcast.ui.common;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.ab;
import android.support.v4.app.ag;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.b;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.MainActivity;
import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.ixlerio.account.AcceptTermsWebActivity;
import com.vmware.ixlerio.account.ChangePasswordWebActivity;
import com.vmware.ixlerio.counter.Counter;
import com.vmware.socialcast.gcm.NotificationHelper;
import com.vmware.socialcast.model.MessageStream;
import com.vmware.socialcast.model.Section;
import com.vmware.socialcast.model.Reaction;
import com.vmware.socialcast.model.UnreadCounts;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.network.AttachmentManager;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.services.DataUpdateService;
import com.vmware.socialcast.services.Navigator;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.dashboard.activities.DashboardFilterActivity;
import com.vmware.socialcast.ui.dashboard.activities.SettingsActivity;
import com.vmware.socialcast.ui.dashboard.fragments.DashboardFragment;
import com.vmware.socialcast.ui.dashboard.fragments.DashboardListFragment;
import com.vmware.socialcast.ui.dashboard.items.DashboardController;
import com.vmware.socialcast.ui.dashboard.items.FlagHolder;
import com.vmware.socialcast.ui.dashboard.items.MembershipBatch;
import com.vmware.socialcast.ui.dashboard.items.MembershipPage;
import com.vmware.socialcast.ui.dashboard.items.Spacer;
import com.vmware.ixlerio.ui.group.activities.SocialChatGroupActivity;
import com.vmware.socialcast.ui.login.session.LoginSessionLoader;
import com.vmware.socialcast.ui.messenger.activities.MessengerActivity;
import com.vmware.socialcast.ui.messenger.dto.MessengerEvent;
import com.vmware.socialcast.ui.search.activities.SearchActivity;
import com.vmware.ixlerio.ui.state.TextViewMode;
import com.vmware.socialcast.ui.stream.activities.StreamActivity;
import com.vmware.socialcast.ui.utils.AppUtils;
import com.vmware.socialcast.ui.utils.BadgeDrawables;
import com.vmware.socialcast.ui.utils.KeyboardUtils;
import com.vmware.socialcast.ui.utils.PermissionHelper;
import com.vmware.socialcast.ui.utils.UserStatus;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * <pre>
 * Base class for activities having a navigation drawer.
 * </pre>
 */
public abstract class NavigationBaseActivity extends e implements DashboardFragment.SectionSelectionListener, DashboardFragment.NavigationListener {

    /**
     * Assigned in this class only by setupDrawer, from R.id.rootLeftNavLayout, so it is null until
     * then; most methods here check it for null before use.
     */
    protected android.support.v4.widget.DrawerLayout drawerLayout;
    /**
     * Created in setupDrawer. Each drawer pick removes it from drawerLayout while a one-shot b is
     * attached, and that b's b(View) callback adds it back.
     */
    protected b drawerToggle;
    /**
     * Both setTitle overloads write here instead of to the window; this class never assigns it, so
     * it holds whatever a subclass stored.
     */
    protected TextView titleView;
    /**
     * Set by an OK result for request 100 carrying UI_SHOULD_LOGOUT, and by a FlagHolder event
     * with a true flag. onPostResume clears it, ends the session and restarts MainActivity. While
     * it is set, showAccessExpiredDialog does nothing.
     */
    protected boolean logoutPending = false;
    protected boolean navigating = false;
    /**
     * Several methods reassign this from the application's dashboard manager right before changing
     * the selection, so they do not rely on an earlier value.
     */
    protected DashboardController dashboardData;
    /**
     * showContent and hideContent switch between this view and drawerLayout; when it is null they
     * only make drawerLayout visible.
     */
    protected View overlayView;
    protected Toolbar toolbar;
    /**
     * Filled in onCreate from the application's getCommonManager().
     */
    protected ToolbarStyler appComponent;
    protected PermissionHelper permissionHelper;
    /**
     * Non-null while the access-expired dialog exists; showAccessExpiredDialog uses it as its
     * guard, and the dialog's button and onDestroy set it back to null.
     */
    protected AlertDialog loginDialog;
    /**
     * Guard for showTosChangedDialog; reset to null by the dialog's OK button or by onDestroy
     * while it is showing.
     */
    protected AlertDialog tosDialog;
    /**
     * Guard for showPasswordExpiredDialog; reset to null by the change-password button or by
     * onDestroy while it is showing.
     */
    protected AlertDialog passwordDialog;
    /**
     * True from the moment the password-expired dialog is shown until its button is pressed. While
     * true, a Counter event with count 404 does not bring up the access-expired dialog.
     */
    private boolean passwordExpiredShown;
    /**
     * Reset by every showDefaultStream call and set only when that call opened a stream named Home
     * or Home Stream. openSubTab and openStreamActivity read it so the same stream is not opened
     * twice.
     */
    private boolean homeStreamShown;
    private boolean mentionsShown;

    protected boolean needsRefresh = false;

    /**
     * Last count passed to setSectionTitle. It starts at 0, so a non-forced call with 0 before any
     * other call changes nothing.
     */
    private int currentSection;

    /**
     * Holds the data of an OK result for request 600, which openTab uses for
     * DashboardFilterActivity. onPostResume replays it through onSectionSelected and then clears
     * it.
     */
    protected Intent pendingFilterResult;
    /**
     * Holds the data of an OK result for request 9001. onPostResume opens its StreamId extra and
     * clears it, but only on a resume when no filter result is also waiting.
     */
    protected Intent pendingStreamResult;

    /**
     * {@inheritDoc}
     *
     * @see android.support.v7.app.e#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isRegistered check keeps this instance registered at most once; onDestroy performs
        // the matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The theme is chosen before setContentView, so the inflated layout is built with the
        // selected style.
        applyCustomTheme();

        // Only with isSocialChatActive() true does this class set a layout here; otherwise no
        // content view is set in this method.
        if (UserStatus.isSocialChatActive()) {
            setContentView(R.layout.leftnav_drawer_layout);
        }

        appComponent = ((SocialcastApplication)getApplication()).getCommonManager();
    }

    /**
     * Apply theme if required
     */
    protected void applyCustomTheme() {
        // Calls super.setTheme directly, so any subclass override of setTheme is bypassed.
        if (UserStatus.isSocialChatActive()) {
            super.setTheme(R.style.SocialChatAppTheme);
        } else {
            super.setTheme(R.style.V3AppTheme);
        }
    }

    /**
     * Sets the toolbar as the action bar and sets up the drawer when SocialChat is active.
     *
     * @param _toolbar Toolbar
     * */
    @Override
    public void a(Toolbar _toolbar){
        // Any toolbar passed through a(Toolbar) also gets setupDrawer, but only while
        // isSocialChatActive() is true.
        super.a(_toolbar);

        if(UserStatus.isSocialChatActive()){
            setupDrawer();
        }
    }

    /**
     * Sets the toolbar as the action bar and optionally sets up the drawer.
     *
     * @param _toolbar
     */
    public void setToolbar (Toolbar _toolbar, boolean selectNavigation){
        // Unlike the a(Toolbar) override, this ignores UserStatus and lets the caller decide
        // whether setupDrawer runs.
        super.a(_toolbar);
        if(selectNavigation){
            setupDrawer();
        }

    }

    /**
     * Returns false only for names equal to the bookmarked or settings_mentions strings. The home
     * and company checks, and every other name, give true; for example, a name equal to
     * getString(R.string.company_stream) returns true at the third test.
     */
    protected static boolean isRegularStream(final Context context, final String name) {
        if (context.getString(R.string.home_stream).equals(name)) {
            return true;
        } else if (context.getString(R.string.bookmarked).equals(name)) {
            return false;
        } else if (context.getString(R.string.company_stream).equals(name)) {
            return true;
        } else if (context.getString(R.string.settings_mentions).equals(name)) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();

        // adjustSoftInput only acts when the left drawer reports open, so it does nothing while
        // drawerLayout is still null.
        adjustSoftInput();

        // initDrawerContent is the subclass hook, and it runs on every start, not only the first.
        initDrawerContent();
    }

    /**
     * Sets up the drawer content
     * */
    protected abstract void initDrawerContent();

    /**
     * {@inheritDoc}
     *
     * @see android.support.v7.app.e#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // result stays true for items taken by handleDrawerMenuItem and for the home item; only
        // other items take their result from super.
        boolean result = true;
        if (handleDrawerMenuItem(item)) {
            // The toggle has handled the action
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // For android.R.id.home the static ag.a(this) is called, and the item counts
                    // as handled.
                    ag.a(this);
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTitle(CharSequence title) {
        // The title goes to titleView and not to the framework's setTitle, so the window title
        // itself is left unchanged.
        titleView.setText(title);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTitle(int resId) {
        // Resolves the string resource and routes it through setTitle(CharSequence), so both
        // overloads end in titleView.
        setTitle(getString(resId));
    }

    protected void setupHomeButton() {
        // The result of f() is checked for null before anything is applied to it.
        android.support.v7.app.a actionBar = f();

        if (actionBar != null) {
            // With isSocialChatActive() true nothing is changed here. actionBar.b(true) and the
            // actionbar_up drawable are applied only when it is false, while setSectionTitle
            // covers the other case.
            if (!UserStatus.isSocialChatActive()) {
                actionBar.b(true);
                actionBar.b(R.drawable.actionbar_up);
            }
        }
    }

    /**
     * Sets up the drawer
     * */
    protected void setupDrawer() {
        // findViewById returns null when the current layout has no rootLeftNavLayout; onCreate
        // sets the layout that is looked up here only when isSocialChatActive() is true.
        drawerLayout = (android.support.v4.widget.DrawerLayout) findViewById(R.id.rootLeftNavLayout);

        // Runs on every setupDrawer call; setupDashboardFragment itself skips the replacement when
        // a fragment of the right type is already present.
        setupDashboardFragment();

        // The anonymous b overrides a(View). It hides the keyboard, and only when the view's id is
        // R.id.dashboard_fragment it calls the onDrawerOpened hook and starts a data update, which
        // also reselects the default stream.
        drawerToggle = new b(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void a(View drawerView) {
                KeyboardUtils.hideKeyboard(NavigationBaseActivity.this);

                if (drawerView.getId() == R.id.dashboard_fragment) {
                    onDrawerOpened();
                    startDataUpdate(NavigationBaseActivity.this);
                }
            }
        };

        // Subclasses override setupDrawerToggle to change how the new drawerToggle is attached.
        setupDrawerToggle(drawerLayout, drawerToggle);

    }

    /**
     * Drawer opened. Setup Nav drawer
     * */
    protected void onDrawerOpened(){}

    /**
     * Setups the drawer toggle. Implementations can override this method for custom drawer
     * icon.
     *
     * @param drawerLayout
     * @param drawerToggle
     */
    protected void setupDrawerToggle(final android.support.v4.widget.DrawerLayout drawerLayout, b drawerToggle) {
        drawerToggle.a(false);
        // getStreamList returns null when the application has no dashboard manager, and that null
        // goes to AppUtils.sumCountExcluding unchanged at the end of this method.
        List<Section> sections = getStreamList();
        // The click listener checks drawerLayout.h(Gravity.START) and calls f(Gravity.START) when
        // it is true, e(Gravity.START) otherwise.
        drawerToggle.a(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.h(Gravity.START)) {
                    drawerLayout.f(Gravity.START);
                } else {
                    drawerLayout.e(Gravity.START);
                }
            }
        });
        // drawerLayout now holds the same drawerToggle that the drawer-pick methods later remove
        // and add back around their one-shot b.
        drawerLayout.a(drawerToggle);

        // A transparent scrim leaves the content behind an open drawer undimmed.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        // Forced, so the badge is drawn even when the summed count equals currentSection, for
        // example 0 on the first call.
        setSectionTitle(AppUtils.sumCountExcluding(sections, null), true);
    }

    /**
     * Updates the drawer indicator, leaving out the item carried by the event.
     *
     * @param ct
     */
    public void onEventMainThread(TextViewMode ct) {
        // The sum leaves out whatever AppUtils.sumCountExcluding matches against ct.getText(). The
        // call is not forced, so the badge changes only when the new total differs from
        // currentSection.
        final List<Section> sections = getStreamList();
        setSectionTitle(AppUtils.sumCountExcluding(sections, ct.getText()), false);
    }

    protected void startDataUpdate(Context context) {
        // Starts the DataUpdateService update of all sections and then reselects the default
        // stream at once, without waiting for the update.
        startService(DataUpdateService.createUpdateAllSectionsIntent(context));
        selectDefaultStream();
    }

    /**
     * Selects the default stream. The dashboard data should be ready before the
     * call.
     */
    protected void selectDefaultStream() {
        final SocialcastApplication app = (SocialcastApplication) getApplication();
        // The field is refreshed from the application before any position is set, so the change
        // goes to the current dashboard manager.
        dashboardData = app.getDashboardManager();
        final String visibleStreamId = app.getVisibleStreamId();
        // The visible stream id is compared with the home stream first, then with mentions. A
        // match sets the position to -1 or -2 and returns. getHomeStream falls back to the cache's
        // default stream, so when no stream is named Home, a visible id equal to the default
        // stream's id also gives -1.
        if (visibleStreamId != null) {
            if (getHomeStream() != null && getHomeStream().getId().equals(visibleStreamId)) {
                dashboardData.setSelectionPosition(-1L);
                return;
            }

            if (getMentionsStream() != null && getMentionsStream().getId().equals(visibleStreamId)) {
                dashboardData.setSelectionPosition(-2L);
                return;
            }

        }
        // Reached when no visible stream id is set or it matched neither stream. The visible group
        // id is parsed as a long and used as the position directly; a non-numeric id throws
        // NumberFormatException.
        String selectedStreamId = app.getVisibleGroupId();
        if (selectedStreamId != null) {
            dashboardData.setSelectionPosition(Long.parseLong(selectedStreamId));
        }
    }
    protected List<Section> getStreamList(){
        // Reads the application through the static getInstance() and keeps the manager in a local
        // variable, so the dashboardData field is not changed. Returns null when there is no
        // dashboard manager.
        final SocialcastApplication app = (SocialcastApplication) SocialcastApplication.getInstance();
        DashboardController dashboardData = app.getDashboardManager();
        List<Section> sections = null;
        if (dashboardData != null) {
            sections = dashboardData.getMemberships();
        }
        return sections;
    }

    //Receives different pages
    public void onEventMainThread(MembershipPage page) {
        // Only a page whose total is 1 updates the badge, with no entry excluded and without
        // forcing.
        if (page.total == 1) {
            setSectionTitle(AppUtils.sumCountExcluding(page.memberships, null), false);
        }
    }

    //Receives batch
    public void onEventMainThread(MembershipBatch batch) {
        // Same rule as for MembershipPage: the badge updates only when batch.total is 1.
        if (batch.total == 1) {
            setSectionTitle(AppUtils.sumCountExcluding(batch.memberships, null), false);
        }    }

    /**
     * Shows the given count on the navigation drawer button when it changed
     * or when forced.
     *
     * @param selectedSectionTitle
     */
    protected void setSectionTitle(int selectedSectionTitle, boolean force) {
        // Without force, an unchanged count returns early. For example, with currentSection 3 a
        // new 3 does nothing, while a new 5 stores 5 and rebuilds the badge.
        if (selectedSectionTitle != currentSection || force) {

            currentSection = selectedSectionTitle;
            final android.support.v7.app.a actionBar = f();

            if (actionBar != null) {
                // The badge drawable built by BadgeDrawables.createCountBadge from the count goes
                // to actionBar.a, followed by d(true) and b(true).
                actionBar.a(BadgeDrawables.createCountBadge(selectedSectionTitle));
                actionBar.d(true);
                actionBar.b(true);
            }

            // drawerToggle is null until setupDrawer runs, so an event that arrives earlier
            // updates only the action bar.
            if (drawerToggle != null) {
                drawerToggle.a();
            }
        }

    }

    /**
     * Setups the dashboard fragment.
     * */
    protected void setupDashboardFragment(){

        Fragment fragment = null;
        // Whatever currently sits in the R.id.dashboard_fragment container decides below whether a
        // replacement is needed.
        Fragment dashboardFragment = e().a(R.id.dashboard_fragment);

        // With isSocialChatActive() true and a DashboardFragment already present, nothing is
        // replaced.
        if(UserStatus.isSocialChatActive() && dashboardFragment instanceof DashboardFragment){

            //DO NOTHING
        }else{
            // Otherwise a DashboardFragment is created when isSocialChatActive() is true, and a
            // DashboardListFragment only when it is false and the present fragment is not already
            // one.
            if(UserStatus.isSocialChatActive()){
                fragment = new DashboardFragment();
            }else if(!(dashboardFragment instanceof DashboardListFragment)){
                fragment = new DashboardListFragment();
            }

            // fragment stays null when a DashboardListFragment is already in place, so no
            // transaction is started.
            if(fragment != null) {
                // The new fragment goes into R.id.dashboard_fragment through the transaction from
                // e().a(), which is committed by transaction.b() and followed by e().b().
                ab transaction = e().a();
                transaction.b(R.id.dashboard_fragment, fragment);
                transaction.b();
                e().b();
            }
        }

    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.Activity#onPostCreate(android.os.Bundle)
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Skipped when setupDrawer has not run, since drawerToggle is still null.
        if (drawerToggle != null) {
            drawerToggle.a();
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        drawerToggle.a(config);
    }

    /**
     * Responds to the click in menu items
     *
     * @param item
     * @return
     */
    protected boolean handleDrawerMenuItem(MenuItem item) {
        // The checks run in order, so drawerToggle.a(item) is reached only with a non-null item,
        // an existing drawerToggle and isSocialChatActive() true. In any other case the item falls
        // through to the switch in onOptionsItemSelected.
        return item != null && drawerToggle != null && UserStatus.isSocialChatActive() && drawerToggle.a(item);
    }

    /**
     * Handles the selection of a section in the drawer.
     *
     * @param selectedSectionName - Name of the selected section
     * @param counts              - Extra information about the selected section
     * @param groupId             - ID of the group
     * @param chatOnly            - Whether the item is a chat item or not
     * @param presence            - Presence of the user(if chat item is selected)
     */
    @Override
    public void onSectionSelected(final String selectedSectionName, final UnreadCounts counts, final String groupId, final boolean chatOnly, final int presence) {
        // Acts only when drawerLayout exists and g(Gravity.LEFT) is true; otherwise the selection
        // is dropped. drawerToggle is swapped for a one-shot b, and f(Gravity.LEFT) is called
        // after it, so the navigation below runs from that b's b(View) callback and not at once.
        if (drawerLayout != null && drawerLayout.g(Gravity.LEFT)) {
            drawerLayout.b(drawerToggle);
            drawerLayout.a(new b(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

                @Override
                public void b(View drawerView) {
                    // The one-shot b removes itself and adds drawerToggle back before navigating,
                    // so later drawer events reach drawerToggle again.
                    super.b(drawerView);
                    drawerLayout.b(this);
                    drawerLayout.a(drawerToggle);
                    // openGroupStream parses groupId as a long, sets it as the selection and
                    // starts a data update; a null or non-numeric groupId throws before any screen
                    // opens.
                    openGroupStream(groupId);
                    // mentionsShown is true after any showDefaultStream call that opened something. A
                    // screen already opened that way is not opened again.
                    if (!mentionsShown) {
                        showDefaultStream(false);
                    }
                    // Chat items open MessengerActivity with groupId as the conversation id; every
                    // other item goes on to the SocialChatGroupActivity check.
                    if (chatOnly) {
                        Intent intent = new Intent(NavigationBaseActivity.this, MessengerActivity.class);
                        intent.putExtra("UI_PARAMS_SELECTED_CONVERSATION_ID", groupId);
                        startActivity(intent);
                    } else {
                        final MessageStream defaultStream = CacheManager.getInstance().getDefaultStream();
                        // showDefaultStream opens a group screen for a default stream that carries
                        // a message, so when that message's name equals the selected name, the
                        // same group is not opened a second time.
                        if (defaultStream == null || defaultStream.getMessage() == null || !selectedSectionName.equals(defaultStream.getMessage().getName())) {
                            Intent intent = new Intent(NavigationBaseActivity.this, SocialChatGroupActivity.class);
                            intent.putExtra("UI_PARAMS_SELECTED_GROUP_NAME", selectedSectionName);
                            intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", groupId);
                            intent.putExtra("UI_PARAMS_PRESENCE", presence);
                            if (counts != null) counts.putIntoIntent(intent);
                            // On API 19 and below, NEW_TASK with CLEAR_TASK clears the current
                            // task, so the group screen becomes its root; newer versions start it
                            // on top of the stack.
                            if (Build.VERSION.SDK_INT <= 19) {
                                //finish all the activities of the stack below and from now on, that activity will be the root one in the stack
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            }
                            startActivity(intent);
                        }
                    }

                    // This activity finishes after every pick handled in this callback, whether a
                    // new screen was started or not.
                    NavigationBaseActivity.this.finish();
                }
            });
            drawerLayout.f(Gravity.LEFT);
        }
    }

    @Override
    public void openTab(final int tab) {

        // Tab 3 skips the drawer and starts DashboardFilterActivity for request 600; an OK result
        // waits in pendingFilterResult until onPostResume.
        if (tab == 3) {
            startActivityForResult(new Intent(this, DashboardFilterActivity.class), 600);
        } else {

            // Every other tab uses the same one-shot b swap as onSectionSelected, so the work runs
            // only from the b(View) callback after f(Gravity.LEFT).
            if (drawerLayout != null && drawerLayout.g(Gravity.LEFT)) {
                drawerLayout.b(drawerToggle);
                drawerLayout.a(new b(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

                    @Override
                    public void b(View drawerView) {
                        super.b(drawerView);
                        drawerLayout.b(this);
                        drawerLayout.a(drawerToggle);
                        // Tab values other than 0, 1, 2 and 4 only remove the one-shot b and add
                        // drawerToggle back.
                        switch (tab) {
                            case 0:
                                // fall through on purpose
                            case 1:
                                // Tabs 0 and 1 both open the cached current user's profile when
                                // one exists; closeDrawer runs in either case.
                                User2 currentUser = CacheManager.getInstance().getCurrentUser();
                                if(currentUser != null) {
                                    Navigator.getInstance().openUserProfile(NavigationBaseActivity.this, currentUser.getId());
                                }
                                closeDrawer();
                                break;

                            case 2:
                                openSettings();
                                break;

                            case 4:
                                // Tab 4 opens the bookmarks stream, or shows a short toast when no
                                // stream is named Bookmarked or Flagged.
                                Reaction stream = getBookmarkStream();

                                if (stream == null) {
                                    Toast.makeText(NavigationBaseActivity.this, getResources().getString(R.string.leftnav_bookmarks_not_found), Toast.LENGTH_SHORT).show();
                                } else {
                                    openStreamActivity(stream.getId());
                                }

                                break;
                        }

                    }
                });
                drawerLayout.f(Gravity.LEFT);
            }

        }
    }


    @Override
    public void openSubTab(final int subTab) {

        // Same one-shot b pattern as onSectionSelected; nothing happens unless drawerLayout exists
        // and g(Gravity.LEFT) is true.
        if (drawerLayout != null && drawerLayout.g(Gravity.LEFT)) {
            drawerLayout.b(drawerToggle);
            drawerLayout.a(new b(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

                @Override
                public void b(View drawerView) {
                    super.b(drawerView);
                    drawerLayout.b(this);
                    drawerLayout.a(drawerToggle);
                    // dashboardData is read again here because the selection is set on it after
                    // showDefaultStream.
                    NavigationBaseActivity.this.dashboardData = ((SocialcastApplication) NavigationBaseActivity.this.getApplication()).getDashboardManager();
                    // showDefaultStream is skipped when an earlier call already opened something.
                    // A call that does run resets homeStreamShown and mentionsShown first, and
                    // that decides the home check below.
                    if (!mentionsShown) {
                        showDefaultStream(false);
                    }

                    switch (subTab) {
                        case 0:
                            // Sub-tab 0: when the cache has a home stream, it is opened only if
                            // showDefaultStream did not just open it, and the selection becomes -1
                            // either way.
                            if (CacheManager.getInstance().findHomeStream() != null) {
                                // The home stream is not reopened when showDefaultStream has just shown
                                // it.
                                if (!homeStreamShown) {
                                    openStreamWithDrawer(CacheManager.getInstance().findHomeStream().getId(), false);
                                }
                                dashboardData.setSelectionPosition(-1L);
                            }
                            break;

                        case 1:
                            // getMentionsStream falls back to the default stream, so it is null
                            // only when no @Mentions stream exists and the default stream is null
                            // too. The selection becomes -2 and the notification with id
                            // NotificationHelper.MENTION_TYPE is cancelled in any case.
                            if (getMentionsStream() != null) {
                                openStreamActivity(getMentionsStream().getId());
                            }
                            dashboardData.setSelectionPosition(-2L);
                            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NotificationHelper.MENTION_TYPE);
                            break;
                    }
                }
            });
            drawerLayout.f(Gravity.LEFT);
        }
    }

    private void openStreamActivity(String streamId) {
        // MainActivity shows the home stream itself and stays below the picked stream. Any other
        // activity first lets showDefaultStream put the home stream below it, then finishes.
        boolean main = this instanceof MainActivity;
        // For example, from a non-main activity after showDefaultStream opened a Home stream, both
        // flags are true, so only StreamActivity is started before this activity finishes.
        if (!main && (!homeStreamShown || !mentionsShown)) {
            showDefaultStream(false);
        }
        // No task flags are set here, so StreamActivity stacks on top of whatever
        // showDefaultStream may have just started.
        Intent intent = new Intent(this, StreamActivity.class);
        intent.putExtra("UI_PARAMS_SELECTED_STREAM_ID", streamId);
        startActivity(intent);
        if (!main) finish();
    }

    protected void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        // With NEW_TASK and SINGLE_TOP, a SettingsActivity already at the top of its task gets the
        // intent instead of a second instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    protected void closeDrawer() {
        // f(Gravity.LEFT) is called only when g(Gravity.LEFT) is true.
        if (drawerLayout.g(Gravity.LEFT)) {
            drawerLayout.f(Gravity.LEFT);
        }
    }

    /**
     * Checks if the drawer specified is open or not.
     */
    protected boolean isDrawerOpen(int gravity) {
        // Returns false while drawerLayout is still null, before setupDrawer has run.
        return drawerLayout != null ? drawerLayout.g(gravity) : false;
    }

    protected void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.e(Gravity.LEFT);
        }
    }

    protected Reaction getBookmarkStream() {
        // The first stream named exactly Bookmarked or Flagged wins. Unlike getMentionsStream and
        // getHomeStream, this returns null when nothing matches, with no fallback to the default
        // stream.
        for (MessageStream s : CacheManager.getInstance().getStreams()) {
            if ("Bookmarked".equals(s.getName()) || "Flagged".equals(s.getName())) {
                return s;
            }
        }
        return null;
    }

    protected Reaction getMentionsStream() {
        // Returns the first stream named @Mentions, otherwise the cache's default stream, which
        // may be any stream or null.
        for (MessageStream s : CacheManager.getInstance().getStreams()) {
            if (s.getName() != null && s.getName().equals("@Mentions")) {
                return s;
            }
        }
        return CacheManager.getInstance().getDefaultStream();
    }

    protected Reaction getHomeStream() {
        // Both Home and Home Stream count as the home stream. Without either, the default stream
        // is returned, as in getMentionsStream.
        for (MessageStream s : CacheManager.getInstance().getStreams()) {
            if (s.getName() != null && (s.getName().equals("Home") || s.getName().equals("Home Stream"))) {
                return s;
            }
        }
        return CacheManager.getInstance().getDefaultStream();
    }

    protected void inflateContent(int layoutId) {
        FrameLayout contentFrame = (FrameLayout) this.findViewById(R.id.rootContainerFrame);
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated views are added straight into rootContainerFrame, so
        // repeated calls stack content in that frame.
        layoutInflater.inflate(layoutId, contentFrame, true);
    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // With drawerLayout set up and isSocialChatActive() true, back calls f(Gravity.LEFT) when
        // g(Gravity.LEFT) is true, and only otherwise does the default back handling.
        if (drawerLayout != null && UserStatus.isSocialChatActive()) {
            if (!(drawerLayout.g(Gravity.LEFT))) {
                super.onBackPressed();
            } else {
                drawerLayout.f(Gravity.LEFT);
            }
        } else {
            super.onBackPressed();
        }
    }

    private void showDefaultStream(boolean withDrawer) {
        // Both flags are reset first, so after an early return or an unmatched default stream,
        // callers see false for both.
        homeStreamShown = false;
        mentionsShown = false;

        // An expired-session flag is consumed here and nothing opens; the next call goes ahead
        // normally.
        if (((SocialcastApplication) getApplication()).isSessionExpired()) {
            ((SocialcastApplication) getApplication()).setSessionExpired(false);
            return;
        }

        navigating = true;
        MessageStream defaultStream = CacheManager.getInstance().getDefaultStream();
        if (defaultStream != null) {
            // A Home or Home Stream name sets both flags, @Mentions sets only mentionsShown, and a
            // stream with a message opens its group screen and sets mentionsShown. Any other
            // default stream opens nothing.
            if (defaultStream.getName().equals("Home") ||
                    defaultStream.getName().equals("Home Stream")) {
                openStreamWithDrawer(defaultStream.getId(), withDrawer);
                homeStreamShown = true;
                mentionsShown = true;
            } else if (defaultStream.getName().equals("@Mentions")) {
                openStreamWithDrawer(defaultStream.getId(), withDrawer);
                mentionsShown = true;
            } else if (defaultStream.getMessage() != null) {
                Intent intent = new Intent(this, SocialChatGroupActivity.class);
                // NEW_TASK with CLEAR_TASK makes the group screen the root of a cleared task, as
                // openStreamWithDrawer does for streams.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("UI_PARAMS_SELECTED_GROUP_NAME", defaultStream.getMessage().getName());
                intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", defaultStream.getMessage().getId());
                // withDrawer travels as OPEN_DRAWER_WHEN_STREAM_UI_LOADED for the opened screen to
                // read.
                intent.putExtra("OPEN_DRAWER_WHEN_STREAM_UI_LOADED", withDrawer);
                startActivity(intent);
                mentionsShown = true;
            }
        }
    }

    private void openStreamWithDrawer(String streamId, boolean withDrawer) {
        Intent intent = new Intent(this, StreamActivity.class);
        // NEW_TASK with CLEAR_TASK makes this StreamActivity the root of its task, removing the
        // activities below it, this one included.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("UI_PARAMS_SELECTED_STREAM_ID", streamId);
        intent.putExtra("OPEN_DRAWER_WHEN_STREAM_UI_LOADED", withDrawer);
        startActivity(intent);
    }

    protected void openSearch() {
        startActivity(new Intent(this, SearchActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case acts only on RESULT_OK, except 700, which finishes on RESULT_CANCELED; super
        // runs afterwards for every request code.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("UI_SHOULD_LOGOUT")) {
                        logoutPending = true;
                    }
                }
                break;
            // 600 is the request code openTab uses; the data waits in pendingFilterResult until
            // onPostResume.
            case 600:
            	if (resultCode == RESULT_OK) {
                    pendingFilterResult = data;
                }
            	break;
            case 9001:
                if (resultCode == RESULT_OK) {
                    pendingStreamResult = data;
                }
                break;
            // 400 and 500 are the codes used by openChangePassword and openAcceptTerms; an OK
            // result for either restarts MainActivity.
            case 400:
                if (resultCode == RESULT_OK) {
                    restartMainActivity();
                }
                break;
            case 500:
                if (resultCode == RESULT_OK) {
                    restartMainActivity();
                }
                break;
            case 700:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            default:
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // A pending logout takes priority: it ends the session and restarts MainActivity, and any
        // parked result is left untouched on this resume.
        if (logoutPending) {
            logoutPending = false;
            endSession();
            restartMainActivity();
        } else if (UserStatus.isSocialChatActive()) {

            // At most one parked result is handled per resume. The filter result is replayed
            // through onSectionSelected with its extras, where presence defaults to -1 and
            // ChatOnly to false.
            if (pendingFilterResult != null) {
                String selectedSectionName = pendingFilterResult.getStringExtra("MembershipName");
                String groupId = pendingFilterResult.getStringExtra("Id");
                int presence = pendingFilterResult.getIntExtra("presence", -1);
                boolean chatOnly = pendingFilterResult.getBooleanExtra("ChatOnly", false);
                final UnreadCounts counts = new UnreadCounts();
                // UnreadCounts is filled from the same result intent, and onSectionSelected later
                // writes it into the group screen's intent.
                counts.readFromIntent(pendingFilterResult);

                onSectionSelected(selectedSectionName, counts, groupId, chatOnly, presence);
                pendingFilterResult = null;
            } else if (pendingStreamResult != null) {
                String id = pendingStreamResult.getStringExtra("StreamId");
                // closeDrawer runs first; openStreamActivity may then finish this activity when it
                // is not a MainActivity.
                closeDrawer();
                openStreamActivity(id);
                pendingStreamResult = null;
            }

            // getIntent() keeps the ShowSocialChatLeftNavigation extra, so
            // drawerLayout.e(Gravity.LEFT) is called on every resume while that extra is true.
            if (getIntent().getBooleanExtra("ShowSocialChatLeftNavigation", false)) {
                drawerLayout.e(Gravity.LEFT);
            }
        }
    }

    public void onEventMainThread(FlagHolder holder) {
        // A true flag sets logoutPending and posts a MainActivity restart; the session itself is
        // ended by onPostResume if this activity resumes again.
        if (holder.getFlag()) {
            logoutPending = true;
            restartMainActivity();
        }
    }

    /**
     * Logout the user
     */
    private void endSession() {
        SessionManager.getInstance().logout();
    }

    /**
     * Restart the main activity
     */
    protected void restartMainActivity() {
        // The Handler binds to the calling thread's looper, so the start runs after the current
        // callback returns, for example after onActivityResult has finished.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The application context with NEW_TASK and CLEAR_TASK makes MainActivity the only
                // activity in its task, and UI_PARAMS_DO_NOT_SHOW_SPLASH is passed as true for it
                // to read.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("UI_PARAMS_DO_NOT_SHOW_SPLASH", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops EventBus from delivering further events to this destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Dialogs still showing are dismissed and cleared so none stays attached to the window of
        // a destroyed activity.
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
            loginDialog = null;
        }

        if (tosDialog != null && tosDialog.isShowing()) {
            tosDialog.dismiss();
            tosDialog = null;
        }

        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
            passwordDialog = null;
        }
    }

    protected void resetToHomeStream() {
        dashboardData = ((SocialcastApplication)getApplication()).getDashboardManager();
        // -1 is the position selectDefaultStream also uses for the home stream. startDataUpdate
        // then reselects from the application's visible ids, which can replace it.
        dashboardData.setSelectionPosition(-1L);
        startDataUpdate(this);
    }

    protected void adjustSoftInput() {
        // The soft input mode is set to hidden only while the left drawer is open and the activity
        // is not finishing.
        if (isDrawerOpen(Gravity.LEFT)) {
            Window window = getWindow();
            if (window != null && !isFinishing()) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }
    }

    protected void showContent() {
        // With an overlay present, the overlay is shown full screen and drawerLayout is hidden;
        // without one, only drawerLayout is made visible.
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (drawerLayout != null) {
                drawerLayout.setVisibility(View.GONE);
            }
        } else {
            if (drawerLayout != null) {
                drawerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void hideContent() {
        Handler handler = new Handler();
        // The visibility change is posted with a 1 ms delay, while the login dialog is dismissed
        // at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (overlayView != null) {
                    overlayView.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    if (drawerLayout != null) {
                        drawerLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (drawerLayout != null) {
                        drawerLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 1L);
        // loginDialog keeps its reference after this dismiss, so the loginDialog == null guard in
        // showAccessExpiredDialog still sees it as set.
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    protected void selectMentions() {
        dashboardData = ((SocialcastApplication) getApplication()).getDashboardManager();
        // -2 is the position selectDefaultStream and openSubTab use for mentions; the following
        // startDataUpdate may replace it.
        dashboardData.setSelectionPosition(-2L);
        startDataUpdate(this);
    }

    protected void openGroupStream(String groupId) {
        dashboardData = ((SocialcastApplication) getApplication()).getDashboardManager();
        // groupId must parse as a long and becomes the selection position directly, as in the
        // group branch of selectDefaultStream.
        dashboardData.setSelectionPosition(Long.parseLong(groupId));
        startDataUpdate(this);
    }

    protected void openChangePassword() {
        // With request 400, onActivityResult restarts MainActivity on an OK result.
        startActivityForResult(new Intent(this, ChangePasswordWebActivity.class), 400);
    }

    protected void openAcceptTerms() {
        // With request 500, onActivityResult restarts MainActivity on an OK result.
        startActivityForResult(new Intent(this, AcceptTermsWebActivity.class), 500);
    }

    protected void showAccessExpiredDialog() {
        // Shows at most one dialog at a time, and none while a logout is pending or SessionManager
        // is busy. The session is ended before the dialog appears, and its single button, with
        // cancelling turned off, clears loginDialog and restarts MainActivity.
        if (loginDialog == null && !logoutPending && !SessionManager.getInstance().isBusy()) {
            endSession();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.access_expired).setCancelable(false).setPositiveButton(R.string.action_login, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    loginDialog = null;
                    restartMainActivity();
                }
            });
            loginDialog = builder.create();
            loginDialog.show();
        }
    }

    protected void showTosChangedDialog() {
        // tosDialog guards against a second dialog; the OK button clears the field and starts the
        // accept-terms screen for request 500.
        if (tosDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.community_tos_changed).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    tosDialog = null;
                    openAcceptTerms();
                }
            });
            tosDialog = builder.create();
            tosDialog.show();
        }
    }

    protected void showPasswordExpiredDialog() {
        // passwordExpiredShown is set after show, so access-expired events are held back until the
        // change-password button is pressed.
        if (passwordDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.password_expired).setCancelable(false).setPositiveButton(R.string.change_password, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    passwordDialog = null;
                    passwordExpiredShown = false;
                    openChangePassword();
                }
            });
            passwordDialog = builder.create();
            passwordDialog.show();
            passwordExpiredShown = true;
        }
    }

    public void onEventMainThread(Counter counter) {
        // Count 404 shows the access-expired dialog only with isSocialChatActive() true and no
        // password dialog pending. Counts 405 and 406 show the password and terms dialogs, each
        // guarded by its own field, and any other count is ignored.
        switch (counter.count) {
            case 404:
                if (UserStatus.isSocialChatActive()) {
                    if (!passwordExpiredShown)
                        showAccessExpiredDialog();
                }
                break;
            case 405:
                showPasswordExpiredDialog();
                break;
            case 406:
                showTosChangedDialog();
                break;
        }
    }

    protected void reloginIfNeeded() {
        // Only when SessionManager still reports a login does the queued task call loadAll; after
        // that, the fragment is reached only through runOnUiThread.
        NetworkRequestManager.getInstance().enqueue(new BaseTask() {
            @Override
            public void run() {
                if (SessionManager.getInstance().isLoggedIn()) {
                    new LoginSessionLoader().loadAll();
                    // The dashboard may have resumed before the user arrived: its header is set again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a DashboardFragment gets its header updated; a
                            // DashboardListFragment or an empty container is left alone.
                            Fragment dashboardFragment = e().a(R.id.dashboard_fragment);
                            if (dashboardFragment instanceof DashboardFragment) {
                                ((DashboardFragment) dashboardFragment).updateUserHeader();
                            }
                        }
                    });
                }
            }
        });
    }

    public void onEventMainThread(Spacer spacer) {
        // Every Spacer event reopens the default stream with the drawer-open extra set to true.
        showDefaultStream(true);
    }

    public void onEventMainThread(MessengerEvent ev) {
        // Only action 1 is handled. The selection position is turned into a string and compared
        // with each id; for example, position 42 and userId "42" reopen the default stream.
        if (ev.action == 1) {
            dashboardData = ((SocialcastApplication)getApplication()).getDashboardManager();

            // Both ids are compared against the selected dashboard id as strings. If both match, showDefaultStream runs
            // twice.
            if (ev.userId != null)
                if (String.valueOf(dashboardData.getSelectionPosition()).equals(ev.userId)) {
                    showDefaultStream(true);
                }

            if (ev.conversationId != null)
                if (String.valueOf(dashboardData.getSelectionPosition()).equals(ev.conversationId)) {
                    showDefaultStream(true);
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every permission result is also handed to AttachmentManager, whatever the request code.
        AttachmentManager.getInstance().onPermissionResult(this, requestCode, grantResults);
    }
}
