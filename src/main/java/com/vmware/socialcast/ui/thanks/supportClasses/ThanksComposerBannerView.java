/*
 * Shows a three-dot pager indicator above a sentence that names the chosen badge and its
 * recipients. Every constructor runs initView, which inflates the layout into this view and looks
 * up both children. initView must finish before bind is called, because bind reads the text view's
 * size. bind builds the sentence from string resources and gives the badge name and the recipient
 * list a bold font family and a fixed colour.
 */
package com.vmware.socialcast.ui.thanks.supportClasses;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Group;
import com.vmware.socialcast.model.User2;

import java.util.ArrayList;

public class ThanksComposerBannerView extends LinearLayout {

    private ThanksPagerIndicator pagerIndicator;
    private TextView bannerText;
    private Group badge;
    private ArrayList<User2> recipients;
    private final int textColor = Color.parseColor("#646464");
    private final String typefaceName = "sans-serif-bold";

    public ThanksComposerBannerView(Context context){
        super(context);
        initView(context);
    }

    public ThanksComposerBannerView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    public ThanksComposerBannerView(Context context, AttributeSet attrs, int layoutId){
        super(context, attrs, layoutId);
        initView(context);
    }

    public void bind(ArrayList<User2> recipients, Group badge){
        this.badge = badge;
        this.recipients = recipients;

        String recipientNames = joinRecipientNames(this.recipients);
        StringBuilder sb = new StringBuilder();
        // The order of parts matters: prefix, badge name, suffix, the word before the recipients,
        // then the names. The span ranges below are computed from the prefix length and from the
        // end of the string, and they depend on this order.
        sb.append(getContext().getString(R.string.composer_send_thanks_prefix)).append(this.badge.getName())
                  .append(getContext().getString(R.string.composer_send_thanks_suffix))
                  .append(getContext().getString(R.string.composer_send_thanks_to)).append(recipientNames);

        SpannableString ss = new SpannableString(sb.toString());
        int start = getContext().getString(R.string.composer_send_thanks_prefix).length();
        // Badge name range: with a 5-character prefix and the name Hero, start is 5 and end is 9,
        // with the end exclusive.
        int end = start + this.badge.getName().length();

        ss.setSpan(new TextAppearanceSpan(typefaceName, Typeface.NORMAL, (int) bannerText.getTextSize(), null, null), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(textColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The names were appended last, so their range runs from the total length minus their
        // length to the end. With 30 characters in all and the names Ann,Bo (6 characters), the
        // range is 24 to 30.
        end = ss.toString().length();
        start = end - recipientNames.length();

        ss.setSpan(new TextAppearanceSpan(typefaceName, Typeface.NORMAL, (int) bannerText.getTextSize(), null, null), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(textColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        bannerText.setText(ss);
    }

    /**
     * Joins names with a comma and no space by appending a comma after every name and then cutting
     * at the last comma. Ann and Bo first give Ann,Bo, and then Ann,Bo. A null or empty list gives
     * an empty string.
     */
    public String joinRecipientNames(ArrayList<User2> recipients){
        StringBuilder sb = new StringBuilder();
        if (recipients!=null && recipients.size()>0) {
            for (int i = 0; i < recipients.size(); i++) {
                sb.append(recipients.get(i).getName()).append(",");
            }
        }
        // drop the trailing separator, if any
        int lastComma = sb.lastIndexOf(",");
        return lastComma < 0 ? sb.toString() : sb.substring(0, lastComma);
    }

    private void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_composer_thanks_banner_widget, this, true);
        setOrientation(VERTICAL);
        pagerIndicator = (ThanksPagerIndicator)findViewById(R.id.thanksComposerBannerPager);
        pagerIndicator.setPageCount(3);
        pagerIndicator.setSelectedIndex(2);
        bannerText = (TextView)findViewById(R.id.thanksComposerBannerTextView);
    }

    public Group getBadge() {
        return badge;
    }

    /**
     * Replaces the stored badge only; the banner text changes only on the next bind.
     */
    public void setBadge(Group badge) {
        this.badge = badge;
    }
}
