// Stand-in for android.support.v4.app.al, the support library's NotificationCompat under its obfuscated name:
// al.d (Builder), al.c (BigTextStyle) and al.f (InboxStyle) build on the framework Notification.Builder and
// styles.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class al {
    /** NotificationCompat.Style */
    public abstract static class Style {
        abstract Notification.Style platform();
    }

    /** NotificationCompat.BigTextStyle */
    public static class c extends Style {
        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        /** bigText(CharSequence) */
        public c a(CharSequence text) {
            style.bigText(text);
            return this;
        }

        @Override
        Notification.Style platform() {
            return style;
        }
    }

    /** NotificationCompat.InboxStyle */
    public static class f extends Style {
        private final Notification.InboxStyle style = new Notification.InboxStyle();

        /** addLine(CharSequence) */
        public f a(CharSequence line) {
            style.addLine(line);
            return this;
        }

        @Override
        Notification.Style platform() {
            return style;
        }
    }

    /** NotificationCompat.Builder */
    public static class d {
        private final Notification.Builder builder;

        public d(Context context) {
            builder = new Notification.Builder(context);
        }

        /** setContentTitle(CharSequence) */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setContentText(CharSequence) */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setSmallIcon(int) */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setPriority(int) */
        public d b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** setColor(int) */
        public d c(int argb) {
            builder.setColor(argb);
            return this;
        }

        /** setLights(int argb, int onMs, int offMs) */
        public d a(int argb, int onMs, int offMs) {
            builder.setLights(argb, onMs, offMs);
            return this;
        }

        /** setAutoCancel(boolean) */
        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setSound(Uri) */
        public d a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** setContentIntent(PendingIntent) */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setDeleteIntent(PendingIntent) */
        public d b(PendingIntent intent) {
            builder.setDeleteIntent(intent);
            return this;
        }

        /** setStyle(Style) */
        public d a(Style style) {
            // A null style throws NullPointerException here, where the real
            // NotificationCompat.Builder accepts null and clears the style.
            builder.setStyle(style.platform());
            return this;
        }

        /** build() */
        public Notification a() {
            return builder.build();
        }
    }
}
