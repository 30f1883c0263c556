// Stand-in for com.bumptech.glide.load.resource.a.b, Glide 3's GlideDrawable under its obfuscated name: the
// drawable of a loaded bitmap (still images only, so it never animates).
package com.bumptech.glide.load.resource.a;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

public class b extends BitmapDrawable implements Animatable {
    public b(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isRunning() {
        return false;
    }
}
