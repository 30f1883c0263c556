// Stand-in for Glide 3's RequestManager: starts a request for an image at a URL or a Uri.
package com.bumptech.glide;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.resource.a.b;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public GenericRequestBuilder<String, b> load(String url) {
        return new GenericRequestBuilder<>(context, url, false);
    }

    public GenericRequestBuilder<Uri, b> load(Uri uri) {
        return new GenericRequestBuilder<>(context, uri, false);
    }

    /** load(String) */
    public GenericRequestBuilder<String, b> a(String url) {
        return load(url);
    }

    /** load(Uri) */
    public GenericRequestBuilder<Uri, b> a(Uri uri) {
        return load(uri);
    }
}
