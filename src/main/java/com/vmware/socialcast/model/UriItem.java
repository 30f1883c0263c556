/*
 * Pairs a URI with a public integer index, which stays 0 until setIndex.
 */
package com.vmware.socialcast.model;

import android.net.Uri;

public class UriItem {
	public Uri uri;
	public int index;
	public UriItem(Uri uri) {
		this.uri = uri;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
