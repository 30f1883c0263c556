// Stand-in for android.support.v7.app.d, AppCompat's AlertDialog under its obfuscated name: the framework
// android.app.AlertDialog, built by d.a (the Builder), which is AlertDialog.Builder under this name.
package android.support.v7.app;

import android.content.Context;

public class d extends AlertDialog {
    protected d(Context context) {
        super(context);
    }

    public static class a extends AlertDialog.Builder {
        public a(Context context) {
            super(context);
        }

        /** create() */
        @Override
        public d b() {
            return fill(new d(context));
        }
    }
}
