/*
 * Hands sign-in to IxlerioAccountAuthenticatorActivity each time this activity resumes, passing
 * the community URL saved in the default shared preferences, or null when none is saved. When the
 * authenticator returns on request code 1, a cancel is passed back to this activity's caller.
 * Success starts LoadUserInfoAndStreamsActivity, with the slide transition only when the
 * login-animation flag is on. This activity then finishes whatever the result.
 */
package com.vmware.socialcast.ui.login.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ixlerio.R;
import com.vmware.ixlerio.account.IxlerioAccountAuthenticatorActivity;
import com.vmware.socialcast.ui.user.activities.LoadUserInfoAndStreamsActivity;
import com.vmware.socialcast.ui.utils.FeatureFlags;

public class LoginActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Intent intent = new Intent(this, IxlerioAccountAuthenticatorActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    // The authenticator signs in again silently when this community has a saved account.
    intent.putExtra("proposedCommunityDomain", PreferenceManager.getDefaultSharedPreferences(this).getString("currentCommunityUrl", null));
    // Request code 1 is the value onActivityResult checks for.
    startActivityForResult(intent, 1);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1) {
      switch (resultCode) {
        case RESULT_CANCELED:
          setResult(RESULT_CANCELED);
          this.finish();
          break;

        case RESULT_OK:
          if (FeatureFlags.isFeatureEnabled("FEATURE_LOGIN_ANIMATION")) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
          }

          Intent intent = new Intent(this, LoadUserInfoAndStreamsActivity.class);
          setResult(RESULT_OK);
          // NO_HISTORY keeps the loading screen off the back stack once it is left.
          intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
          intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
          startActivity(intent);
      }
    }
    // Runs after every result, including other request codes and result codes the switch does not
    // handle, so the login screen is closed in all of those cases.
    this.finish();
  }

}
