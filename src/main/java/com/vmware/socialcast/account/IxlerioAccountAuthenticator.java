/*
 * Connects the app's accounts to the Android account framework under the type
 * com.vmware.socialcast.account. Static helpers share one AccountManager that initAccountManager
 * must set before they are used, and keep two user-data values per account: refresh_token and
 * community_domain. createAccount writes both, while findAccountByDomain and removeAccount look
 * accounts up by that domain. The framework callbacks send addAccount to
 * IxlerioAccountAuthenticatorActivity, answer getAuthToken from the stored refresh token, and
 * always allow removal.
 */
package com.vmware.socialcast.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.vmware.ixlerio.account.IxlerioAccountAuthenticatorActivity;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.api.IxlerioApi;

public class IxlerioAccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Null until initAccountManager runs; only findAccountByDomain checks for that (through
     * isAvailable), the other helpers dereference it directly.
     */
    private static AccountManager accountManager;


    public IxlerioAccountAuthenticator() {
        super(SocialcastApplication.getContext());

    }

    public static void initAccountManager() {
        accountManager = AccountManager.get(SocialcastApplication.getContext());
    }

    public static boolean isAvailable() {
        return  accountManager != null  && getAccounts() != null;
    }

    public static Account[] getAccounts() {
        return accountManager.getAccountsByType("com.vmware.socialcast.account");
    }

    /**
     * Scans by exact, case-sensitive name and returns the first match, or null when none matches.
     */
    public static Account findAccountByName(String name) {
        for (Account account : getAccounts()) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    public static Account findAccountByDomain(Uri uri) {
        if (uri != null) {
            String domain = uri.toString();
            if (isAvailable()) {
                for (Account account : getAccounts()) {
                    String accountDomain = accountManager.getUserData(account, "community_domain");
                    if (domain.equals(accountDomain)) {
                        return account;
                    }

                }
            }
        }
        return null;

    }

    public static void setRefreshToken(Account account, String refreshToken) {
        accountManager.setUserData(account, getTokenKey(), refreshToken);
    }

    public static String getRefreshToken(Account account) {
        return accountManager.getUserData(account, getTokenKey());
    }

    public static String getTokenKey() {
        return "refresh_token";
    }

    /**
     * Does nothing when no account has this domain. removeAccountExplicitly is used above LOLLIPOP
     * (API 22 and up); older systems use the deprecated removeAccount with no callback.
     */
    public static void removeAccount(Uri uri) {
        Account account  = findAccountByDomain(uri);
        if(account != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                accountManager.removeAccountExplicitly(account);
            } else {
                //noinspection deprecation
                accountManager.removeAccount(account, null, null);
            }
        }
    }

    /**
     * Creates an account only if userData holds refresh_token; otherwise it returns null and
     * stores nothing. The token becomes the account password and is also written as user data,
     * next to uri.toString() as community_domain, so uri must not be null.
     */
    public static Account createAccount(Bundle userData, Uri uri, String name) {
        String domain = uri.toString();
        final Account acc;
        if (userData.containsKey(getTokenKey())) {
            acc = new Account(name, "com.vmware.socialcast.account");
            final String token = userData.getString(getTokenKey());
            accountManager.addAccountExplicitly(acc, token, userData);
            accountManager.setUserData(acc, "community_domain", domain);

            setRefreshToken(acc, token);

        } else {
            acc = null;
        }
        return acc;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        // Returning the intent in a bundle lets the framework start the login activity, passing
        // along the response to report back through.
        final Intent intent = new Intent(SocialcastApplication.getContext(), IxlerioAccountAuthenticatorActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        IxlerioApi api = IxlerioApi.getInstance();
        // Copies the refresh token held by the API into the account's auth token under the
        // refresh_token type, then returns whatever saveState produces.
        String refreshToken = api.getPreference(api.getRefreshToken());
        accountManager.setAuthToken(account, getTokenKey(), refreshToken);
        return api.saveState();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        // authTokenType and options are ignored; the bundle may carry null when the account has no
        // stored refresh token.
        final Bundle result = new Bundle();
        final String refreshToken = getRefreshToken(account);
        result.putString(getTokenKey(), refreshToken);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return getTokenKey();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return result;
    }
}
