/*
 * Base for search screens that debounce typing: afterTextChanged shows or hides clearButton and,
 * for a trimmed query of three or more characters that differs from lastQuery ignoring case, posts
 * a SearchRunnable on handler one second later. The subclass's runSearch therefore fires only
 * after typing pauses. Subclasses assign searchField and clearButton; afterTextChanged
 * dereferences clearButton, so it must be set before the first text change. handler exists from
 * onCreate on, and onPause drops any pending search.
 */
package com.vmware.socialcast.ui.common;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixlerio.R;
import com.vmware.socialcast.ui.utils.KeyboardUtils;
import com.vmware.socialcast.ui.utils.UserStatus;

public abstract class SearchBaseActivity extends NavigationBaseActivity implements TextWatcher, View.OnClickListener {

  protected EditText searchField;
  protected ImageView clearButton;

  protected Handler handler;
  class SearchRunnable implements Runnable {
    @Override
    public void run() {
      runSearch();
    }
  }
  /**
   * Last trimmed text seen, including short ones, so retyping a query after shortening it below
   * three characters searches again.
   */
  protected String lastQuery = null;

  protected abstract void runSearch();
  protected abstract void showSearchHint();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handler = new Handler();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    switch (item.getItemId()) {
    case android.R.id.home:
      // Up navigation hides the soft keyboard, then closes the screen, and reports the item as
      // handled.
      KeyboardUtils.hideKeyboard(this);
      finish();
      result = true;
      break;
    default:
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {}
  @Override
  public void afterTextChanged(Editable s) {
    // Visibility uses the untrimmed length, so a field holding only spaces still shows the clear
    // button.
    if (s.toString().length() > 0) {
      clearButton.setVisibility(View.VISIBLE);
    } else {
      clearButton.setVisibility(View.INVISIBLE);
    }
    String query = s.toString().trim();
    // Example: "ab" is only recorded; "abc" then schedules a search; "ABC" right after matches
    // lastQuery ignoring case and schedules nothing.
    if (TextUtils.isEmpty(query) || query.length() < 3) {
      lastQuery = query;
    } else if (lastQuery == null || !lastQuery.equalsIgnoreCase(query)) {
      lastQuery = query;
      scheduleSearch(lastQuery);
    }
  }

  private void scheduleSearch(String query) {
    // cancel any pending searches
    handler.removeCallbacksAndMessages(null);
    // Removing everything first leaves at most one pending run, so only the last qualifying change
    // within a second reaches runSearch.
    handler.postDelayed(new SearchRunnable(), 1000);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops a scheduled search from running after the screen leaves the foreground.
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onClick(View view) {
    // Clearing the text goes back through afterTextChanged, which hides the clear button and
    // records an empty lastQuery.
    searchField.setText("");
  }

  protected void updateTextColors() {
    if (UserStatus.isSocialChatActive()) {
      searchField.setTextColor(getResources().getColor(R.color.common_text_color));
      searchField.setHintTextColor(getResources().getColor(R.color.gray_color));
    } else {
      searchField.setTextColor(getResources().getColor(R.color.white));
      searchField.setHintTextColor(getResources().getColor(R.color.hint_text_color_off_white));
    }
  }
}
