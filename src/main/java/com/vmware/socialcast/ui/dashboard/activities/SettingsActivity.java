/*
 * Settings screen with a logout button: the button asks for confirmation in a dialog, and
 * confirming runs a background task that logs the session out while a progress dialog is shown.
 * When the task ends it posts a FlagHolder event on EventBus, dismisses the dialog and closes the
 * activity, with a slide animation when a feature flag is on. The settings themselves come from a
 * framework fragment added once into the content container.
 */
package com.vmware.socialcast.ui.dashboard.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.ixlerio.R;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.dashboard.fragments.SettingsFragment;
import com.vmware.socialcast.ui.dashboard.items.FlagHolder;
import com.vmware.socialcast.ui.utils.FeatureFlags;
import com.vmware.socialcast.ui.utils.UserStatus;

import de.greenrobot.event.EventBus;

/**
 * <p/>
 * <h1>SettingsActivity</h1>
 * <p/>
 * Activity for defining app or user settings.
 */
public class SettingsActivity extends NavigationBaseActivity {

    /**
     * Created in onPreExecute and checked in onLogoutFinished, where its showing state decides
     * whether the activity closes.
     */
    private ProgressDialog progressDialog;
    private Button logoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserStatus.isSocialChatActive()) {
            inflateContent(R.layout.activity_settings);
        } else {
            setContentView(R.layout.activity_settings);
        }
        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setSupportActionBar(toolbar);
        setupHomeButton();
        logoutButton = (Button) findViewById(R.id.settingsLogoutButton);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmLogout();
            }
        });
        // Uses the framework FragmentManager, not the support one, and adds the fragment only when
        // none was restored, so recreating the activity does not duplicate it.
        if (getFragmentManager().findFragmentById(R.id.content) == null) {
            SettingsFragment detailFragment = new SettingsFragment();
            getFragmentManager().beginTransaction().add(R.id.content, detailFragment).commit();
        }
    }

    @Override
    protected void initDrawerContent() {
        appComponent.styleToolbar(toolbar);
    }

    private void confirmLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.action_logout));
        // Cancelable, so back or a tap outside dismisses the dialog without logging out.
        builder.setMessage(getString(R.string.logout_are_you_sure))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        logout();
                    }
                })
                .setNegativeButton(getString(R.string.action_back), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void logout() {
        // Each confirmation starts a new task; AsyncTask runs doInBackground off the main thread
        // and the pre- and post-execute callbacks on it.
        new LogoutTask().execute();
    }

    /**
     * An inner class so its callbacks can reach progressDialog and finish the enclosing activity.
     */
    private class LogoutTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // SessionManager.logout runs on the background thread here, never on the main thread.
            return logoutSession(params);
        }

        @Override
        protected void onPostExecute(Void raw) {
            onLogoutFinished(raw);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work starts, so the progress dialog is
            // already visible while logout runs.
            progressDialog = new ProgressDialog(SettingsActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.logingout_msg));
            progressDialog.show();
            super.onPreExecute();
        }

        protected Void logoutSession(Void... params) {
            SessionManager.getInstance().logout();
            return null;
        }

        protected void onLogoutFinished(Void raw) {
            // onPostExecute delegates here, and this method calls the base onPostExecute itself.
            super.onPostExecute(raw);
            // The event is posted whether or not the progress dialog is still showing.
            EventBus.getDefault().post(new FlagHolder(true));
            // The activity closes only while the progress dialog is still showing; if it has
            // already been dismissed, the screen stays open.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                finish();
                // The slide transition is applied only when the login animation flag is on, and it
                // must come right after finish to affect the closing transition.
                if (FeatureFlags.isFeatureEnabled("FEATURE_LOGIN_ANIMATION")) {
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
        }
    }
}
