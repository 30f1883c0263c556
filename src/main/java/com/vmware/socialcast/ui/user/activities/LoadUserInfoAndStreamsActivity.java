/*
 * Runs the login data load on an AsyncTask behind a progress dialog, started from the first
 * onResume. The background steps run in a fixed order on one LoginSessionLoader: current user,
 * stream list, dashboard section, login-complete notice, offline store, and then a data check that
 * picks the Banner outcome. Back on the main thread, the dashboard memberships are parsed into the
 * application's DashboardController before the Banner is posted, so Banner subscribers find them
 * already stored. The dialog is dismissed in onDestroy.
 */
package com.vmware.socialcast.ui.user.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.ixlerio.entity.Banner;
import com.vmware.ixlerio.entity.Topic;
import com.vmware.socialcast.model.GroupFlags;
import com.vmware.socialcast.model.Section;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.json.MembershipParser;
import com.vmware.socialcast.ui.dashboard.items.DashboardController;
import com.vmware.socialcast.ui.dashboard.items.MembershipPage;
import com.vmware.socialcast.ui.login.session.LoginSessionLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Loads the user, streams and dashboard in the background and posts the outcome on the EventBus.
 * It then finishes with RESULT_OK on success, RESULT_CANCELED otherwise.
 */
public class LoadUserInfoAndStreamsActivity extends Activity {

    /**
     * A non-null value marks that loading has started; the loader also holds the dashboard JSON
     * that cacheUserAndStreams reads.
     */
    private LoginSessionLoader loginManager;
    public static int PROGRESS_LOAD_USER = 1;
    public static int PROGRESS_LOAD_PROFILE = 2;
    public static int PROGRESS_LOAD_GROUPS = 3;
    public static int PROGRESS_LOAD_STREAMS = 4;
    ProgressDialog progressDialog;
    /**
     * Written on the background thread and read in onPostExecute; every path through
     * doInBackground sets it before returning.
     */
    private Banner loadResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The loader and task are created on the first resume only.
        if (loginManager != null) {
            return;
        }
        loginManager = new LoginSessionLoader();
        
        AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>() {
            
            @Override
            protected void onPreExecute() {
                // An existing dialog is reused, then retitled and shown.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(LoadUserInfoAndStreamsActivity.this);
                }
                
                progressDialog.setTitle(getString(R.string.app_name));
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                publishProgress(PROGRESS_LOAD_USER);
                GroupFlags userCard = loginManager.loadCurrentUser();
                publishProgress(PROGRESS_LOAD_PROFILE);                
                loginManager.loadStreamList();
                loginManager.loadDashboardSection();
                publishProgress(PROGRESS_LOAD_GROUPS);
                loginManager.notifyLoginComplete();
                publishProgress(PROGRESS_LOAD_STREAMS);

                loginManager.prepareOfflineStore();

                // Success needs both the required data and a loaded user card. Missing data, or
                // data without a user card, posts a Topic FAILURE and sets a failure Banner, and
                // only the full success path saves to preferences.
                if (loginManager.hasRequiredData()) {
                    loadResult = new Banner(Banner.SUCCESS);
                    if (userCard == null) {
                        // Posted from the background thread, ahead of the Banner that
                        // onPostExecute posts on the main thread.
                        EventBus.getDefault().post(new Topic(Topic.FAILURE));
                        loadResult = new Banner(Banner.FAILURE);
                    } else {
                        loginManager.saveToPreferences();
                    }
                } else {
                    EventBus.getDefault().post(new Topic(Topic.FAILURE));
                    loadResult = new Banner(Banner.FAILURE);
                }
                return null;
            }
            
            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread. The Banner is posted even on failure.
                cacheUserAndStreams();
                EventBus.getDefault().post(loadResult);
                // The Banner's isActive decides between RESULT_OK and RESULT_CANCELED.
                setResult(loadResult.isActive() ? RESULT_OK : RESULT_CANCELED);
                finish();
                // The slide transition replaces the default exit animation for this finish.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        task.execute(new Void[0]);
    }

    /**
     * Does nothing without a cached current user. Memberships are parsed, stored and posted as
     * page 1 only when dashboard JSON was loaded, while the social chat flag is set from the user
     * in either case.
     */
    private void cacheUserAndStreams() {
        User user = CacheManager.getInstance().getCurrentUser();
        if (user != null) {
            SocialcastApplication app = (SocialcastApplication) getApplication();
            DashboardController dataStore = app.getDashboardManager();
            if (loginManager.getDashboardSectionJson() != null) {
                List<Section> memberships = MembershipParser.parseMemberships(loginManager.getDashboardSectionJson(), null);
                dataStore.setMemberships(memberships);
                EventBus.getDefault().post(new MembershipPage(memberships, 1));
            }
            dataStore.setSocialChatActive(user.isGroupChatEnabled());
        }
    }
    
    @Override
    protected void onDestroy() {
        // Dismissing before super keeps the dialog from staying attached to the destroyed
        // activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
