// Stand-in for Glide's class com.bumptech.glide.g (Glide 3 under its obfuscated name; the code writes g_2
// because the package com.bumptech.glide.g exists): request managers for an activity, a support fragment's
// activity, or a context.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

public class g_2 {
    /** with(Activity) */
    public static RequestManager a(Activity activity) {
        return new RequestManager(activity);
    }

    /** with(android.support.v4.app.Fragment) */
    public static RequestManager a(android.support.v4.app.Fragment fragment) {
        return new RequestManager(fragment.getActivity());
    }

    /** with(Context) */
    public static RequestManager b(Context context) {
        return new RequestManager(context);
    }
}
