/*
 * Shows an attachment's web page, whose address comes from the launching intent's FILE_URI extra,
 * and hands any download the page starts to the subclass's downloadFile together with the
 * FILE_NAME extra. A broadcast receiver registered in initViews waits for finished downloads: when
 * the one matching downloadId succeeds, it opens the file with a viewer for its MIME type and
 * closes the screen, otherwise it shows an error toast. The receiver reads downloadManager and
 * downloadId, which this class never assigns, so downloadFile implementations have to set both
 * before the completion broadcast arrives.
 */
package com.vmware.socialcast.account;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.ui.utils.AppUtils;
import com.vmware.socialcast.ui.utils.PermissionHelper;

public abstract class AttachmentWebActivity extends BaseWebActivity {

	private PermissionHelper helper;
	protected TextView fileNameView;
	protected String fileUri;

	private BroadcastReceiver downloadReceiver;
	protected DownloadManager downloadManager;
	protected long downloadId;
	protected String fileName;

	/**
	 * Creates the helper on the first call only; every later call returns that same instance.
	 */
	protected PermissionHelper getHelper() {
		if (helper == null) {
			helper = new PermissionHelper();
		}
		return helper;
	}

	@Override
	protected void initViews() {

		Intent intent = getIntent();
		// fileName can be null when the extra is missing, in which case the header shows an empty
		// string.
		fileName = intent.getStringExtra("FILE_NAME");
		fileUri = intent.getStringExtra("FILE_URI");

		View view = layoutInflater.inflate(R.layout.actionbar_attachment_web, null);
		fileNameView = (TextView)view.findViewById(R.id.textViewScl);
		if (fileName != null) {
			fileNameView.setText(fileName);
		} else {
			fileNameView.setText("");
		}

		f().a(view);

		backButton = (ImageButton)view.findViewById(R.id.loginSclWebActionBarBackButton);
		// The content view has to be set before sclWebView can be found, and webView must be
		// assigned here because the base onCreate loads the URL right after initViews returns.
		setContentView(R.layout.activity_attachment_web);
		webView = (WebView) findViewById(R.id.sclWebView);

		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);

		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// The URL comes from the page, but the name is always the intent's FILE_NAME
				// extra; contentDisposition and mimetype are not used.
				downloadFile(url, fileName);
			}
		});

		downloadReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					// A missing extra gives 0, and comparing with downloadId makes the receiver
					// ignore broadcasts for any other download.
					long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
					if(id == downloadId) {
						DownloadManager.Query query = new DownloadManager.Query();
						query.setFilterById(downloadId);

						Cursor cursor = downloadManager.query(query);

						// If the query finds no row, neither the file nor a toast is shown; the
						// cursor is still closed below.
						if (cursor.moveToFirst()) {
							int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
							if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
								Uri fileToOpen = downloadManager.getUriForDownloadedFile(downloadId);
								String mimeType = downloadManager.getMimeTypeForDownloadedFile(downloadId);
								openDownloadedFile(fileToOpen, mimeType);
							} else {
								Toast.makeText(AttachmentWebActivity.this, getString(R.string.error_downloading), Toast.LENGTH_SHORT).show();
							}
						}
						cursor.close();
					}
				}
			}
		};
		// The receiver stays registered until openDownloadedFile or onDestroy unregisters it.
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	protected abstract void downloadFile(String url, String fileName);

	@Override
	protected boolean shouldAbort(Uri redirectUrl) {
		return false;
	}

	@Override
	protected boolean isDone(Uri redirectUrl) {
		return false;
	}

	@Override
	protected void onCompleted(Uri redirectUri) {
	}

	@Override
	protected void finishWithResult(Uri redirectUri) {
	}

	public void openDownloadedFile(Uri fileUri, String mimeType) {
		AppUtils.openUriWithType(this, fileUri, mimeType);
		// Setting the field to null stops onDestroy from unregistering the same receiver a second
		// time, which Android rejects with an IllegalArgumentException.
		unregisterReceiver(downloadReceiver);
		downloadReceiver = null;
		finish();
	}

	@Override
	protected void onDestroy() {
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected String getUrl() {
		return fileUri;
	}

	/**
	 * Layouts without a no_preview view make this a no-op.
	 */
	protected void showNoPreview(String message) {
		TextView noPreviewView = (TextView) findViewById(R.id.no_preview);

		if (noPreviewView != null){
			noPreviewView.setVisibility(View.VISIBLE);
			noPreviewView.setText(message);
		}
	}
}
