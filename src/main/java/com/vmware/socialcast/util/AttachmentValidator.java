package com.vmware.socialcast.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import com.vmware.socialcast.model.GroupFlags;
import com.vmware.socialcast.session.CacheManager;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Checks a picked file against the community's limits (maximum_attachment_size in bytes, 0 for
 * none, and attachment_blacklist of extensions) and reads what the upload needs about it.
 */
public class AttachmentValidator {

    /**
     * The device's Android id, sent with tracked events.
     */
    public static String getDeviceFingerprint(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * True when the content is not a local file or provider entry (or there is no uri), so its
     * length cannot be known before it is read.
     */
    public static boolean isStreamed(Uri uri, Context context) {
        if (uri == null) {
            return true;
        }
        String scheme = uri.getScheme();
        return !ContentResolver.SCHEME_FILE.equals(scheme) && !ContentResolver.SCHEME_CONTENT.equals(scheme);
    }

    /**
     * Size in bytes, capped at Integer.MAX_VALUE, 0 when unknown.
     */
    public static int getFileSize(Context context, Uri uri) {
        if (uri == null) {
            return 0;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return (int) Math.min(new File(uri.getPath()).length(), Integer.MAX_VALUE);
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        return (int) Math.min(cursor.getLong(0), Integer.MAX_VALUE);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return 0;
    }

    /**
     * The file's extension in lower case, without the dot: from the content type when the
     * provider gives one, else from the file name. "" when neither tells.
     */
    public static String getExtension(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        String type = context.getContentResolver().getType(uri);
        if (type != null) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            if (extension != null) {
                return extension.toLowerCase(Locale.US);
            }
        }
        String name = uri.getLastPathSegment();
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        name = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (name == null || name.lastIndexOf('.') < 0) {
            return "";
        }
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
    }

    /**
     * True when the community sets a maximum and the file is known to be larger.
     */
    public static boolean isTooLarge(Uri uri, Context context) {
        GroupFlags account = CacheManager.getInstance().getCurrentAccount();
        if (account == null || account.getMemberCount() <= 0) {
            return false;
        }
        return getFileSize(context, uri) > account.getMemberCount();
    }

    /**
     * True when the file's extension is on the community's blacklist.
     */
    public static boolean isBlacklisted(Uri uri, Context context) {
        GroupFlags account = CacheManager.getInstance().getCurrentAccount();
        if (account == null) {
            return false;
        }
        String extension = getExtension(context, uri);
        List<String> blacklist = account.getAdminIds();
        for (String entry : blacklist) {
            if (entry != null && entry.replace(".", "").equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }
}
