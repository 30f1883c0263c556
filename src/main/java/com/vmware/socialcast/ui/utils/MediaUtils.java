/*
 * Helpers for file attachments: choosing a type icon from a file extension, detecting previews,
 * loading images with Glide and reading a file name from a URI. iconForAttachment passes its
 * extension to iconForExtension, falling back to getFileExtension. The marker value returned by
 * getFileExtension matches no listed extension, so it gets the generic icon.
 */
package com.vmware.socialcast.ui.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixlerio.R;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.model.ChatMessage;

import java.io.File;

public class MediaUtils {

    public static int iconForAttachment(Attachment attachment) {

        // The attachment's own extension wins; the file name is parsed only when that extension is
        // null or empty.
        String ext = attachment.getFileExtension();
        if (ext == null || ext.isEmpty()) {
            ext = getFileExtension(attachment.getFileName());
        }
        return iconForExtension(ext);
    }

    /**
     * Matching ignores case, so "PDF" and "pdf" both give the PDF icon. Null, unlisted extensions
     * and "INVALID_EXTENSION" give the generic icon.
     */
    public static int iconForExtension(String extension) {
        if ("zip".equalsIgnoreCase(extension)) {
            return R.drawable.chat_zipfile_default;
        }
        if ("pdf".equalsIgnoreCase(extension)) {
            return R.drawable.chat_pdffile_default;
        }
        if ("mp4".equalsIgnoreCase(extension) || "mov".equalsIgnoreCase(extension)) {
            return R.drawable.chat_videofile_default;
        }
        if ("txt".equalsIgnoreCase(extension)) {
            return R.drawable.chat_txtfile_default;
        }
        if ("mp3".equalsIgnoreCase(extension)) {
            return R.drawable.chat_audiofile_default;
        }
        if ("doc".equalsIgnoreCase(extension) || "docx".equalsIgnoreCase(extension)) {
            return R.drawable.chat_docfile_default;
        }
        if ("xls".equalsIgnoreCase(extension) || "xlsx".equalsIgnoreCase(extension)) {
            return R.drawable.chat_xlsfile_default;
        }
        if ("ppt".equalsIgnoreCase(extension) || "pptx".equalsIgnoreCase(extension)) {
            return R.drawable.chat_pptfile_default;
        }
        if ("jpeg".equalsIgnoreCase(extension) || "jpg".equalsIgnoreCase(extension)
                || "png".equalsIgnoreCase(extension)) {
            return R.drawable.chat_imagefile_default;
        }
        return R.drawable.chat_otherfile_default;
    }

    public static boolean hasPreview(Attachment attachment) {
        if (attachment.getImageUri() != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns true as soon as one source has an image URI; sources without one do not count.
     * getSources must not return null.
     */
    public static boolean hasAttachments(ChatMessage message) {
        for (Attachment attachment : message.getSources()) {
            if (hasPreview(attachment)) {
                return true;
            }
        }
        return false;
    }

    public static void loadImage(Context context, String imageUrl, ImageView imageView) {
        Glide.with(context).load(imageUrl).into(imageView);
    }

    /**
     * Takes the text after the last dot, but only when a dot appears after the first character.
     * For example, "a.b.jpg" gives "jpg", while ".hidden" or a name without a dot gives
     * "INVALID_EXTENSION".
     */
    public static String getFileExtension(String fileName) {
        if (fileName != null && fileName.lastIndexOf(".") > 0) {
            return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        }
        return "INVALID_EXTENSION";
    }

    public static String getFileName(Context context, Uri uri) {
        String result = null;
        if (context != null && uri != null) {
            String uriString = uri.toString();
            if (uriString.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (uriString.startsWith("file://")) {
                result = new File(uriString).getName();
            }
        }
        return result;
    }
}
