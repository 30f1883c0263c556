/*
 * Shows the user's memberships in a list that narrows as the user types a search query or toggles
 * a favorites checkbox in the toolbar. Every filtering path writes into the shared filterState
 * builder, builds a DashboardFilter from it and asks the DashboardController to refill the shared
 * memberships list and adapter, then switches between the list and a no-results text. Typing is
 * debounced through a Handler so only the last edit within 315 ms runs a filter pass. Membership
 * updates arrive as EventBus events on the main thread, and picking a section sends that
 * membership's details back to the caller as the activity result.
 */
package com.vmware.socialcast.ui.dashboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.model.UnreadCounts;
import com.vmware.socialcast.services.DataUpdateService;
import com.vmware.socialcast.ui.dashboard.fragments.DashboardFragment;
import com.vmware.socialcast.ui.dashboard.items.DashboardController;
import com.vmware.socialcast.ui.dashboard.items.DashboardFilter;
import com.vmware.socialcast.ui.dashboard.items.DashboardItem;
import com.vmware.socialcast.ui.dashboard.items.MembershipBatch;
import com.vmware.socialcast.ui.dashboard.items.MembershipPage;
import com.vmware.socialcast.ui.dashboard.renderers.DashboardAdapter;
import com.vmware.socialcast.ui.messenger.dto.MessengerEvent;
import com.vmware.socialcast.ui.utils.KeyboardUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * <p/>
 * Searchable Activity component used to display user's memberships
 * <p/>
 * Initializes a filter text field to provide search functionality and populates a
 * RecyclerView with Memberships via a DashboardAdapter.
 */
