/*
 * Downloads an attachment link into the public Downloads folder through the system
 * DownloadManager, after showing a downloading message in place of a preview. Without
 * write-storage permission it requests it and keeps the link and file name as pending arguments.
 * When the grant comes back under request code 2, the same download is retried with them.
 */
package com.vmware.ixlerio.account;

import android.Manifest;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.ixlerio.R;
import com.vmware.socialcast.account.AttachmentWebActivity;

public class AirwatchAttachmentViewWebViewActivity extends AttachmentWebActivity {

    @Override
    protected void downloadFile(String link, String fileName) {
        // The message is shown before the empty-link check, so an empty or null link leaves it on
        // screen with nothing queued.
        showNoPreview(getResources().getString(R.string.downloading_airwatch_attachment));
        if( TextUtils.isEmpty( link ) ) {
            return;
        }
        if (getHelper().hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE )) {
            DownloadManager.Request downloadRequest = new DownloadManager.Request( Uri.parse( link ) );
            downloadRequest.allowScanningByMediaScanner();
            downloadRequest.setNotificationVisibility( DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The saved file is named after the link's last path segment, not fileName; a link
            // whose path is /files/report.pdf saves as report.pdf.
            downloadRequest.setDestinationInExternalPublicDir( Environment.DIRECTORY_DOWNLOADS, Uri.parse( link ).getLastPathSegment() );
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // downloadManager and downloadId are not declared here and end up holding this latest
            // queued request.
            downloadId = downloadManager.enqueue(downloadRequest);
        } else {
            getHelper().requestPermissionWithArgs( this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 2, new Object[]{ link, fileName } );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 must match the one passed to requestPermissionWithArgs above.
        if( getHelper().onRequestPermissionsResult( this, 2, permissions, grantResults )) {
            Object[] pendingArgs = getHelper().getPendingArgs();
            if( pendingArgs!=null && pendingArgs.length > 0 ) {
                downloadFile( (String) pendingArgs[0], (String) pendingArgs[1]);
            }
        }
    }
}
