// Stand-in for com.bumptech.glide.g.d, Glide 3's RequestListener under its obfuscated name: hears a load
// fail or succeed; returning true means the listener has handled the result itself.
package com.bumptech.glide.g;

import com.bumptech.glide.g.b.j;

public interface d<T, R> {
    /** onException(Exception, T model, Target, boolean isFirstResource) */
    boolean a(Exception e, T model, j<R> target, boolean isFirstResource);

    /** onResourceReady(R resource, T model, Target, boolean isFromMemoryCache, boolean isFirstResource) */
    boolean a(R resource, T model, j<R> target, boolean isFromMemoryCache, boolean isFirstResource);
}
