// Stand-in for android.support.v7.app.d, AppCompat's AlertDialog under its obfuscated name: the framework
// android.app.AlertDialog, built by d.a (the Builder) from message, buttons and cancelability.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class d extends android.app.AlertDialog {
    protected d(Context context) {
        super(context);
    }

    public static class a {
        private final Context context;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;

        public a(Context context) {
            this.context = context;
        }

        /** setMessage(CharSequence) */
        public a b(CharSequence message) {
            this.message = message;
            return this;
        }

        /** setCancelable(boolean) */
        public a a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** setPositiveButton(CharSequence, listener) */
        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /** setNegativeButton(CharSequence, listener) */
        public a b(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /** create() */
        public d b() {
            d dialog = new d(context);
            if (message != null) {
                dialog.setMessage(message);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
