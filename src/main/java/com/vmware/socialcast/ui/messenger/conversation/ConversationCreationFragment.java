/*
 * Starts a new conversation. The user types into a token input, and each change starts a
 * background user search whose JSON reply fills a suggestion list; tapping a row adds that user as
 * a token. If setRecipient supplied a fixed user, the input is hidden and that user's email is
 * used instead. The composer gathers text, an image from the camera or gallery, or a file link
 * returned by AirwatchAttachmentWebActivity. Sending passes the emails and composer content to
 * SessionManager.createConversation, and the outcome comes back as an Item event on the EventBus.
 * lastQuery is shared by the text listener and the search callback so that stale replies are
 * dropped.
 */
package com.vmware.socialcast.ui.messenger.conversation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.ixlerio.account.AirwatchAttachmentWebActivity;
import com.vmware.socialcast.api.ResultTask;
import com.vmware.socialcast.api.IxlerioApi;
import com.vmware.ixlerio.entity.Item;
import com.vmware.socialcast.model.Conversation;
import com.vmware.socialcast.model.FileAttachment;
import com.vmware.socialcast.model.GroupFlags;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.json.UserParser;
import com.vmware.socialcast.succubus.addons.tokens.Token;
import com.vmware.socialcast.succubus.addons.tokens.TokenInputView;
import com.vmware.socialcast.ui.common.widgets.UserTokenTextInputView;
import com.vmware.socialcast.ui.messenger.activities.MessengerActivity;
import com.vmware.socialcast.ui.messenger.supportClasses.MessengerComposerView;
import com.vmware.socialcast.ui.search.adapters.PeopleSearchAdapter;
import com.vmware.socialcast.ui.utils.AppUtils;
import com.vmware.socialcast.ui.utils.PermissionHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationCreationFragment extends Fragment {

    /**
     * Request codes for startActivityForResult. onActivityResult branches on the first three, so
     * they must stay distinct; the last one goes only to PermissionHelper.requestPermission.
     */
    private static final int GALLERY_REQUEST_CODE = 100;
    private static final int CAMERA_REQUEST_CODE = 200;
    private static final int AIRWATCH_ATTACHMENT_REQUEST_CODE = 300;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1;

    private UserTokenTextInputView userInput;
    private MessengerComposerView composer;
    private ListView suggestionList;
    private PeopleSearchAdapter suggestionAdapter;
    private ProgressBar suggestionsProgress;
    private ProgressDialog progressDialog;

    /**
     * Set on every text change, including to the empty string. handleSearchResults ignores any
     * reply whose query no longer equals it.
     */
    private String lastQuery;

    /**
     * When set, the composer is hidden and its members are left out of suggestions and refused as
     * tokens. openCreatedConversation then only finishes the activity instead of starting
     * MessengerActivity.
     */
    private Conversation conversation;
    /**
     * Fixed recipient. When set, the token input is hidden and submit sends to this user's first
     * "email" param only, ignoring tokens.
     */
    private User2 user;

    /**
     * File link from the attachment activity. It is reset to null at the start of every
     * onActivityResult and passed to createConversation next to the composer's image URI.
     */
    private FileAttachment attachment;

    /**
     * File the camera app writes into. onActivityResult reads the captured image from here rather
     * than from the returned intent.
     */
    private Uri cameraImageUri;

    /**
     * Must be called before onCreateView for the composer to be hidden; filtering in search and
     * isTokenNew reads the field whenever they run.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public void setRecipient(User2 user) {
        this.user = user;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Checked first so that a repeated onCreateView does not register the same subscriber
        // twice. onDestroyView undoes it, and while registered onEventMainThread(Item) receives
        // the creation result.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        View root = inflater.inflate(R.layout.fragment_conversation_creation, container, false);

        userInput = (UserTokenTextInputView) root.findViewById(R.id.conversationCreationUserInputView);
        if (user != null) {
            userInput.setVisibility(View.GONE);
        }
        suggestionList = (ListView) root.findViewById(R.id.conversationCreationSuggestionView);
        suggestionsProgress = (ProgressBar) root.findViewById(R.id.conversationCreationSuggestionsLoadingView);
        // Shown only while a search is in flight; INVISIBLE keeps its layout space so the screen
        // does not jump.
        suggestionsProgress.setVisibility(View.INVISIBLE);

        composer = (MessengerComposerView) root.findViewById(R.id.conversationCreationComposerView);
        if (this.conversation != null) {
            composer.setVisibility(View.GONE);
        }

        // Wires listeners onto views found above, so it must run after they are assigned.
        initAutocompleteAdapter();

        return root;
    }

    private void initAutocompleteAdapter() {
        // Rows come from the adapter built by the most recent handleSearchResults. A chosen user
        // is added only if isTokenNew accepts it, and the typed text is cleared afterwards.
        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object o = suggestionAdapter.getItem(position);
                // This is an exact class match, so rows that are not User2, including any
                // subclasses, are ignored.
                if (!o.getClass().equals(User2.class)) {
                    return;
                }
                User2 user = (User2) o;
                if (isTokenNew(user)) {
                    userInput.addUserToken(user);
                    userInput.clearTextInput();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.messenger_duplicated_token), Toast.LENGTH_SHORT).show();
                }
            }
        });

        userInput.setOnTextChangedListener(new TokenInputView.OnTextChangedListener() {
            @Override
            public void onTextChanged(String query) {
                // Clearing the input only records the empty query. Any search still running is
                // then discarded as outdated, while the old suggestions stay on screen.
                if (query.length() == 0) {
                    lastQuery = query;
                    return;
                }
                // The progress bar replaces the list until searchUsers' success or error callback
                // swaps them back. Each keystroke starts its own task; typing "an" then "ann"
                // sends two searches, and a late reply for "an" is ignored.
                suggestionsProgress.setVisibility(View.VISIBLE);
                suggestionList.setVisibility(View.INVISIBLE);
                lastQuery = query;
                new ConversationSearchTask().execute(lastQuery);
            }
        });

        composer.setOnCameraClickListener(new MessengerComposerView.OnCameraClickListener() {
            @Override
            public void onCameraClick() {
                // The option dialog appears only when some activity answers ACTION_IMAGE_CAPTURE.
                // Otherwise the gallery opens directly, so deleting a photo and the other dialog
                // options are not offered.
                if (isIntentAvailable(MediaStore.ACTION_IMAGE_CAPTURE)) {
                    showAttachmentOptions();
                } else {
                    launchGallery();
                }
            }
        });

        composer.setOnSendButtonClickListener(new MessengerComposerView.OnSendButtonClickListener() {
            @Override
            public void onSendButtonClick() {
                submit();
            }
        });

    }

    /**
     * Needs either a fixed recipient or at least one token; otherwise only a toast is shown.
     */
    private void submit() {
        if (user == null && userInput.getTokens().size() == 0) {
            Toast.makeText(getActivity(), getString(R.string.messenger_need_tokens), Toast.LENGTH_SHORT).show();
        } else {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(getString(R.string.app_name));
            progressDialog.setMessage(getString(R.string.messenger_creating_conversation));
            // The dialog cannot be cancelled. It is dismissed when the Item event reaches
            // openCreatedConversation or showCreationError, or when the view is destroyed.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            // A fixed recipient takes precedence over any tokens.
            if (user == null) {
                createConversationWithTokens();
            } else {
                createConversationForRecipient();
            }
        }
    }

    /**
     * Each token's value is cast to User2, and its first "email" param is taken; a token without
     * one adds nothing. The emails are joined with single spaces, so tokens with emails A and B
     * give "A B".
     */
    private void createConversationWithTokens() {
        List<String> emails = new ArrayList<String>();
        for (Token token : userInput.getTokens()) {
            Object v = token.getValue();
            User2 user = (User2) v;
            List<BasicNameValuePair> params = user.getParams();
            for (BasicNameValuePair param : params) {
                if (param.getName().equals("email")) {
                    emails.add(param.getValue());
                    break;
                }
            }
        }
        String emailsString = TextUtils.join(" ", emails);
        // The attachment may be null when no file link was returned.
        SessionManager.getInstance().createConversation(emailsString, composer.getText(), composer.getSelectedImageUri(), attachment);
    }

    private void createConversationForRecipient() {
        // If the recipient has no "email" param, null is passed as the recipient string.
        String email = null;
        for (BasicNameValuePair param : user.getParams()) {
            if (param.getName().equals("email")) {
                email = param.getValue();
                break;
            }
        }
        SessionManager.getInstance().createConversation(email, composer.getText(), composer.getSelectedImageUri(), attachment);
    }

    /**
     * Delegates to the input view, which exists only after onCreateView.
     */
    public List<Token> getTokens() {
        return userInput.getTokens();
    }

    /**
     * Moves the call into searchUsers off the UI thread. The search result arrives through the
     * ResultTask callbacks, not through this task's return value, which is always null.
     */
    private class ConversationSearchTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... complexes) {
            String query = complexes[0];
            searchUsers(query);
            return null;
        }
    }

    public void searchUsers(final String query) {
        // Parses the reply (ResultTask's message) before touching views. List visibility is then
        // restored on the UI thread even for a stale reply, and nothing happens once the fragment
        // has no activity.
        final ResultTask successTask = new ResultTask() {
            @Override
            public void run() {
                handleSearchResults(query, message);
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        suggestionsProgress.setVisibility(View.INVISIBLE);
                        suggestionList.setVisibility(View.VISIBLE);
                    }
                }));
            }
        };

        // On failure only the visibility is restored; the previous suggestions remain.
        final ResultTask errorTask = new ResultTask() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        suggestionsProgress.setVisibility(View.INVISIBLE);
                        suggestionList.setVisibility(View.VISIBLE);
                    }
                }));
            }
        };

        // Search restricted to users; the callbacks above receive the reply.
        SessionManager.getInstance().getOauthConfig().searchAsync(query,
                Arrays.asList(IxlerioApi.SearchType.USER), successTask, errorTask);
    }

    /**
     * Expects {"results":[{"entries":[...]}, ...]}. Group 0 feeds friendList and every later group
     * is merged into peopleList; with three groups, groups 1 and 2 both land in peopleList. Only
     * entries whose "type" is "User" are kept.
     */
    private void handleSearchResults(String query, String result) {
        if (!query.equals(lastQuery)) {
            // Outdated query.
            return;
        }

        // Two lists in fixed order, friends then people, handed to PeopleSearchAdapter as its
        // sections. They are added before being filled, which works because they are filled in
        // place.
        final List<Object> sections = new ArrayList<Object>();

        final User2 currentUser = CacheManager.getInstance().getCurrentUser();
        List<User> friendList = new ArrayList<User>();
        List<User> peopleList = new ArrayList<User>();
        sections.add(friendList);
        sections.add(peopleList);

        try {
            JSONObject resultObject = new JSONObject(result);
            JSONArray resultsArray = resultObject.getJSONArray("results");
            for (int groupIndex = 0; groupIndex < resultsArray.length(); ++groupIndex) {
                JSONObject groupObject = resultsArray.getJSONObject(groupIndex);
                JSONArray entriesArray = groupObject.getJSONArray("entries");

                List<User> list = groupIndex == 0 ? friendList : peopleList;
                for (int i = 0; i < entriesArray.length(); ++i) {
                    JSONObject entryObject = entriesArray.getJSONObject(i);
                    String type = entryObject.optString("type");
                    if (type.equals("User")) {
                        // The entry is read again as raw JSON text and parsed by UserParser, not
                        // built from entryObject.
                        String entryString = entriesArray.getString(i);
                        User user = UserParser.parseUser(entryString);
                        // The current user is left out by id.
                        if (!user.getId().equals(currentUser.getId())) {
                            if (this.conversation != null) {
                                List<User> members = this.conversation.getMembers();
                                // Uses contains, so this relies on User.equals, whereas isTokenNew
                                // compares member ids.
                                if (!members.contains(user)) {
                                    list.add(user);
                                }
                            } else {
                                list.add(user);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }

        // Reached after a JSON error too, so entries parsed before the error are still shown.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new adapter for every accepted reply, so onItemClick's suggestionAdapter
                // always matches the list on screen.
                suggestionAdapter = new PeopleSearchAdapter(activity, sections);
                suggestionList.setAdapter(suggestionAdapter);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //reset the attachments to null
        //if any of the below functions set a value, that will be passed
        this.attachment = null;

        // either it was a gallery or camera result.
        if ((requestCode == GALLERY_REQUEST_CODE || requestCode == CAMERA_REQUEST_CODE)
                && resultCode == Activity.RESULT_OK) {

            try {
                // Camera results use the stored file URI and gallery results use the returned
                // intent's data. Any exception, such as null data, is printed and no image is
                // attached.
                Uri imageUri = (requestCode == CAMERA_REQUEST_CODE) ? cameraImageUri : data.getData();
                composer.attachImage(imageUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /*
         * handle attachments selection from AirWatch
         */
        if (requestCode == AIRWATCH_ATTACHMENT_REQUEST_CODE && data != null) {
            // Only a result carrying both extras produces an attachment; otherwise attachment
            // stays null after the reset above.
            if (data.hasExtra("link") && data.hasExtra("fileName")) {
                this.attachment = new FileAttachment(FileAttachment.FileSource.AIRWATCH);
                attachment.setLink(data.getStringExtra("link"));
                attachment.setFileName(data.getStringExtra("fileName"));
                composer.attachExternalFile(attachment);
            }
        }
    }

    /**
     * The labels are built at run time. "Delete photo" comes first only when an image is selected,
     * and the file option appears only when the current account's isCanAdminister is true.
     */
    private void showAttachmentOptions() {
        final ArrayList<String> items = new ArrayList<String>();
        if (composer.getSelectedImage() != null) {
            items.add(getString(R.string.composer_delete_photo));
        }

        items.add(getString(R.string.composer_from_camera));
        items.add(getString(R.string.composer_from_gallery));

        GroupFlags account = CacheManager.getInstance().getCurrentAccount();
        if (account.isCanAdminister()) {
            items.add(getString(R.string.composer_from_airwatch));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.composer_attach_a_photo));
        // -1 means no row is preselected. Choosing a row acts immediately; there is no confirm
        // button.
        builder.setSingleChoiceItems(items.toArray(new CharSequence[items.size()]), -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Matches on the label text because indexes shift when the delete option
                        // is absent.
                        String selectedItem = items.get(which).toString();
                        if (selectedItem.equals(getString(R.string.composer_delete_photo))) {
                            composer.clearSelection();
                        } else if (selectedItem.equals(getString(R.string.composer_from_camera))) {
                            PermissionHelper permissionHelper = new PermissionHelper();
                            // Without camera permission, a request is made and this tap returns
                            // before launching the camera or dismissing the dialog.
                            if (!permissionHelper.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
                                permissionHelper.requestPermission(getActivity(), Manifest.permission.CAMERA, CAMERA_PERMISSION_REQUEST_CODE);
                                return;
                            }
                            launchCamera();
                        } else if (selectedItem.equals(getString(R.string.composer_from_gallery))) {
                            launchGallery();
                        } else if (selectedItem.equals(getString(R.string.composer_from_airwatch))) {
                            launchAirwatchAttachment();
                        }
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Helper function to check if the input intent is available on the device.
     *
     * @param intent - one of the device-standard intents.
     * @return true - the device supports the intent, false otherwise.
     */
    private boolean isIntentAvailable(String intent) {
        // Needs an attached activity. MATCH_DEFAULT_ONLY counts only activities that accept
        // implicit intents.
        final PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(new Intent(intent), PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    private void launchCamera() {
        // A random UUID prefix gives each capture a new temporary .jpg in the external cache dir.
        // If file creation fails, nothing launches and cameraImageUri keeps its previous value.
        String uuid = UUID.randomUUID().toString();
        try {
            File image = File.createTempFile(uuid, ".jpg", getActivity().getExternalCacheDir());
            cameraImageUri = Uri.fromFile(image);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(camera, CAMERA_REQUEST_CODE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Its result must carry "link" and "fileName" extras for onActivityResult to build an
     * attachment.
     */
    private void launchAirwatchAttachment() {
        Intent airwatch = new Intent(getActivity(), AirwatchAttachmentWebActivity.class);
        startActivityForResult(airwatch, AIRWATCH_ATTACHMENT_REQUEST_CODE);
    }

    private void launchGallery() {
        // Any content provider returning images may answer, offered through a titled chooser.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.composer_choose_from_gallery)), GALLERY_REQUEST_CODE);
    }

    /**
     * item.text carries the new conversation id. It goes into the intent extra and, parsed to a
     * long by AppUtils.parseLongOrDefault, becomes the dashboard selection position.
     */
    private void openCreatedConversation(Item item) {
        // The dialog is dismissed before the attachment check, so it closes even when the fragment
        // is gone.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (getActivity() == null || !isAdded()) {
            return;
        }
        Intent intent = new Intent(getActivity(), MessengerActivity.class);
        intent.putExtra("UI_PARAMS_SELECTED_CONVERSATION_ID", item.text);
        ((SocialcastApplication) getActivity().getApplication()).getDashboardManager().setSelectionPosition(AppUtils.parseLongOrDefault(item.text));
        getActivity().finish();
        // When adding to an existing conversation, finishing alone returns to the previous screen;
        // a new MessengerActivity starts only for a fresh conversation.
        if (conversation == null) {
            startActivity(intent);
        }
    }

    /**
     * Composer text, tokens and attachment are left intact, so pressing send again retries with a
     * new progress dialog.
     */
    private void showCreationError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(getString(R.string.messenger_failed_creating_conversation));
        dialog.setTitle(getString(R.string.app_name));
        dialog.setPositiveButton(getString(R.string.ok), null);
        dialog.setCancelable(true);
        dialog.create().show();
    }

    /**
     * Dismissing here keeps the dialog from outliving its window. Unregistering stops Item events
     * from reaching a fragment whose views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * isActive decides success or failure, and a null event is ignored. Every Item posted while
     * the view exists reaches this method, not only replies to this screen's request.
     */
    public void onEventMainThread(Item event) {
        if (event != null) {
            if (event.isActive()) {
                openCreatedConversation(event);
            } else {
                showCreationError();
            }
        }
    }

    /**
     * A user is refused if already a conversation member (ids compared) or already a token
     * (usernames compared).
     */
    private boolean isTokenNew(User2 user) {
        // Existing members are checked first, by id; current tokens are checked next, by username.
        if (this.conversation != null) {
            List<User> members = this.conversation.getMembers();
            for (User member : members) {
                if (member.getId().equals(user.getId())) {
                    return false;
                }
            }
        }
        for (Token token : userInput.getTokens()) {
            // Assumes every token value is a User2, as addUserToken in onItemClick supplies.
            User2 u = (User2) token.getValue();
            if (u.getUsername().equals(user.getUsername())) {
                return false;
            }
        }
        return true;
    }


}
