/*
 * Opens an external file picker for the current account and returns the chosen download link as
 * "link" and "fileName" extras. A picker is set up only when the current account exists, passes
 * isCanLeave and has a non-empty name, which is passed as clientId; otherwise an error toast shows
 * and the activity finishes. When the activity is recreated with saved state, the picker instance
 * is rebuilt from the same name so the pending result can still be read. Both setups need Ice
 * Cream Sandwich or newer.
 */
package com.vmware.ixlerio.account;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.e;
import android.text.TextUtils;
import android.widget.Toast;

import com.microsoft.onedrivesdk.b.d;
import com.ixlerio.R;
import com.vmware.socialcast.model.GroupFlags;
import com.vmware.socialcast.session.CacheManager;

public class OneDriveAttachmentPickerActivity extends e {
    /**
     * Null until launchPicker or the restore branch sets it; onActivityResult reads it.
     */
    com.microsoft.onedrivesdk.b.a picker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, the only case that launches the picker.
        if (savedInstanceState == null) {
            launchPicker();
        } else {
            // the picker is already showing; only recreate the instance that reads its result
            GroupFlags accountInfo = CacheManager.getInstance().getCurrentAccount();
            if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getName())
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                picker = d.a(accountInfo.getName());
            } else {
                // no picker to read the result with, as launchPicker finishes without an account
                finish();
            }
        }
    }

    private void launchPicker() {
        GroupFlags accountInfo = CacheManager.getInstance().getCurrentAccount();
        // A current account and its isCanLeave flag are both required; anything else ends with the
        // error toast.
        if( accountInfo!=null && accountInfo.isCanLeave()  ) {
            String clientId = accountInfo.getName();
            if( TextUtils.isEmpty( clientId ) ) {
                finish();
                // The toast uses the application context, so it still shows after finish.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                return;
            }

            // create a new picker instance
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                picker = d.a(clientId);

                // Launch the picker to select a download link

                picker.a(this, com.microsoft.onedrivesdk.b.c.DownloadLink);
            }
            else {
                // Older versions get an unsupported-links toast and no picker instance.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.unsupported_links), Toast.LENGTH_SHORT).show();
            }

            // If this call returns false the activity finishes at once.
            if (!com.microsoft.onedrivesdk.a.a.a(this,
                    com.microsoft.onedrivesdk.a.a.a("onedrive.intent.action.PICKER", clientId))) {
                finish();
            }
        } else {
            finish();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_message), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // give the result back to the picker instance

        com.microsoft.onedrivesdk.b.b urlSelected = picker.a(requestCode, resultCode, data);

        if (urlSelected != null) {
            // The extras use the same link and fileName keys as the web attachment picker, so
            // callers read both the same way.
            data.putExtra("link", "" + urlSelected.b().toString() );
            data.putExtra("fileName", urlSelected.a() );
            setResult( resultCode, data );


        } else {
            // With no selection the result is RESULT_CANCELED, and the received data intent is
            // passed back unchanged.
            setResult( RESULT_CANCELED, data );
        }
        finish();

    }
}
