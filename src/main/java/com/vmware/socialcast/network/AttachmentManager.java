/*
 * Decides how a tapped attachment is shown and fetches it when it must be stored on the device.
 * openAttachment sends externally hosted files to web-view activities and previewable photos to
 * the gallery. The rest go either straight to a system DownloadManager download or to a popup that
 * offers open and download. Opening goes through openOrDownload, which reuses a local Uri kept per
 * URL hash or else runs a DownloadTask that copies the file into a temp Uri behind a progress
 * dialog, records it and opens it. Running tasks are tracked by the same hash so dismissing the
 * dialog can cancel them, and clearCache resets all of this shared state.
 */
package com.vmware.socialcast.network;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.d.g;
import android.support.v7.widget.as;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.ixlerio.account.AirwatchAttachmentViewWebViewActivity;
import com.vmware.ixlerio.account.ExternalAttachmentViewWebViewActivity;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.model.MediaType;
import com.vmware.socialcast.ui.gallery.GalleryActivity;
import com.vmware.socialcast.ui.utils.AppUtils;
import com.vmware.socialcast.ui.utils.MediaUtils;
import com.vmware.socialcast.ui.utils.PermissionHelper;
import com.vmware.socialcast.ui.utils.TempImageFiles;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AttachmentManager {

     /**
      * Carries the view a download popup is attached to, plus bit flags for which menu items to
      * show.
      */
     public static class MenuAnchor {
          /**
           * Held weakly so a pending anchor never keeps a view alive; showDownloadMenu does
           * nothing once the view is gone.
           */
          public WeakReference<View> anchorView;
          /**
           * Bit 1 marks the download item and bit 2 the open item; the default 3 shows both.
           */
          int flags = 3;

          public MenuAnchor(View view) {
               anchorView = new WeakReference<View>(view);
          }
     }

    /**
     * Subfolder of the external cache dir that clearCache empties.
     */
    private final String ixlerioPath = "/ixlerio/";
    /**
     * Passed as the directory type to DownloadManager, so files land in a ixlerio folder under
     * the public Downloads directory.
     */
    private final String downloadPath = "ixlerio/";

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static AttachmentManager instance = null;

    private final Object lock = new Object();
    /**
     * Keyed by the hash of an attachment URL, holding the local Uri a finished DownloadTask wrote;
     * doInBackground writes to it under lock, and openOrDownload and clearCache use it.
     */
    private final g<Integer, Uri> uriCache = new g<Integer, Uri>(256 * 1024);
    /**
     * Replaced on each downloadAttachment call; it keeps the pending attachment between a
     * permission request and onPermissionResult.
     */
    PermissionHelper permissions;

    /**
     * Stays null until the first DownloadTask starts; maps a URL hash to a WeakReference of its
     * running task, so two URLs with the same hash share one entry.
     */
    private ConcurrentHashMap<Integer, Object> activeDownloads = null;

    public static AttachmentManager getInstance() {
        if (instance == null)
            instance = new AttachmentManager();
        return instance;
    }

    private AttachmentManager() {

    }

    /**
     * The checks run in order and the first match wins. For example, a photo with a preview still
     * opens in the web view if it has any external host type, and it goes straight to download
     * when no anchor is given.
     */
    public void openAttachment(final Activity activity, final Attachment attachment, final MenuAnchor anchor) {

        // AirWatch files are also recognised by a "/MyDevice/" segment in the URL, even when no
        // host type is set.
        if ("air_watch".equals(attachment.getExternalHostType()) || attachment.getUrl().toString().contains("/MyDevice/")) {
            Intent intent = new Intent(activity, AirwatchAttachmentViewWebViewActivity.class);
            intent.putExtra("FILE_NAME", attachment.getFileName());
            intent.putExtra("FILE_URI", attachment.getUrl().toString());
            activity.startActivity(intent);
        } else if ("one_drive_business".equals(attachment.getExternalHostType())) {
            Intent intent = new Intent(activity, ExternalAttachmentViewWebViewActivity.class);
            intent.putExtra("FILE_NAME", attachment.getFileName());
            intent.putExtra("FILE_URI", attachment.getUrl().toString());
            activity.startActivity(intent);
        } else if (attachment.getExternalHostType() != null) {
            Intent intent = new Intent(activity, ExternalAttachmentViewWebViewActivity.class);
            intent.putExtra("FILE_NAME", attachment.getFileName());
            intent.putExtra("FILE_URI", attachment.getUrl().toString());
            activity.startActivity(intent);
        } else if (anchor == null) {
            downloadAttachment(activity, attachment);
        } else if (attachment.getType() == MediaType.PHOTO && MediaUtils.hasPreview(attachment)) {
            List<Attachment> attachmentList = new ArrayList<Attachment>();
            attachmentList.add(attachment);
            getInstance().openGallery(attachmentList, attachment, activity);
        } else {
            showDownloadMenu(attachment, activity, anchor);
        }
    }

    /**
     * Looks up the task registered under the URI's hash and cancels it if it is still alive and
     * not already cancelled. It is reached from the progress dialog's dismiss listener.
     */
    private void cancelDownload(Uri url) {
        // The map is typed to Object, so the stored WeakReference has to be cast back here.
        WeakReference<DownloadTask> weakReference = (WeakReference<DownloadTask>) activeDownloads.get(url.hashCode());
        if (weakReference != null) {
            DownloadTask task = weakReference.get();
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
        }
    }

    /**
     * Opens a previously downloaded copy when one is still usable, and otherwise starts a new
     * DownloadTask.
     */
    public void openOrDownload(final Activity activity, final Attachment attachment) {

        boolean download = true;
        int urlHash = attachment.getUrl().hashCode();
        // Uses the same hash key that DownloadTask writes under when a download completes.
        Uri cachedAttachment = uriCache.a(urlHash);

        if (cachedAttachment != null) {

            // For a content Uri, the provider is queried, and the file opens only if the query
            // returns at least one row; a null cursor or zero rows leaves download true.
            if ("content".equals(cachedAttachment.getScheme())) {
                Cursor cursor = activity.getContentResolver().query(cachedAttachment, null, null, null, null);

                if (cursor != null && cursor.getCount() > 0) {
                    openLocalFile(activity, attachment, cachedAttachment);
                    download = false;
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                // Cached entries with any other scheme are not downloaded again
                download = false;
            }

            // A file Uri overrides the earlier decision: it opens if the file still exists on
            // disk, and otherwise it is fetched again.
            if ("file".equals(cachedAttachment.getScheme())) {
                File file = new File(cachedAttachment.getPath());
                if (file.exists()) {
                    openLocalFile(activity, attachment, cachedAttachment);
                } else {
                    download = true;
                }
            }
        }

        // The task registers itself, shows its dialog and opens the result when it finishes.
        if (download) {
            DownloadTask task = new DownloadTask(activity, attachment);
            task.execute();
        }
    }

    /**
     * Only probes whether some installed app can view the file; the intent is never started. It
     * returns false only when both MIME-type attempts fail to resolve.
     */
    private boolean tryOpenWithApp(Context context, Attachment attachment, String path) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        boolean next = true;
        // The first attempt uses the attachment's declared content type.
        intent.setDataAndType(TempImageFiles.createImageUri(context, path), attachment.getContentType());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Falls back to the MIME type derived from the file name in path.
        if (!AppUtils.canResolveIntent(context, intent)) {
            intent.setDataAndType(TempImageFiles.createImageUri(context, path), attachment.getMimeTypeFromUrl(path));
            if (!AppUtils.canResolveIntent(context, intent)) {
                next = false;
            }
        }
        return next;
    }

    private void openLocalFile(Activity activity, Attachment attachment, Uri localFile) {

        AppUtils.openAttachment(activity, attachment, localFile);
    }

    /**
     * Builds parallel name and URL lists from the attachments that have previews, for the gallery
     * screen. The selected name stays an empty string when no previewable attachment has the same
     * file name as currAttachment.
     */
    public void openGallery(List<Attachment> attachments, Attachment currAttachment, Context context) {
        String currentImageFileName = "";
        ArrayList<String> imageName = new ArrayList<String>();
        ArrayList<String> imageURL = new ArrayList<String>();

        for (Attachment attachment : attachments) {
            if (MediaUtils.hasPreview(attachment)) {
                if (attachment.getFileName().equals(currAttachment.getFileName())) {
                    currentImageFileName = currAttachment.getFileName();
                }
                imageName.add(attachment.getFileName());
                imageURL.add(attachment.getUrl().toString());
            }
        }

        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("com.ixlerio.AllImagesName", imageName);
        intent.putExtra("com.ixlerio.AllImagesValue", imageURL);
        intent.putExtra("com.ixlerio.SelectedImage", currentImageFileName);

        context.startActivity(intent);
    }

    /**
     * Shows the popup only while the anchor view is still alive. The bits in anchor.flags decide
     * which of the two items are made visible.
     */
    private void showDownloadMenu(final Attachment attachment, final Activity activity, final MenuAnchor anchor) {

        View anchorView = anchor.anchorView.get();

        if (anchorView != null) {
            // When no app can view the file, bit 2 is flipped. From the default 3 this gives 1, so
            // only the download item is shown.
            if (!tryOpenWithApp(activity, attachment, attachment.getFileName())) {
                anchor.flags ^= 2;
            }

            as popup = new as(activity, anchorView);
            // The open item goes through openOrDownload, which uses the local cache, while the
            // download item saves a public copy through DownloadManager. Both return true for any
            // item id.
            popup.a(new as.b() {
                @Override
                public boolean a(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.openAttachment:
                            openOrDownload(activity, attachment);
                            break;
                        case R.id.downloadAttachment:
                            downloadAttachment(activity, attachment);
                            break;
                    }
                    return true;
                }
            });
            popup.b().inflate(R.menu.download_option, popup.a());

            if ((anchor.flags & 2) == 2) {
                popup.a().findItem(R.id.openAttachment).setVisible(true);
            }

            if ((anchor.flags & 1) == 1) {
                popup.a().findItem(R.id.downloadAttachment).setVisible(true);
            }

            popup.c();
        }
    }

    /**
     * Needs WRITE_EXTERNAL_STORAGE. With it, the file is queued in the system DownloadManager with
     * a completion notification and media scanning. Without it, the permission is requested and
     * the attachment waits in permissions until onPermissionResult.
     */
    private void downloadAttachment(Activity activity, final Attachment attachment) {
        permissions = new PermissionHelper();
        if (permissions.hasPermission(activity, permission.WRITE_EXTERNAL_STORAGE)) {
            final Request request = new Request(attachment.getUrl());
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Saves to Downloads/ixlerio/ plus the base name, so a name such as "docs/report.pdf"
            // is stored as "ixlerio/report.pdf".
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadPath + baseFileName(attachment.getFileName()));
            request.setVisibleInDownloadsUi(true);

            DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            Toast.makeText(activity, activity.getString(R.string.downloading_attachment), Toast.LENGTH_LONG).show();
            dm.enqueue(request);
        } else {
            // Request code 2 is the code that onPermissionResult checks before resuming.
            permissions.requestPermissionWithArgs(activity, permission.WRITE_EXTERNAL_STORAGE, 2, new Object[] {attachment});
        }

    }

    /**
     * Keeps only the last path segment of fileName, so directory parts can't steer where the file
     * is written; null passes through as null.
     */
    private static String baseFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = new File(fileName).getName();
        // Names that are empty, "." or ".." get their dots replaced and an underscore added: ""
        // becomes "_", "." becomes "__" and ".." becomes "___".
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return name.replace('.', '_') + "_";
        }
        return name;
    }

    /**
     * Empties the download registry, the URI cache, the temp image files and the ixlerio folder
     * in the external cache dir. Running tasks are not cancelled; only their registry entries are
     * dropped.
     */
    public void clearCache(Context context) {
        if (activeDownloads != null) {
            activeDownloads.clear();
        }

        uriCache.a();
        TempImageFiles.clearCacheFiles();
        String path = context.getApplicationContext().getExternalCacheDir() + ixlerioPath;
        File file = new File(path);
        TempImageFiles.deleteFilesIn(file);
    }

    /**
     * Copies one attachment into a temp Uri off the main thread while a progress dialog is
     * showing, then opens the copy. It registers itself in activeDownloads before it starts and
     * removes itself when it finishes.
     */
    private class DownloadTask extends AsyncTask<Void, Integer, Uri> {

        private final Activity activity;
        private final Attachment attachment;

        DownloadTask(Activity activity, Attachment attachment) {
            this.activity = activity;
            this.attachment = attachment;
        }

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A weak reference lets the registry point at the task without keeping it, and its
            // activity, alive.
            WeakReference<DownloadTask> weakReference = new WeakReference<DownloadTask>(this);

            if (activeDownloads == null) {
                activeDownloads = new ConcurrentHashMap<Integer, Object>(1, 0.75f);
            }

            Integer key = attachment.getUrl().hashCode();
            activeDownloads.put(key, weakReference);

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.downloading_attachment));
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.TOP);
            progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogStyle;
            progressDialog.setProgressNumberFormat(null);
            // The cancel button only dismisses the dialog; the dismiss listener below does the
            // actual cancelling.
            progressDialog.setButton(Dialog.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Every dismissal tries to cancel the task by URL. This includes the one in
            // onPostExecute, which is harmless there because the registry entry is already removed
            // by then.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getInstance().cancelDownload(attachment.getUrl());
                }
            });
            progressDialog.show();
        }

        @Override
        protected Uri doInBackground(Void... params) {
            InputStream inputStream = null;
            OutputStream fileOutputStream = null;
            URLConnection httpConnection = null;
            Uri filepath = TempImageFiles.createImageUri(SocialcastApplication.getAppContext(), attachment.getUrl().hashCode() + "_" + baseFileName(attachment.getFileName()));

            try {
                URL url = new URL(attachment.getUrl().toString());
                httpConnection = url.openConnection();
                httpConnection.connect();

                // The content length and the bytes both come from httpConnection.
                inputStream = new BufferedInputStream(httpConnection.getInputStream(), 8192);
                fileOutputStream = SocialcastApplication.getAppContext().getContentResolver().openOutputStream(filepath, "rw");

                byte data[] = new byte[1024];
                int count;
                int total = 0;

                // getContentLength returns -1 when the length is unknown, and then no progress is
                // published.
                int contentLength = httpConnection.getContentLength();
                while ((count = inputStream.read(data)) != -1) {
                    fileOutputStream.write(data, 0, count);
                    total += count;
                    // Progress is sent only while the count stays within the declared length. For
                    // example, 512 bytes of 2048 gives (int)(0.25 * 100) = 25.
                    if (contentLength > 0 && total <= contentLength) {
                        publishProgress((int) (total / (float) contentLength * 100));
                    }
                }

                fileOutputStream.flush();
                // The Uri is cached only after the whole body has been written and flushed, so
                // openOrDownload never reuses a partial file.
                synchronized (lock) {
                    uriCache.a(attachment.getUrl().hashCode(), filepath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                filepath = null;
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return filepath;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast toast = Toast.makeText(activity, activity.getString(R.string.download_cancelled), Toast.LENGTH_SHORT);
            toast.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Uri filepath) {
            // The entry is removed before the dialog is dismissed, so the dismiss listener finds
            // no task left to cancel.
            activeDownloads.remove(attachment.getUrl().hashCode());
            // Activity.isDestroyed exists only from API 17. On those versions, the dialog is not
            // dismissed once the activity has been destroyed.
            if (Build.VERSION.SDK_INT >= 17) {
                if (!activity.isDestroyed() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (filepath != null) {
                openLocalFile(activity, attachment, filepath);
            }
        }
    }

    /**
     * Resumes a download that was waiting for the storage permission. If the permission is
     * granted, the first pending argument is downloaded when it is an Attachment. If it is denied,
     * the helper and its pending attachment are dropped.
     */
    public void onPermissionResult(Activity activity, int requestCode, int[] grantResults) {
        boolean isPermissionGranted = true;
        // Matches the request code used in downloadAttachment; other codes are ignored.
        if (requestCode == 2) {
            if (permissions != null) {
                if (grantResults.length > 0) {
                    isPermissionGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    if (isPermissionGranted) {
                        if (permissions.getPendingArgs() != null && permissions.getPendingArgs().length > 0) {
                            Object arg = permissions.getPendingArgs()[0];
                            if (arg instanceof Attachment) {
                                downloadAttachment(activity, (Attachment) arg);
                            }
                        }
                    } else {
                        permissions = null;
                    }
                }
            } else {
                permissions = null;
            }
        }
    }
}
