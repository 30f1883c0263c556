// Stand-in for com.bumptech.glide.g.b.j, Glide 3's Target under its obfuscated name: what a loaded resource
// is handed to.
package com.bumptech.glide.g.b;

import com.bumptech.glide.g.a.c;

public interface j<R> {
    /** onResourceReady(R resource, GlideAnimation) */
    void a(R resource, c<? super R> animation);
}
