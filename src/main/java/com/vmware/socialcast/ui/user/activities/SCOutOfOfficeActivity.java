/*
 * Lets a user switch an out-of-office period on or off and pick its start and end days. onCreate
 * looks up the user in the cache by the intent's user id, and initViews fills both date fields
 * from that user's saved ISO strings, falling back to today and tomorrow. The picker listeners
 * keep fromDateIso and toDateIso in step with the shown text. The set_time menu item sends those
 * strings through UserStatusPresenter, and switching off sends empty strings. The reply arrives as
 * a UserIdItem on EventBus, which hides the progress bar and may let the presenter finish the
 * screen.
 */
package com.vmware.socialcast.ui.user.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.user.items.UserIdItem;
import com.vmware.socialcast.ui.utils.UserStatus;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Activity that provides view for the User's Out of Office feature.
 * Allows the user to set a date range for their out of office message.
 */
public class SCOutOfOfficeActivity extends NavigationBaseActivity implements ActivityFinisher {

    /**
     * The date layout and the set_time item are shown while this switch is on.
     */
    private SwitchCompat oooSwitch;
    private LinearLayout dateSetLayout;
    private android.widget.TextView fromDateView;
    private android.widget.TextView toDateView;
    /**
     * The two pickers open on the days held in these calendars, and their time of day is kept when
     * a day is picked.
     */
    private Calendar fromCalendar;
    private Calendar toCalendar;
    private ProgressBar progressBar;
    /**
     * ISO strings in the pattern yyyy-MM-dd'T'HH:mm:ssZZZ that are sent on submit. They are set by
     * loadSavedDates or setDefaultDates before any picker or submit can run.
     */
    private String fromDateIso;
    private String toDateIso;
    /**
     * These are parsed from the user's saved strings and stay null when the user has no saved
     * period or parsing fails before they are set.
     */
    private Date savedFromDate;
    private Date savedToDate;
    private String selectedUserId;
    private UserStatusPresenter presenter;
    private User2 user;
    private TextView statusLabel;
    /**
     * Assigned in onCreateOptionsMenu and read by the switch listener to show or hide set_time.
     */
    private Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // The same layout is used in both cases; only the way it is attached changes with the
            // social chat state.
            if (UserStatus.isSocialChatActive()) {
                inflateContent(R.layout.out_of_office_layout);
            } else {
                setContentView(R.layout.out_of_office_layout);
            }
            // The user must be looked up before initViews, because initViews and
            // onCreateOptionsMenu read its out-of-office fields.
            if (this.getIntent().getExtras() != null) {
                selectedUserId = this.getIntent().getStringExtra("UI_PARAMS_SELECTED_USER_ID");
                user = CacheManager.getInstance().getUsersById().get(selectedUserId);
            }
        // Views and calendars are assigned in initViews, so the listeners below can only be
        // attached after it runs.
        initViews();
        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(SCOutOfOfficeActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Only year, month and day change; the hour and minute already in
                        // fromCalendar stay and go into the ISO string.
                        fromCalendar.set(Calendar.YEAR, year);
                        fromCalendar.set(Calendar.MONTH, month);
                        fromCalendar.set(Calendar.DAY_OF_MONTH, day);
                        DateFormat formatIso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
                        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
                        fromDateView.setText(formatter.format(fromCalendar.getTime()));
                        // Picking a start moves the end to exactly 24 hours later and overwrites
                        // any end already chosen. For example, a start of 10 March 09:15 gives an
                        // end of 11 March 09:15.
                        Date today = new Date(fromCalendar.getTime().getTime() +(24 * 60 * 60 * 1000));
                        toDateView.setText(formatter.format(today));
                        toDateIso = formatIso.format(today);
                        fromDateIso = formatIso.format(fromCalendar.getTime());
                    }
                }, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                // The minimum is the current moment, so past days cannot be picked as a start.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis());
            }
        });
        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(SCOutOfOfficeActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        toCalendar.set(Calendar.YEAR, year);
                        toCalendar.set(Calendar.MONTH, month);
                        toCalendar.set(Calendar.DAY_OF_MONTH, day);
                        DateFormat formatIso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
                        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
                        try {
                            // The current start is parsed back from its ISO string. An end is
                            // accepted only if it is strictly later than the start; otherwise a
                            // toast shows and the previous end text and string are kept.
                            Date today = formatIso.parse(fromDateIso);
                            if (toCalendar.getTime().compareTo(today) > 0) {
                                toDateView.setText(formatter.format(toCalendar.getTime()));
                                toDateIso = formatIso.format(toCalendar.getTime());
                            } else {
                                Toast.makeText(SCOutOfOfficeActivity.this, getResources().getString(R.string.ooo_time_invalid),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH));
                // The earliest selectable end is one day after fromCalendar's moment. This is set
                // before show, unlike the start picker.
                dialog.getDatePicker().setMinDate(fromCalendar.getTime().getTime() + (1000 * 60 * 60 * 24));
                dialog.show();
            }
        });
        // Turning the switch on only reveals the date fields and set_time, and nothing is sent
        // until that item is chosen. Turning it off sends empty strings at once and shows the
        // progress bar until the EventBus reply arrives.
        oooSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                MenuItem set_time = optionsMenu.findItem(R.id.set_time);
                if (isChecked) {
                   dateSetLayout.setVisibility(View.VISIBLE);
                    set_time.setVisible(true);
                } else {
                    dateSetLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    set_time.setVisible(false);
                    presenter.submitOutOfOffice(selectedUserId, "", "");
                }
            }
        });
    }

    @Override
    protected void setSectionTitle(int sectionNumber, boolean socialChatActive) {
         /* Do Nothing */
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.out_of_office_menu, menu);
        optionsMenu = menu;
        // A saved period counts only when both dates exist and neither is the literal text "null",
        // compared ignoring case. The same test appears in initViews and loadSavedDates.
        if (!user.getBackInOfficeOn().equalsIgnoreCase("null") && !user.getOutOfOfficeOn().equalsIgnoreCase("null")) {
            MenuItem set_time = menu.findItem(R.id.set_time);
            set_time.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled  = true;
                break;
            // After the submit, control falls through, so super decides the return value for
            // set_time.
            case R.id.set_time:
                submitOutOfOffice();
                // falls through to the default handling
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    @Override
    protected void initDrawerContent() {
        appComponent.styleToolbar(toolbar);
    }

    /**
     * Both calendars start at the current moment. They must exist before loadSavedDates, because
     * its default path formats fromCalendar and advances toCalendar.
     */
    private void initViews() {
        fromCalendar  = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
        presenter = new UserStatusPresenter(this);
        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setToolbar(toolbar, false);
        f().b(true);
        f().b(R.drawable.chat_backbutton_default);
        setupHomeButton();
        oooSwitch = (SwitchCompat) findViewById(R.id.switchButton);
        dateSetLayout = (LinearLayout) findViewById(R.id.date_set_layout);
        fromDateView = (TextView) findViewById(R.id.fromDateView);
        toDateView = (TextView) findViewById(R.id.toDateView);
        progressBar = (ProgressBar) findViewById(R.id.ooo_pbar);
        statusLabel = (TextView) findViewById(R.id.outofoffice_status_label);
        // This needs the date views found above, because it writes their text.
        loadSavedDates();
        if (!user.getBackInOfficeOn().equalsIgnoreCase("null") && !user.getOutOfOfficeOn().equalsIgnoreCase("null")) {
            oooSwitch.setChecked(true);
            dateSetLayout.setVisibility(View.VISIBLE);
        }
        // When a start date was parsed, the start picker reopens on that day and the label shows
        // the status text followed by the date in " MMMM dd" form, for example " March 10".
        if (user.getOutOfOfficeOn() != null && savedFromDate != null) {
            fromCalendar.setTime(savedFromDate);
            statusLabel.setVisibility(View.VISIBLE);
            SimpleDateFormat formatter = new SimpleDateFormat(" MMMM dd");
            statusLabel.setText(getResources().getString(R.string.ooo_time_set_status) + (formatter.format(savedFromDate)));
        }
        if (user.getBackInOfficeOn() != null && savedToDate != null) {
            toCalendar.setTime(savedToDate);
        }
    }

    /**
     * Nothing is sent unless both ISO strings are set and the end is strictly after the start. A
     * valid request shows the progress bar, which the UserIdItem event hides again.
     */
    private void submitOutOfOffice() {
        try {
            if (fromDateIso != null && toDateIso != null) {
                DateFormat formatIso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
                Date fromDate = formatIso.parse(fromDateIso);
                Date toDate = formatIso.parse(toDateIso);
                if (toDate.compareTo(fromDate) > 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    presenter.submitOutOfOffice(selectedUserId, fromDateIso, toDateIso);
                } else {
                    Toast.makeText(SCOutOfOfficeActivity.this, getResources().getString(R.string.ooo_time_invalid),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The saved strings are parsed and re-formatted, so the ISO fields carry this device's
     * time-zone offset. If the start parses and the end does not, savedFromDate stays set while
     * both fields fall back to defaults.
     */
    private void loadSavedDates() {
        DateFormat formatIso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
        if (!user.getBackInOfficeOn().equalsIgnoreCase("null") && !user.getOutOfOfficeOn().equalsIgnoreCase("null")) {
            try {
                savedFromDate = formatIso.parse(user.getOutOfOfficeOn());
                fromDateIso = formatIso.format(savedFromDate);
                fromDateView.setText(formatter.format(savedFromDate));
                savedToDate = formatIso.parse(user.getBackInOfficeOn());
                toDateIso = formatIso.format(savedToDate);
                toDateView.setText(formatter.format(savedToDate));
            } catch (ParseException e) {
                e.printStackTrace();
                setDefaultDates();
            }
        } else {
            setDefaultDates();
        }
    }

    /**
     * Both fields are taken from the calendars' current moments. For example, opened at 10 March
     * 14:30, the start is 10 March 14:30 and the end is 11 March 14:30.
     */
    private void setDefaultDates() {
        DateFormat formatIso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
        String today = formatter.format(fromCalendar.getTime());
        fromDateIso = formatIso.format(fromCalendar.getTime());
        fromDateView.setText(today);
        // The add changes toCalendar in place, so each call moves it a further day.
        toCalendar.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow = formatter.format(toCalendar.getTime());
        toDateIso = formatIso.format(toCalendar.getTime());
        toDateView.setText(tomorrow);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard keeps a repeated onStart from registering this activity twice, which EventBus
        // rejects.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here means replies that arrive while the screen is stopped are not
        // delivered to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted UserIdItem. Every such event hides
     * the progress bar, but only a primary one passes its JSON on, and the presenter then finishes
     * the screen if the JSON is non-null.
     */
    public void onEventMainThread(UserIdItem event) {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        if (event.isPrimary()) {
            presenter.onOutOfOfficeSaved(event.getUserJson());
        }
    }

    /**
     * Called by UserStatusPresenter once a save reply is non-null.
     */
    @Override
    public void onBack() {
        this.finish();
    }
}
