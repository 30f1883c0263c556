// Stand-in for android.support.v7.app.AlertDialog (AppCompat): the framework android.app.AlertDialog; its
// Builder (plain and obfuscated setter names) fills in title, message, buttons and cancelability.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Extends the framework android.app.AlertDialog, while AppCompat's AlertDialog extends
 * AppCompatDialog, so dialogs here act and look as framework dialogs do.
 */
public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        protected final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public AlertDialog create() {
            return fill(new AlertDialog(context));
        }

        /** Gives the dialog what this builder was told. */
        protected <T extends android.app.AlertDialog> T fill(T dialog) {
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            // Only cancelability is set; the library's create also makes a cancelable dialog close
            // on a touch outside it.
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /** setTitle(CharSequence) */
        public Builder a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** setTitle(int) */
        public Builder a(int titleId) {
            return a(context.getText(titleId));
        }

        /** setMessage(CharSequence) */
        public Builder b(CharSequence message) {
            return setMessage(message);
        }

        /** setCancelable(boolean) */
        public Builder a(boolean cancelable) {
            return setCancelable(cancelable);
        }

        /** setPositiveButton(int, listener) */
        public Builder a(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        /** setPositiveButton(CharSequence, listener) */
        public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        /** setNegativeButton(int, listener) */
        public Builder b(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        /** setNegativeButton(CharSequence, listener) */
        public Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, listener);
        }

        /** create() */
        public AlertDialog b() {
            return create();
        }
    }
}
