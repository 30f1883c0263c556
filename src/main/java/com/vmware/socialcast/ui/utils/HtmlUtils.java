package com.vmware.socialcast.ui.utils;

import android.os.Build;
import android.text.Html;

public class HtmlUtils {

    /**
     * The text of an HTML fragment without its tags, entities decoded. Null gives an empty string;
     * the line breaks that closing paragraphs leave at the end are dropped.
     */
    public static String fromHtml(String html) {
        if (html == null) {
            return "";
        }
        CharSequence text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            text = Html.fromHtml(html);
        }
        return text.toString().trim();
    }
}
