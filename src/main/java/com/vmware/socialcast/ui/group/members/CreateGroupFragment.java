/*
 * Builds the form for creating a group and turns the user's choices into a Group2 options object
 * that is handed to GroupDataService. onCreate reads the private flag and title from the arguments
 * and registers on the EventBus. onCreateView wires the name field, each checkbox and the
 * post/chat radio group so that every change is written straight into groupOptions. The member
 * picker returns user ids through onActivityResult, which fills the member names, the mention ids
 * and, until the user types a name, an automatic group name. The create menu item submits through
 * submitGroup, and a later GroupFilter event either offers a rename or opens the new group.
 */
package com.vmware.socialcast.ui.group.members;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.services.GroupDataService;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.group.groupresults.GroupFilter;
import com.vmware.ixlerio.ui.group.activities.SelectUsersActivity;
import com.vmware.ixlerio.ui.group.activities.SocialChatGroupActivity;
import com.vmware.socialcast.ui.utils.AppUtils;
import com.vmware.socialcast.ui.utils.KeyboardUtils;
import com.vmware.socialcast.ui.utils.UserStatus;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.util.NameFormatter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CreateGroupFragment extends BaseGroupFragment {

    private RelativeLayout externalFacingLayout;
    private TextView accessTypeHeader;
    private CheckedTextView externalFacingCheckbox;
    private CheckedTextView emailEnabledCheckbox;
    private CheckedTextView excludeFromStreamCheckbox;
    private CheckedTextView allowNonMembersCheckbox;
    private RadioGroup typeRadioGroup;
    private AppCompatRadioButton postEnabledCheckbox;
    private AppCompatRadioButton chatEnabledCheckbox;
    private TextView membersNameView;
    private TextView addMembersButton;
    private EditText groupNameInput;
    private ProgressBar loadingView;
    private MenuItem createMenuItem;
    /**
     * Stays null until the picker first returns RESULT_OK; it is then sent back to the picker on
     * each later open.
     */
    private ArrayList<String> selectedUserIds = null;
    /**
     * Declared as Message but always a Group2 created in onCreate; the listeners and submitGroup
     * all read and write this one object, which becomes the create request.
     */
    private Message groupOptions;
    private boolean privateGroup;
    /**
     * Set once the user has typed into the name field; while false, each picker result overwrites
     * the name with one built from the chosen users.
     */
    private boolean userEditedName;
    /**
     * Tells the name watcher whether a text change came from the user. onActivityResult clears it
     * before a programmatic setText so that change is not counted as a user edit.
     */
    private boolean nameWatcherReady;
    /**
     * Holds the option checkboxes; it is hidden together with the post/chat radio group when the
     * account has chat off or the community is restricted.
     */
    private LinearLayout checkboxLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle data = getArguments();
        // getArguments() is dereferenced without a check, so the fragment must be created with an
        // arguments Bundle carrying these keys.
        privateGroup = data.getBoolean("UI_CREATE_GROUP_TYPE_PRIVATE");
        title = data.getString("UI_GROUP_CREATION_FRAGMENT_TITLE");
        groupOptions = new Group2();
        // Paired with the unregister in onDestroy; while registered, GroupFilter events reach
        // onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPrepareData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_create_new_group, container, false);

        // Sets the default title ("private" or "public") before any view exists; the
        // external-facing checkbox later replaces it and calls this again when unchecked.
        updateAccessType();
        loadingView = (ProgressBar) view.findViewById(R.id.create_group_loading_view);
        addMembersButton = (TextView) view.findViewById(R.id.group_members_add);
        membersNameView = (TextView) view.findViewById(R.id.group_members_name);
        checkboxLayout = (LinearLayout) view.findViewById(R.id.checkbox_layout);
        typeRadioGroup = (RadioGroup) view.findViewById(R.id.type_radio_group);
        membersNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserPicker();
            }
        });
        addMembersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserPicker();
            }
        });

        groupNameInput = (EditText) view.findViewById(R.id.group_name_created);
        groupNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field leaves the previous body in place, but submitGroup rereads and
                // trims the field, so the stale value is never sent.
                if (s.toString().length() > 0) {
                    groupOptions.setBody(s.toString());
                    // Only edits made after the watcher is armed count as user edits
                    if (nameWatcherReady) {
                        userEditedName = true;
                    }
                }

                updateSubmitButton();
                // The first text change only arms the flag; from then on any non-empty change
                // marks the name as user-edited.
                nameWatcherReady = true;
            }
        });
        externalFacingLayout = (RelativeLayout) view.findViewById(R.id.external_facing_layout);
        chatEnabledCheckbox = (AppCompatRadioButton) view.findViewById(R.id.chk_chat_enabled);
        postEnabledCheckbox = (AppCompatRadioButton) view.findViewById(R.id.chk_post_enabled);
        // Post mode is the default. The radio listener is attached further down, so these
        // setChecked calls do not fire it and the matching groupOptions flags have to be set by
        // hand.
        groupOptions.setCollapsed(true);
        postEnabledCheckbox.setChecked(true);
        // With chat off for the account, the type choices are hidden and the group is forced into
        // post mode.
        if (!CacheManager.getInstance().getCurrentAccount().isChatEnabled()) {
            checkboxLayout.setVisibility(View.GONE);
            typeRadioGroup.setVisibility(View.GONE);
            groupOptions.setCollapsed(true);
            postEnabledCheckbox.setChecked(true);
            groupOptions.setFeatured(false);
            chatEnabledCheckbox.setChecked(false);
        }

        // Runs after the chat check, so when both conditions hold the group ends up in chat mode
        // with the choices hidden.
        if (UserStatus.isCurrentCommunityRestricted()) {
            checkboxLayout.setVisibility(View.GONE);
            typeRadioGroup.setVisibility(View.GONE);
            groupOptions.setCollapsed(false);
            postEnabledCheckbox.setChecked(false);
            groupOptions.setFeatured(true);
            chatEnabledCheckbox.setChecked(true);
        }

        accessTypeHeader = (TextView) view.findViewById(R.id.text_access_type_header);

        externalFacingCheckbox = (CheckedTextView) view.findViewById(R.id.chk_external_facing);
        externalFacingCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCheckbox(externalFacingCheckbox);
                // Checked sets the locked flag and the "external_contributor" title; unchecked
                // clears the flag and restores the private or public title.
                groupOptions.setLocked(externalFacingCheckbox.isChecked());

                if (externalFacingCheckbox.isChecked()) {
                    groupOptions.setTitle("external_contributor");
                } else {
                    updateAccessType();
                }

            }
        });
        // The access type row stays visible only for a private group on a chat-enabled account
        // whose current user, when known, can invite external contributors.
        if (!privateGroup || !CacheManager.getInstance().getCurrentAccount().isChatEnabled()) {
            hideAccessTypeViews();
        }
        if (privateGroup && CacheManager.getInstance().getCurrentUser() != null && !CacheManager.getInstance().getCurrentUser().canInviteExternalContributors()) {
            hideAccessTypeViews();
        }

        emailEnabledCheckbox = (CheckedTextView) view.findViewById(R.id.chk_email_enabled);
        emailEnabledCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCheckbox(emailEnabledCheckbox);
                // In post mode the email checkbox sets the sticky flag, in chat mode the muted
                // flag. A flag set in one mode is not cleared when the mode is switched.
                if (postEnabledCheckbox.isChecked()) {
                    groupOptions.setSticky(emailEnabledCheckbox.isChecked());
                } else {
                    groupOptions.setMuted(emailEnabledCheckbox.isChecked());
                }

            }
        });

        excludeFromStreamCheckbox = (CheckedTextView) view.findViewById(R.id.chk_exclude_from_company_stream);
        excludeFromStreamCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCheckbox(excludeFromStreamCheckbox);
                groupOptions.setRead(excludeFromStreamCheckbox.isChecked());
            }
        });
        // Hidden by default; shown just below for a public group in post mode, and afterwards the
        // radio listener toggles it with the mode.
        excludeFromStreamCheckbox.setVisibility(View.GONE);

        allowNonMembersCheckbox = (CheckedTextView) view.findViewById(R.id.chk_allow_non_members);
        allowNonMembersCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCheckbox(allowNonMembersCheckbox);
                groupOptions.setHighlighted(allowNonMembersCheckbox.isChecked());
            }
        });

        if (privateGroup) {
            allowNonMembersCheckbox.setVisibility(View.VISIBLE);
        } else {
            if (postEnabledCheckbox.isChecked()) {
                excludeFromStreamCheckbox.setVisibility(View.VISIBLE);
            }

            allowNonMembersCheckbox.setVisibility(View.GONE);
        }

        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Keeps the featured (chat) and collapsed (post) flags equal to the current radio
                // selection and relabels the email option to match.
                groupOptions.setFeatured(chatEnabledCheckbox.isChecked());
                groupOptions.setCollapsed(postEnabledCheckbox.isChecked());
                if (postEnabledCheckbox.isChecked()) {
                    emailEnabledCheckbox.setText(R.string.group_options_post_email);
                } else {
                    emailEnabledCheckbox.setText(R.string.group_options_chat_email);
                }

                if (!privateGroup && excludeFromStreamCheckbox != null) {
                    if (postEnabledCheckbox.isChecked()) {
                        excludeFromStreamCheckbox.setVisibility(View.VISIBLE);
                    } else {
                        excludeFromStreamCheckbox.setVisibility(View.GONE);
                    }
                }
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null) {
                    KeyboardUtils.hideKeyboardIfVisible(getActivity());
                }
                groupNameInput.clearFocus();
                // Returning false leaves the touch unconsumed; tapping outside only hides the
                // keyboard and drops the name field's focus.
                return false;
            }
        });

        return view;
    }

    protected void openUserPicker() {
        final Intent intent = new Intent(getActivity(), SelectUsersActivity.class);
        if (selectedUserIds != null) {
            intent.putStringArrayListExtra("USER_IDS", selectedUserIds);
        }

        // Request code 201 is the one onActivityResult handles; any earlier selection goes back
        // under the same "USER_IDS" key the result is read from.
        startActivityForResult(intent, 201);
    }

    private void hideAccessTypeViews() {
        accessTypeHeader.setVisibility(View.GONE);
        externalFacingLayout.setVisibility(View.GONE);
    }

    private void updateAccessType() {
        if (privateGroup) {
            groupOptions.setTitle("private");
        } else {
            groupOptions.setTitle("public");
        }
    }

    void toggleCheckbox(CheckedTextView checkbox) {
        checkbox.toggle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 201:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned list replaces the previous selection entirely, and the member
                    // text and mention ids are rebuilt from it.
                    selectedUserIds = data.getStringArrayListExtra("USER_IDS");
                    membersNameView.setText(buildMemberNames(selectedUserIds));
                    addMembersButton.setText(getContext().getResources().getText(R.string.add_group_members));
                    if (!userEditedName) {
                        // Clearing the flag first means the afterTextChanged call caused by
                        // setText re-arms the watcher without marking userEditedName.
                        nameWatcherReady = false;
                        groupNameInput.setText(NameFormatter.format(selectedUserIds));
                    }
                    // Copied explicitly because the body is taken from whatever the field now
                    // holds, whether that is the user's name or the generated one.
                    groupOptions.setBody(groupNameInput.getText().toString());
                }
                break;
        }

        // Runs for every request code, so the create item always reflects the current name length
        // after any returned activity.
        updateSubmitButton();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private CharSequence buildMemberNames(ArrayList<String> userIds) {
        // A null or empty list returns "" and leaves the mention ids from any earlier selection
        // untouched.
        if (userIds == null || userIds.size() == 0) {
            return "";
        } else {
            groupOptions.getMentions().clear();
            StringBuilder builder = new StringBuilder();

            for (String userId : userIds) {
                User2 user = (User2) CacheManager.getInstance().getUsersById().get(userId);
                // Each user must be present in the cache. For ids resolving to Ann and Bob the
                // builder holds "Ann, Bob, " and the trailing separator is cut, giving "Ann, Bob".
                builder.append(user.getName()).append(", ");
                groupOptions.getMentions().add(user.getId());
            }

            return builder.substring(0, builder.lastIndexOf(", "));
        }
    }

    public void updateSubmitButton() {
        if (createMenuItem != null) {
            // createMenuItem stays null until onPrepareOptionsMenu runs, so calls made before the
            // menu exists do nothing.
            createMenuItem.setEnabled(groupNameInput.getText().length() > 0);
        }
    }

    public EditText getGroupNameInput() {
        return groupNameInput;
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuInflater menuInflater = getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.group_creation_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Caches the item for updateSubmitButton and the event handler; it is enabled only while
        // the name field holds text.
        createMenuItem = menu.findItem(R.id.menu_group_create);
        createMenuItem.setEnabled(groupNameInput.getText().length() > 0);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_group_create:
                if (submitGroup()) {
                    // Disabled only after an accepted submission, so the group is not created
                    // twice; a rename result (kind -1) enables it again.
                    createMenuItem.setEnabled(false);
                }
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private boolean submitGroup() {
        boolean result = false;
        if (getActivity() != null) {
            // Checks run in order: network first, then at least one of the sticky or muted flags,
            // which in this class only the email checkbox sets; each rejection shows a toast and
            // returns false.
            if (!NetworkUtils.isNetworkConnected()) {
                Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_LONG).show();
            } else if (!groupOptions.isSticky() && !groupOptions.isMuted()) {
                Toast.makeText(getActivity(), R.string.group_need_either_chat_post, Toast.LENGTH_LONG).show();
            } else {
                if (groupNameInput != null) {
                    groupOptions.setBody(groupNameInput.getText().toString().trim());
                }
                // The service gets the whole groupOptions object, and the spinner stays up until a
                // GroupFilter event hides it.
                Intent intent = GroupDataService.createCreateGroupIntent(getActivity(), groupOptions);
                getActivity().startService(intent);
                showLoading();
                result = true;
            }
        }

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles the service's result. Kind -1 shows the label as a rename prompt and re-enables
     * create; kind 1 opens the created group by its id and closes this screen; any other kind only
     * hides the spinner.
     */
    public void onEventMainThread(GroupFilter groupFilter) {
        if (getActivity() != null) {

            switch (groupFilter.kind) {
                case -1:
                    showRenameDialog(groupFilter.label);
                    createMenuItem.setEnabled(true);
                    break;
                case 1:
                    if (getActivity() != null && isAdded()) {
                        Intent intent = new Intent(getActivity(), SocialChatGroupActivity.class);
                        intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", groupFilter.message.getId());
                        ((SocialcastApplication) getActivity().getApplication()).getDashboardManager().setSelectionPosition(AppUtils.parseLongOrDefault(groupFilter.message.getId()));
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        // Returning here skips hideLoading when the fragment is no longer
                        // attached.
                        return;
                    }
                    break;
            }

            hideLoading();
        }
    }

    private void showRenameDialog(String message) {
        android.support.v7.app.d.a builder = new android.support.v7.app.d.a(getActivity());

        builder.b(message);
        builder.a(true);

        // The rename option's listener calls focusGroupName so the user can edit the name and
        // submit again.
        builder.a(getString(R.string.action_rename_conversation), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                focusGroupName();
            }
        });

        builder.b(getString(R.string.cancel), null);

        android.support.v7.app.d dialog = builder.b();
        dialog.show();
    }

    /**
     * Does nothing once the fragment is detached; otherwise it focuses the name field and toggles
     * the soft keyboard.
     */
    void focusGroupName() {
        if (getActivity() != null) {
            getGroupNameInput().requestFocus();
            KeyboardUtils.toggleKeyboard(getActivity());
        }
    }
}
