// Stand-in for com.bumptech.glide.g.b.g, Glide 3's SimpleTarget under its obfuscated name: a Target that
// subclasses give the resource to.
package com.bumptech.glide.g.b;

public abstract class g<Z> implements j<Z> {
    public g() {
    }
}
