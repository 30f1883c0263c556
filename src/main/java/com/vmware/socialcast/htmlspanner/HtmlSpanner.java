package com.vmware.socialcast.htmlspanner;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.vmware.socialcast.htmlspanner.nodes.LinkNode;
import com.vmware.socialcast.htmlspanner.style.SpanStyleBuilder;
import com.vmware.socialcast.htmlspanner.util.UrlUtils;

import org.xml.sax.XMLReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the HTML body of a message into styled text. Links become clickable and a tap on one is
 * offered to the {@link SpanRenderer} as a {@link LinkNode}; emoji images named by their code
 * point (".../1f600.png") become the emoji itself; ordered lists are numbered; tables are counted.
 */
public class HtmlSpanner {

    private final Context context;

    private SpanRenderer spanRenderer;

    private SpanStyleBuilder styleBuilder;

    private TextView textView;

    private int tableCount;

    public HtmlSpanner(Context context) {
        this.context = context;
    }

    public void setSpanRenderer(SpanRenderer spanRenderer) {
        this.spanRenderer = spanRenderer;
    }

    public void setStyleBuilder(SpanStyleBuilder styleBuilder) {
        this.styleBuilder = styleBuilder;
    }

    /**
     * The view the text is built for: without a style, its own text size is the base size.
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * The number of tables in the HTML last passed to {@link #fromHtml(String)}.
     */
    public int getTableCount() {
        return tableCount;
    }

    public SpannableStringBuilder fromHtml(String html) {
        tableCount = 0;
        if (TextUtils.isEmpty(html)) {
            return new SpannableStringBuilder();
        }
        ListTagHandler tagHandler = new ListTagHandler();
        Spanned spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT, null, tagHandler);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);

        replaceLinks(builder);
        // Lists are numbered while the text still has the length their recorded ranges were
        // taken from; replacing images changes it.
        numberOrderedLists(builder, tagHandler.orderedLists);
        replaceImages(builder);
        trimTrailingWhitespace(builder);

        if (styleBuilder != null) {
            styleBuilder.applyTo(builder);
        } else if (textView != null && builder.length() > 0) {
            builder.setSpan(new android.text.style.AbsoluteSizeSpan(Math.round(textView.getTextSize())),
                    0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE | Spanned.SPAN_PRIORITY);
        }
        return builder;
    }

    private void replaceLinks(SpannableStringBuilder builder) {
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flags = builder.getSpanFlags(span);
            builder.removeSpan(span);
            builder.setSpan(new LinkClickSpan(span.getURL()), start, end, flags);
        }
    }

    private void replaceImages(SpannableStringBuilder builder) {
        ImageSpan[] images = builder.getSpans(0, builder.length(), ImageSpan.class);
        // From the end, so that replacing one image keeps the offsets of the earlier ones.
        for (int i = images.length - 1; i >= 0; i--) {
            ImageSpan image = images[i];
            int start = builder.getSpanStart(image);
            int end = builder.getSpanEnd(image);
            builder.removeSpan(image);
            int codePoint = UrlUtils.parseHexBaseName(image.getSource());
            if (codePoint > 0 && Character.isValidCodePoint(codePoint)) {
                builder.replace(start, end, new String(Character.toChars(codePoint)));
            } else {
                builder.delete(start, end);
            }
        }
    }

    private void numberOrderedLists(SpannableStringBuilder builder, List<int[]> orderedLists) {
        // From the last list, so that the inserted numbers keep the offsets of the earlier lists.
        for (int l = orderedLists.size() - 1; l >= 0; l--) {
            int[] range = orderedLists.get(l);
            BulletSpan[] bullets = builder.getSpans(range[0], range[1], BulletSpan.class);
            for (int i = bullets.length - 1; i >= 0; i--) {
                int start = builder.getSpanStart(bullets[i]);
                builder.removeSpan(bullets[i]);
                builder.insert(start, (i + 1) + ". ");
            }
        }
    }

    private void trimTrailingWhitespace(SpannableStringBuilder builder) {
        int end = builder.length();
        while (end > 0 && Character.isWhitespace(builder.charAt(end - 1))) {
            end--;
        }
        builder.delete(end, builder.length());
    }

    /**
     * Records where each ordered list lies and counts the tables; android.text.Html handles the
     * other tags itself.
     */
    private class ListTagHandler implements Html.TagHandler {

        final List<int[]> orderedLists = new ArrayList<int[]>();

        private final List<Integer> openLists = new ArrayList<Integer>();

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if ("ol".equalsIgnoreCase(tag)) {
                if (opening) {
                    openLists.add(output.length());
                } else if (!openLists.isEmpty()) {
                    int start = openLists.remove(openLists.size() - 1);
                    orderedLists.add(new int[]{start, output.length()});
                }
            } else if ("table".equalsIgnoreCase(tag) && opening) {
                tableCount++;
            }
        }
    }

    /**
     * A link whose tap goes to the span renderer first, and opens the URL when it is not handled.
     */
    private class LinkClickSpan extends URLSpan {

        LinkClickSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            if (spanRenderer != null && spanRenderer.handle(new LinkNode(getURL()))) {
                return;
            }
            super.onClick(widget);
        }
    }
}
