/*
 * Static UI helpers that resolve and launch intents, show snackbars, parse numbers, count unread
 * items, check liker membership and hand out ids. openAttachment, openUri and openUriWithType each
 * call canResolveIntent before starting an activity. The only shared state is the atomic counter
 * behind nextId.
 */
package com.vmware.socialcast.ui.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.model.Liker;
import com.vmware.socialcast.model.Membership;
import com.vmware.socialcast.model.Section;
import com.vmware.socialcast.model.Stream;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AppUtils {

    /**
     * Returns false for a null context or intent. Otherwise it returns true when the package
     * manager finds an activity for the intent.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }

        final PackageManager packageManager = context.getPackageManager();
        return packageManager.resolveActivity(intent, PackageManager.GET_META_DATA) != null;
    }

    /**
     * Returns -1 for any input that Long.parseLong rejects, including null. For example, "42"
     * gives 42 and "4x" gives -1, so a real "-1" cannot be told apart from a failure.
     */
    public static long parseLongOrDefault(String numberString) {
        long parsedResut = -1;
        try {
            parsedResut = Long.parseLong(numberString);
        } catch (NumberFormatException numberFormatException) {
            parsedResut = -1;
        }
        return parsedResut;
    }

    public static void showSnackbarWithAction(Context context, View view, CharSequence message, CharSequence actionLabel,
                                              View.OnClickListener onActionClickListener) {
        Snackbar snackbar = Snackbar.a(view, message,
                Snackbar.LENGTH_LONG).a(actionLabel, onActionClickListener);
        // Reading the accent color is the only use of context in this method.
        snackbar.e(context.getResources().getColor(R.color.accent));
        View snackView = snackbar.a();
        TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.b();
    }

    public static void showSnackbar(View view, CharSequence message, int length) {
        Snackbar snackbar = Snackbar.a(view, message,
                length);
        TextView snackbarText = (TextView) snackbar.a().findViewById(R.id.snackbar_text);
        // Lets the message text wrap over up to five lines.
        snackbarText.setMaxLines(5);
        snackbar.b();
    }

    /**
     * Adds up unreadCount over every membership in every section, skipping memberships whose
     * memberOfId, as a decimal string, equals currentSectionId. Example: with membership 7 at 3
     * unread and membership 9 at 2 unread, excluding "7" gives 2. A null id counts all 5, and null
     * or empty sections give 0.
     */
    public static int sumCountExcluding(List<Section> sections,String currentSectionId){
        int count = 0;
        if(sections != null && !sections.isEmpty())
        {
            for (Section section: sections ) {
                for (Membership membership:section.memberships ) {
                    if(currentSectionId == null || !currentSectionId.equals(Long.toString(membership.memberOfId))){
                        count += membership.unreadState.unreadCount;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Uses the application-wide package manager, so no context is needed. A NameNotFoundException
     * means the package is not installed, and the method returns false.
     */
    public static boolean isPackageInstalled(String packageName, int flags) {
        PackageManager pm = SocialcastApplication.getInstance().getPackageManager();
        boolean is_installed = false;
        try {
            pm.getPackageInfo(packageName, flags);
            is_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return is_installed;
    }

    /**
     * Returns true when some liker in the stream has a user with the same id as like's user. It
     * returns false when the stream has no likers list, or when like or its user is null. The
     * stream itself must not be null.
     */
    public static boolean containsMember(Stream stream, Liker like) {
        boolean hasMember = false;
        if (stream.getLikers() != null && like != null && like.getUser() != null) {
            String user = like.getUser().getId();
            for (Liker likerMember : stream.getLikers()) {
                if (likerMember.getUser() != null && likerMember.getUser().getId().equals(user)) {
                    hasMember = true;
                    break;
                }
            }
        }
        return hasMember;
    }

    private static final AtomicInteger counter = new AtomicInteger(1);
    /**
     * Returns the current counter value and advances it, wrapping to 1 after 0xFFFFFF, so ids stay
     * between 1 and 0xFFFFFF. Example: at 0xFFFFFF it returns 0xFFFFFF and stores 1.
     */
    public static int nextId() {
        for (;;) {
            int current = counter.get();
            int next = current+1;
            if (next > 0xffffff) {
                next = 1;
            }
            // If another thread moved the counter after the read, the compare fails and the loop
            // retries with the new value, so concurrent callers never get the same value before a
            // wrap.
            if (counter.compareAndSet(current, next))
                return current;
        }
    }

    public static void openAttachment(Activity activity, Attachment attachment, Uri uri) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, attachment.getContentType());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (canResolveIntent(activity, intent)) {
                activity.startActivity(intent);
            } else {
                // Falls back to the type guessed from the URI string and starts the activity
                // without checking again. If no activity handles that either, the catch below
                // shows a toast.
                intent.setDataAndType(uri, attachment.getMimeTypeFromUrl(uri.toString()));
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.exception_no_activity_found), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public static void openUri(Context context, Uri uri) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(uri);
        // Needed because the context may not be an Activity. Nothing happens when no app can
        // handle the URI.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (canResolveIntent(context, i)) {
            context.startActivity(i);
        }
    }

    public static void openUriWithType(Context context, Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        // setFlags replaces all flags with just the read grant. Like openUri, this method does
        // nothing if no handler exists.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (canResolveIntent(context, intent)) {
            context.startActivity(intent);
        }
    }
}
