/*
 * Lets the user choose one of the app's saved accounts with the Play services account chooser,
 * then switches the session to it. The chosen account's community_domain user data becomes the
 * OAuth callback URI, and its refresh token is loaded as the only session state. An
 * account-changed Banner event is then posted on the EventBus and the user info and streams loader
 * is started. The activity finishes after any chooser result and returns RESULT_OK only for a
 * completed pick.
 */
package com.vmware.ixlerio.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.AccountPicker;
import com.vmware.ixlerio.entity.Banner;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.ui.user.activities.LoadUserInfoAndStreamsActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import com.vmware.socialcast.account.IxlerioAccountAuthenticator;

public class IxlerioAccountPickerActivity extends Activity {
    private static final String TAG = IxlerioAccountPickerActivity.class.toString();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Account> accountList = new ArrayList<Account>();
        Account[] accounts = IxlerioAccountAuthenticator.getAccounts();
        accountList.addAll(Arrays.asList(accounts));
        
        if (accountList.size() != 0) {
            // Preselects the first account, limits the list to these accounts of the app's account
            // type, and always prompts, even when only one account exists.
            Intent i = AccountPicker.newChooseAccountIntent(
                    accountList.get(0),
                accountList,
                new String[] {"com.vmware.socialcast.account"},
                true,
                null,
                null,
                null,
                null
                );
            startActivityForResult(i, 0);
        }
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // authAccount is the account manager's key for the chosen account's name.
            final String selectedAccountName = data.getStringExtra("authAccount");
            Log.d(TAG, selectedAccountName);
            Bundle b = data.getExtras();
            for(String s : b.keySet()) {
                // Logs each returned extra on its own line.
                Log.d(TAG, s +" : " + b.get(s).toString() );
            }
            applyAccount(selectedAccountName);
            postAccountChanged();
            openLoadUserInfo();
            setResult(RESULT_OK);
            
        }
        // Reached for every result, so a cancelled chooser finishes with the default
        // RESULT_CANCELED.
        finish();
    }
    
    private void applyAccount(String selectedAccountName) {
        AccountManager am = AccountManager.get(this);
        Account account = IxlerioAccountAuthenticator.findAccountByName(selectedAccountName);
        String communityDomain = am.getUserData(account, "community_domain");
        // The stored domain is used as the callback URI exactly as it was saved.
        Uri cbUrl = Uri.parse(communityDomain);
        SessionManager.getInstance().getOauthConfig().setCallbackUri(cbUrl);
        String token = IxlerioAccountAuthenticator.getRefreshToken(account);
        Bundle session = new Bundle();
        // Only the refresh token is restored; no other session values are set here.
        session.putString("refresh_token", token);
        SessionManager.getInstance().getOauthConfig().restoreState(session);
    }
    
    private void postAccountChanged() {
        EventBus.getDefault().post(new Banner(Banner.ACCOUNT_CHANGED));
    }
    
    private void openLoadUserInfo() {
        startActivity(new Intent(this, LoadUserInfoAndStreamsActivity.class));
    }
}
