// Stand-in for com.bumptech.glide.Glide (Glide 3): the entry point that gives a request manager for a
// context.
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
