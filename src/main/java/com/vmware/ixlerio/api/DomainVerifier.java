package com.vmware.ixlerio.api;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

/**
 * Turns a community domain (host, optionally with a port) into the https base URI of that
 * community, off the UI thread, then runs onSuccess or onFailure on the UI thread.
 */
public class DomainVerifier extends AsyncTask<Uri, Void, Uri> {
	private final Runnable onSuccess;
	private final Runnable onFailure;
	private Uri baseUri;
	private String tenant;

	public DomainVerifier(Runnable onSuccess, Runnable onFailure) {
		this.onSuccess = onSuccess;
		this.onFailure = onFailure;
	}

	@Override
	protected Uri doInBackground(Uri... domains) {
		if (domains == null || domains.length == 0 || domains[0] == null) {
			return null;
		}
		String domain = domains[0].toString().trim();
		if (domain.startsWith("https://")) {
			domain = domain.substring("https://".length());
		} else if (domain.startsWith("http://")) {
			domain = domain.substring("http://".length());
		}
		while (domain.endsWith("/")) {
			domain = domain.substring(0, domain.length() - 1);
		}
		if (TextUtils.isEmpty(domain)) {
			return null;
		}
		Uri uri = Uri.parse("https://" + domain);
		if (TextUtils.isEmpty(uri.getHost())) {
			return null;
		}
		tenant = uri.getHost();
		return uri;
	}

	@Override
	protected void onPostExecute(Uri result) {
		baseUri = result;
		if (result != null) {
			if (onSuccess != null) {
				onSuccess.run();
			}
		} else if (onFailure != null) {
			onFailure.run();
		}
	}

	public Uri getBaseUri() {
		return baseUri;
	}

	public String getTenant() {
		return tenant;
	}
}
