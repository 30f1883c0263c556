/*
 * Lets the user pick one cached group from a searchable list and returns that group's id to the
 * calling activity as its result. onCreate fills a GroupSelectorAdapter with either all cached
 * groups or only the visible ones, depending on the "UI_THANKS_SENDING_IN_PROGRESS" intent extra.
 * Each keystroke in the search field then calls filterGroups, which swaps in a new adapter holding
 * the matching subset. The row click handler, filterGroups and returnSelectedGroup all share the
 * selectedGroup field, and it decides whether the Done button is enabled.
 */
package com.vmware.ixlerio.ui.composer.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.ixlerio.ui.composer.supportClasses.GroupSelectorAdapter;
import com.vmware.socialcast.ui.utils.UserStatus;

import java.util.ArrayList;
import java.util.List;

public class ComposerGroupSelectorActivity extends NavigationBaseActivity {

    private ListView groupListView;
    /**
     * Null until a row is tapped. Filtering does not clear it, so a selection hidden by a search
     * comes back checked when a later search matches it again.
     */
    private Group2 selectedGroup;
    /**
     * filterGroups replaces this adapter, so the click listener reads the field at click time
     * rather than keeping its own copy.
     */
    private GroupSelectorAdapter groupAdapter;
    private EditText searchView;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same social-chat check is used later to decide whether Done's text colour is set by
        // hand.
        if (UserStatus.isSocialChatActive()) {
            inflateContent(R.layout.activity_composer_group_selector);
        } else {
            setContentView(R.layout.activity_composer_group_selector);
        }

        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setSupportActionBar(toolbar);
        setupHomeButton();

        doneButton = (Button) findViewById(R.id.composerGroupSelectorActionBarDoneButton);
        // Starts disabled because nothing is selected yet.
        doneButton.setEnabled(false);

        groupListView = (ListView) findViewById(R.id.composerGroupSelectorListView);
        searchView = (EditText) findViewById(R.id.composerGroupSelectorSearchView);

        // When the "UI_THANKS_SENDING_IN_PROGRESS" extra is true, the first list holds only
        // visible groups. filterGroups below rebuilds from the same source, following this extra.
        if (!getIntent().getBooleanExtra("UI_THANKS_SENDING_IN_PROGRESS", false)) {
            groupAdapter = new GroupSelectorAdapter(this, CacheManager.getInstance().getGroups());
        } else {
            groupAdapter = new GroupSelectorAdapter(this, CacheManager.getInstance().getVisibleGroups());
        }
        groupListView.setAdapter(groupAdapter);

        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position refers to the adapter currently shown, which after a search is the
                // filtered list, so the group must be read through groupAdapter and not from the
                // cache.
                selectedGroup = groupAdapter.getGroup(position);
                groupAdapter.setSelectedGroup(selectedGroup);
                // Redraws every row so the radio button moves to the tapped group, since the
                // adapter sets each row's checked state while drawing it.
                groupAdapter.notifyDataSetChanged();
                doneButton.setEnabled(true);
                if (!UserStatus.isSocialChatActive()) {
                    // When social chat is active no colour is set here, and the button keeps its
                    // styled colour.
                    doneButton.setTextColor(Color.WHITE);
                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnSelectedGroup();
            }
        });

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isHandled = false;
                // The search action only hides the keyboard, because filtering has already run on
                // each keystroke. Other actions return false and are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(ComposerGroupSelectorActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    isHandled = true;
                }
                return isHandled;
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Every text change rebuilds the list from the cache, not from the previous
                // result.
                filterGroups(charSequence.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected void initDrawerContent() {
        appComponent.styleToolbar(toolbar);
    }

    private void returnSelectedGroup() {
        // Return the selected group to the caller
        Intent intent = new Intent();
        // Without a selection the intent carries no id, yet the result is still RESULT_OK, so the
        // caller has to handle a missing extra.
        if (selectedGroup != null) {
            intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", selectedGroup.getId());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @SuppressLint("DefaultLocale")
    private void filterGroups(String searchValue) {
        // Search the cached groups client side
        List<Group2> filteredGroups = new ArrayList<Group2>();
        // Whitespace-only input counts as empty and lists every offered group. For example, "  Eng
        // " becomes "eng" and matches "Engineering" and "Design Eng".
        String cleanString = searchValue.trim().toLowerCase();
        // Uses the same extra as onCreate to choose the source list, so a search never shows
        // groups the first list left out.
        List<Group2> offeredGroups = getIntent().getBooleanExtra("UI_THANKS_SENDING_IN_PROGRESS", false)
                ? CacheManager.getInstance().getVisibleGroups() : CacheManager.getInstance().getGroups();
        if (cleanString.length() == 0) {
            // Add all
            filteredGroups.addAll(offeredGroups);
        } else {
            // Only add ones that match
            for (Group2 group : offeredGroups) {
                // Case-insensitive substring match: both the group name and the query are
                // lowercased first.
                if (group.getName().toLowerCase().contains(cleanString)) {
                    filteredGroups.add(group);
                }
            }
        }
        groupAdapter = new GroupSelectorAdapter(this, filteredGroups);
        // Passes the kept selection on to the new adapter so the chosen group's radio button stays
        // checked whenever it is in the results.
        groupAdapter.setSelectedGroup(selectedGroup);
        groupListView.setAdapter(groupAdapter);

        // Done stays enabled only while the selected group is among the listed rows. For example,
        // select "Design" and then type "eng": "Design" drops out, and Done is disabled and
        // greyed. Clearing the text brings "Design" back, and Done is enabled again.
        if (selectedGroup == null || !filteredGroups.contains(selectedGroup) || filteredGroups.size() == 0) {
            doneButton.setEnabled(false);
            if (!UserStatus.isSocialChatActive()) {
                doneButton.setTextColor(Color.GRAY);
            }
        } else {
            doneButton.setEnabled(true);
            if (!UserStatus.isSocialChatActive()) {
                doneButton.setTextColor(Color.WHITE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Drawer items are handled first. The home button finishes without calling setResult, so
        // the caller receives RESULT_CANCELED.
        if (handleDrawerMenuItem(item)) {
            return true;
        }

        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
