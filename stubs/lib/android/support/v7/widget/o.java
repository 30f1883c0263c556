// Stand-in for android.support.v7.widget.o, AppCompat's image view under its obfuscated name: the framework
// ImageView.
package android.support.v7.widget;

import android.content.Context;
import android.widget.ImageView;

public class o extends ImageView {
    public o(Context context) {
        super(context);
    }
}
