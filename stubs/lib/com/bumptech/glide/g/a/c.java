// Stand-in for com.bumptech.glide.g.a.c, Glide 3's GlideAnimation under its obfuscated name: the transition
// a target may run when its resource arrives (none here).
package com.bumptech.glide.g.a;

public interface c<R> {
}