public class DashboardFilterActivity extends AppCompatActivity
        implements TextWatcher, DashboardFragment.SectionSelectionListener {

    // UI-Elements
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private TextView noResults;
    private CheckBox favoriteFilter;
    private ImageView searchClose;
    private EditText filterEditText;

    /**
     * Container for my Memberships
     */
    private ArrayList<DashboardItem> memberships;

    /**
     * RecyclerView.Adapter showing the Memberships
     */
    private DashboardAdapter adapter;

    /**
     * Model store
     */
    private DashboardController membershipStore;

    /**
     * Builder of the filter used to populate the list
     */
    private DashboardFilter.Builder filterState;


    /**
     * Handler used to facilitate search using Runnables: avoiding too many filter passes
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_memberships);

        //initialize
        handler = new Handler();
        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.leftnav_backbutton_default);

        filterEditText = (EditText) findViewById(R.id.filter_view);
        // Registering the activity as the watcher routes each edit through afterTextChanged, which
        // schedules a debounced filter pass instead of filtering on every keystroke.
        filterEditText.addTextChangedListener(this);

        //attach the MembershipsStore
        membershipStore = ((SocialcastApplication) getApplication()).getDashboardManager();

        //customize recycler view
        recyclerView = (RecyclerView) findViewById(R.id.all_memberships);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Hides the soft keyboard as soon as the user starts dragging the list; the settling and
        // idle states leave it as it is.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboardUtils.hideKeyboard(DashboardFilterActivity.this);
                }
            }
        });
        noResults = (TextView) findViewById(R.id.no_results);
        // The checkbox sits inside the toolbar layout, so it is looked up on the toolbar view.
        favoriteFilter = (CheckBox) toolbar.findViewById(R.id.favorite_filter);
        favoriteFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                // A CheckBox toggles itself before its click listener runs, so isChecked already
                // holds the new state here.
                applyFavoriteFilter(checkBox.isChecked());
            }
        });
        searchClose = (ImageView) findViewById(R.id.search_close_btn);
        searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged, which schedules a filter pass with an
                // empty query.
                filterEditText.setText("");
            }
        });

        //Prepare adapter
        initMemberships();
        // initMemberships must run first, because refreshList needs the filterState builder and
        // the memberships list it creates.
        refreshList();
        // Runs after refreshList so that, when an adapter was built, the restored favorites flag
        // filters the items it already holds.
        restoreFavoriteFilter();
        // Register EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Replays the active-only flag kept on the controller's filter builder, where
     * applyFavoriteFilter writes it, onto the checkbox and the local filterState.
     */
    private void restoreFavoriteFilter() {
        boolean isFavoriteFilterEnabled = membershipStore.getFilterBuilder().getActiveOnly();
        favoriteFilter.setChecked(isFavoriteFilterEnabled);
        // setChecked does not invoke the OnClickListener, so the filter has to be applied
        // explicitly.
        applyFavoriteFilter(isFavoriteFilterEnabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the end of onCreate, so events keep arriving while the
        // activity is paused and stop only once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only results 1 and -1 have an effect: 1 asks the update service to refresh all sections and
     * -1 shows a short failure toast through the application context; any other value is ignored.
     */
    public void onEventMainThread(MessengerEvent messengerEvent) {
        switch (messengerEvent.result) {
            case 1:
                startService(DataUpdateService.createUpdateAllSectionsIntent(this));
                break;
            case -1:
                Toast.makeText(SocialcastApplication.getAppContext(), getResources().getString(R.string.messenger_failed_hide_conversation), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Only pages with a total of 1 are handled. Unlike the batch handler, this one always goes
     * through refreshList, which replaces the adapter instead of refilling the existing one.
     */
    public void onEventMainThread(MembershipPage membershipPage) {
        if (membershipPage.total == 1) {
            if (membershipStore != null) {
                membershipStore.setMemberships(membershipPage.memberships);
                refreshList();
            }
        }
    }

    /**
     * A batch event refills the existing adapter with the current filter, or builds the list
     * through refreshList when no adapter exists yet.
     */
    public void onEventMainThread(MembershipBatch membershipPage) {
        if (membershipPage.total == 1) {
            if (membershipStore != null) {
                membershipStore.setMemberships(membershipPage.memberships);
                if (adapter == null) {
                    refreshList();
                    return;
                }
                // Reuses the current filterState, so the active query and favorites flag still
                // apply to the new data.
                DashboardFilter filter = filterState.build();
                membershipStore.populateItems(filter, adapter, memberships);
                // populateItems has already refilled the shared list, and this redraws every row
                // from it.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //Avoid Runnable execution within destroyed activity
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Initialize adapterContainer for the RecyclerView
     */
    private void initMemberships() {
        // This one list is passed to every adapter refreshList creates and to each populateItems
        // call.
        memberships = new ArrayList<>();
        initFilter();
    }

    /**
     * Initialize filter to request membership
     */
    private void initFilter() {
        filterState = (new DashboardFilter.Builder(
                2,
                this));
        filterState.setShowHeader(false);
        filterState.setShowFooter(false);
    }

    /**
     * Refresh content in list using the Filter
     */
    private void refreshList() {
        // When the store holds no memberships the adapter is never created and stays null; the
        // event handlers, the filter runnable and applyFavoriteFilter then route back here rather
        // than populating.
        if (membershipStore.getMemberships().size() == 0) {
            showEmptyState(R.string.no_results);
        } else {
            DashboardFilter filter = filterState.build();
            // A fresh adapter is built on every call. The count returned by populateItems is not
            // checked on this path: the list is shown whenever the store holds any membership.
            adapter = new DashboardAdapter(this, memberships, true, null);
            adapter.setSelectionEnabled(false);
            membershipStore.populateItems(filter, adapter, memberships);
            adapter.setCompact(true);
            recyclerView.setAdapter(adapter);
            noResults.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the list and shows the given string in its place; used both when the store is empty
     * and when a filter pass reports code 2.
     */
    private void showEmptyState(int stringResourceId) {
        if (recyclerView != null)
            recyclerView.setVisibility(View.GONE);
        noResults.setText(stringResourceId);
        noResults.setVisibility(View.VISIBLE);
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        noResults.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's up arrow hides the keyboard and closes the screen without calling
            // setResult, so the caller receives RESULT_CANCELED.
            case android.R.id.home:
                KeyboardUtils.hideKeyboard(this);
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Clearing every pending callback before posting means only the last query in a burst runs;
     * typing "a" then "b" quickly posts a pass for "a", cancels it at "b", and filters once for
     * "ab" 315 ms later.
     */
    private void scheduleFilter(String queryString) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new FilterRunnable(queryString), 315);
    }

    /**
     * Runs on the main thread through the handler and writes the query and the checkbox state into
     * the shared filterState before building, so later batch events reuse both.
     */
    private class FilterRunnable implements Runnable {
        private String query;

        FilterRunnable(String query) {
            this.query = query;
        }

        @Override
        public void run() {
            filterState.setFilterText(query);

            // The checkbox is read when the runnable runs, not when it was posted.
            if (favoriteFilter.isChecked()) {
                filterState.setActiveOnly(true);
            } else {
                filterState.setActiveOnly(false);
            }
            // No adapter means the store was empty at the last refresh; refreshList checks again
            // and builds one if memberships have arrived since.
            if (adapter == null) {
                refreshList();
                return;
            }
            DashboardFilter filter = filterState.build();
            // populateItems returns an empty-state code that decides between the list and the
            // no-results text.
            int emptyState = membershipStore.populateItems(filter, adapter, memberships);
            updateEmptyState(emptyState);
        }
    }

    /**
     * Applies the favorites toggle to filterState, refills the adapter when one exists, and
     * records the flag on the controller's builder.
     */
    private void applyFavoriteFilter(boolean activeOnly) {
        int emptyState;
        if (adapter == null) {
            // No adapter yet (no memberships): refreshList shows the empty state.
            filterState.setActiveOnly(activeOnly);
            refreshList();
        } else if (activeOnly) {
            DashboardFilter filter = filterState.setActiveOnly(true).build();
            emptyState = membershipStore.populateItems(filter, adapter, memberships);
            updateEmptyState(emptyState);
        } else {
            // Turning favorites off shows the list first; updateEmptyState hides it again if the
            // refill comes back empty.
            recyclerView.setVisibility(View.VISIBLE);
            noResults.setVisibility(View.GONE);
            DashboardFilter filter = filterState.setActiveOnly(false).build();
            emptyState = membershipStore.populateItems(filter, adapter, memberships);
            updateEmptyState(emptyState);
        }

        // Writes the flag onto the controller's own builder, where restoreFavoriteFilter reads it;
        // this runs on every branch, including when there is no adapter yet.
        membershipStore.getFilterBuilder().setActiveOnly(activeOnly).build();
    }

    private void updateEmptyState(int emptyState) {
        // Only code 2 counts as empty; any other value shows the list.
        if (emptyState == 2) {
            showEmptyState(R.string.no_results);
        } else {
            showList();
        }
    }

    /**
     * Only afterTextChanged does any work; the other two TextWatcher callbacks are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear button becomes visible once the field holds any text, even if it is only
        // spaces.
        if (s.toString().length() > 0) {
            searchClose.setVisibility(View.VISIBLE);
        }
        // The trimmed text is what gets filtered, so "  ab " and "ab" give the same query; an
        // empty query is still scheduled.
        scheduleFilter(s.toString().trim().trim());
    }

    /**
     * Called when a membership row is picked: it records the selection on the controller and
     * returns the membership's name, id, chat-only flag, member count and unread counts to the
     * launching activity with RESULT_OK.
     */
    @Override
    public void onSectionSelected(String membershipName, UnreadCounts unreadCounts, String membershipId, boolean chatOnly, int numOfMember) {
        KeyboardUtils.hideKeyboardIfVisible(this);
        // attach the MembershipsStore
        membershipStore = ((SocialcastApplication) getApplication()).getDashboardManager();
        // membershipId must parse as a decimal long; any other value throws NumberFormatException
        // before the result is set.
        membershipStore.setSelectionPosition(Long.parseLong(membershipId));
        Intent returnIntent = new Intent();
        returnIntent.putExtra("MembershipName", membershipName);
        returnIntent.putExtra("Id", membershipId);
        returnIntent.putExtra("ChatOnly", chatOnly);
        // The member count goes under the key "presence", so callers must read it under that name.
        returnIntent.putExtra("presence", numOfMember);
        unreadCounts.putIntoIntent(returnIntent);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
