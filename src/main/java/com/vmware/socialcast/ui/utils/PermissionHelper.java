/*
 * Requests single Android runtime permissions from an activity or fragment and interprets the
 * result callback. The WithArgs variants store an argument array on the instance, and the caller
 * reads it back through getPendingArgs once the result arrives. Each such call replaces the array,
 * and nothing here clears it. onRequestPermissionsResult maps code 1 to camera, 2 to external
 * storage writing, and 3 or 4 to phone state. It returns true only when the first result is
 * granted. After a denial where shouldShowRequestPermissionRationale returns false, it shows an
 * explanatory dialog.
 */
package com.vmware.socialcast.ui.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;

public class PermissionHelper {
    /**
     * Holds whatever array the most recent WithArgs request passed, possibly null, until the next
     * such request overwrites it.
     */
    private Object[] pendingArgs;

    public boolean hasPermission(Context context, String permission) {
        // True only for an exact PERMISSION_GRANTED answer from checkSelfPermission.
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Object[] getPendingArgs() {
        return pendingArgs;
    }

    public final void requestPermissionWithArgs(Activity activity, String permission, int requestCode, Object[] args) {
        // Stored before the request starts, so the args are in place when the asynchronous result
        // callback fires.
        this.pendingArgs = args;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public final void requestPermissionFromFragment(Fragment fragment, String permission, int requestCode) {
        // With Fragment.requestPermissions the result is delivered to the fragment's own
        // onRequestPermissionsResult rather than the activity's.
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }

    public final void requestPermissionFromFragmentWithArgs(Fragment fragment, String permission, int requestCode,
            Object[] args) {
        this.pendingArgs = args;
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }

    public final void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public boolean onRequestPermissionsResult(Activity activity, int requestCode,
            String permissions[], int[] grantResults) {
        // Only grantResults[0] is examined, which fits the one-element permission arrays built by
        // the request methods.
        switch (requestCode) {
            case 1: {
                // An empty result array, as Android delivers for an interrupted request, yields
                // false with no dialog.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        return true;
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        // After a denial this check is false when the system will no longer
                        // prompt, so the helper explains itself. It names the camera directly
                        // rather than reading the permissions array.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.CAMERA)) {
                            showPermissionRationale(activity, Manifest.permission.CAMERA);
                        }
                    }
                }
                return false;
            }
            case 2: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        return true;
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }
                }
                return false;
            }
            // Codes 3 and 4 share the phone-state handling.
            case 3:
            case 4: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        return true;
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.READ_PHONE_STATE)) {
                            showPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE);
                        }
                    }
                }
                return false;
            }
        }
        // Unrecognised request codes report false without reading grantResults.
        return false;
    }

    /**
     * Builds a cancelable dialog whose message is the runtime popup template formatted with the
     * permission's detail text first and its title second.
     */
    private void showPermissionRationale(final Activity activity, String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Permissions other than the three handled leave both placeholders blank in the formatted
        // message.
        String detail = "";
        String title = "";
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            detail = SocialcastApplication.b().getResources().getString(R.string.permission_detail_storage);
            title = SocialcastApplication.b().getResources().getString(R.string.permission_title_storage);
        } else if (permission.equals(Manifest.permission.CAMERA)) {
            detail = SocialcastApplication.b().getResources().getString(R.string.permission_detail_camera);
            title = SocialcastApplication.b().getResources().getString(R.string.permission_title_camera);
        } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            detail = SocialcastApplication.b().getResources().getString(R.string.permission_detail_phone_state);
            title = SocialcastApplication.b().getResources().getString(R.string.permission_title_phone);
        }
        builder.setMessage(String.format(
                SocialcastApplication.b().getResources().getString(R.string.permission_runtime_popup), detail, title));
        builder.setCancelable(true);
        // Both buttons only cancel the dialog. Neither re-requests the permission nor opens
        // settings.
        builder.setPositiveButton(SocialcastApplication.b().getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(SocialcastApplication.b().getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

}
