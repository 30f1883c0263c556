/*
 * Searches messages inside one group. It reads the group id and name from the intent, shows a hint
 * for that group in the search field, and hosts a MessageSearchFragment for the group in
 * R.id.content. The field's text watcher and the clear button report to this activity, and
 * runSearch forwards lastQuery to the search fragment found in the container.
 */
package com.vmware.ixlerio.ui.group.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixlerio.R;
import com.vmware.socialcast.ui.common.SearchBaseActivity;
import com.vmware.socialcast.ui.search.fragments.BaseSearchFragment;
import com.vmware.socialcast.ui.search.fragments.MessageSearchFragment;
import com.vmware.socialcast.ui.utils.UserStatus;

public class GroupSearchActivity extends SearchBaseActivity {

    /**
     * Null or the literal text "null" both count as no name in showSearchHint.
     */
    private String groupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (UserStatus.isSocialChatActive()) {
            inflateContent(R.layout.activity_group_search);
        } else {
            setContentView(R.layout.activity_group_search);
        }

        Bundle extras = getIntent().getExtras();
        String selectedGroupId = extras.getString("UI_PARAMS_SELECTED_GROUP_ID");
        groupName = extras.getString("UI_PARAMS_SELECTED_GROUP_NAME");

        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setSupportActionBar(toolbar);
        setupHomeButton();

        searchField = (EditText) findViewById(R.id.search_view);
        showSearchHint();
        searchField.addTextChangedListener(this);

        clearButton = (ImageView) findViewById(R.id.clear_search_text);
        clearButton.setOnClickListener(this);

        if (getSupportFragmentManager().a(R.id.content) == null) {
            MessageSearchFragment messageFragment =
                MessageSearchFragment.newInstance(selectedGroupId);
            getSupportFragmentManager().a().a(R.id.content, messageFragment).b();
        }
    }

    @Override
    protected void initDrawerContent() {
        appComponent.styleToolbar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = handleDrawerMenuItem(item);

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return (handled);
    }

    @Override
    protected void runSearch() {
        // The cast expects a BaseSearchFragment subclass, such as the MessageSearchFragment added
        // in onCreate; when the lookup returns null no search runs.
        BaseSearchFragment fragment = (BaseSearchFragment) getSupportFragmentManager().a(R.id.content);

        if (fragment != null) {
            fragment.setQuery(lastQuery);
            fragment.search(lastQuery);
        }
    }

    @Override
    protected void showSearchHint() {
        String hint;

        // A name that is null or the four-letter text "null" gets the one-on-one hint; any other
        // name is formatted into the group hint.
        if (groupName != null && !groupName.equals("null")) {
            hint = String.format(getResources().getString(R.string.search_hint_group), groupName);
        } else {
            hint = getResources().getString(R.string.search_hint_group_one_on_one);
        }

        searchField.setHint(hint);
        updateTextColors();
    }
}
