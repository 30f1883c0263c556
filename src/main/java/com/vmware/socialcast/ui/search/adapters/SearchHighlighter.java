/*
 * Finds occurrences of a search query in text and marks them with background-colour spans.
 * findMatches returns the start and end of each case-insensitive, literal occurrence. highlight
 * and highlightSpannable then turn each range into a span with the theme's highlight colour. The
 * spannable path first linkifies mentions through the shared SpannableLinkifier and then
 * highlights the linkified builder, so the ranges must fit that text.
 */
package com.vmware.socialcast.ui.search.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;

import com.vmware.socialcast.model.GroupLike;
import com.vmware.socialcast.ui.common.text.SpannableLinkifier;
import com.vmware.socialcast.util.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchHighlighter extends SpannableLinkifier {
  /**
   * Created lazily by getHighlighterInstance, with no locking.
   */
  private static SearchHighlighter instance;

  public static SearchHighlighter getHighlighterInstance() {
    if (instance == null) {
      instance = new SearchHighlighter();
    }

    return instance;
  }

  public List<MatchRange> findMatches(String input, String query) {
    List<MatchRange> matches = new ArrayList<>();
    // Pattern.quote makes any regex characters in the query literal. Matches never overlap: "Foo
    // foo" with query "foo" gives ranges 0 to 3 and 4 to 7. An empty query matches at every
    // position and yields zero-length ranges.
    Pattern pattern2 = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern2.matcher(input);

    while (matcher.find()) {
      MatchRange range = new MatchRange();
      range.setStart(matcher.start());
      range.setEnd(matcher.end());
      matches.add(range);
    }

    return matches;
  }

  public List<MatchRange> findMatches(SpannableStringBuilder spannable, String query) {
    List<MatchRange> matches = new ArrayList<MatchRange>();
    Pattern pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
    // Works on the builder's plain text, so the indices line up with the builder as long as its
    // text is unchanged before highlighting.
    Matcher matcher = pattern.matcher(spannable.toString());

    while (matcher.find()) {
      MatchRange range = new MatchRange();
      range.setStart(matcher.start());
      range.setEnd(matcher.end());
      matches.add(range);
    }

    return matches;
  }

  public CharSequence highlight(Context context, String text, String query, List<MatchRange> matches) {
    SpannableString spannableString2 = new SpannableString(text);

    for (MatchRange range : matches) {
      // Each range gets its own span object, because setting one span instance again only moves
      // it.
      BackgroundColorSpan span = new BackgroundColorSpan(ThemeColors.getHighlightColor());
      // A range outside the text makes setSpan throw. The exclusive flags keep text inserted at
      // either edge out of the highlight.
      spannableString2.setSpan(span, range.getStart(), range.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    return spannableString2;
  }

  public SpannableStringBuilder highlightSpannable(Context context, SpannableStringBuilder spannable, List<GroupLike> mentions, List<MatchRange> matches) {

    // Mentions are linkified through the base class's shared instance, not this one; the highlight
    // spans are then added on top of that result.
    SpannableStringBuilder linkified = SpannableLinkifier.getInstance().linkifyMentions(context, spannable, mentions, false);

    for (MatchRange range : matches) {
      BackgroundColorSpan span = new BackgroundColorSpan(ThemeColors.getHighlightColor());
      linkified.setSpan(span, range.getStart(), range.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    return linkified;
  }

  /**
   * Start is inclusive and end exclusive, as reported by Matcher.
   */
  public static class MatchRange {
    protected int start;
    protected int end;

    public int getStart() {
      return start;
    }

    public void setStart(int start) {
      this.start = start;
    }

    public int getEnd() {
      return end;
    }

    public void setEnd(int end) {
      this.end = end;
    }
  }
}
