/*
 * Shows a push switch and three mutually exclusive radio choices (message, video call, mute) for
 * the current user. On creation it restores the last choice from a Base64-encoded JSON string in
 * default SharedPreferences. After that, each user change enqueues a UserPreferencesLoadTask on
 * NetworkRequestManager, and radio changes also write the chosen flags back under the same key. A
 * progress bar shows while a request is pending and hides when a UserNameItem arrives on EventBus,
 * which is listened to between onStart and onStop. Listeners are detached whenever the code itself
 * sets checked states, so restoring or clearing a choice sends no request.
 */
package com.vmware.socialcast.ui.user.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.model.NotificationSettings;
import com.vmware.socialcast.model.Permissions;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.user.items.UserNameItem;
import com.vmware.ixlerio.ui.user.tasks.UserPreferencesLoadTask;
import com.vmware.socialcast.util.Base64Util;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {


    /**
     * Cached record of the signed-in user; its id and username feed every request and the
     * video-call label.
     */
    private User2 currentUser;
    private RadioButton messageRadio;
    private RadioButton videoCallRadio;
    private RadioButton muteRadio;
    private SwitchCompat pushToggle;
    private ProgressBar progressBar;
    private LinearLayout defaultSettingsFrame;
    /**
     * Last settings restored by loadSettings, or null if none were loaded; the mute branch reads
     * its push flag from here.
     */
    Permissions settings;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_settings, container, false);
        // The signed-in user's record is re-read from the users cache by its own id; if absent,
        // the screen toasts and closes before any view is bound.
        currentUser = (User2) CacheManager.getInstance().getUsersById().get(CacheManager.getInstance().getCurrentUser().getId());
        if(currentUser == null && getActivity() != null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.group_or_message_404), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return null;
        }
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        messageRadio = (RadioButton)view.findViewById(R.id.is_message_notification_on);
        videoCallRadio = (RadioButton)view.findViewById(R.id.is_videocall_notification_on);
        muteRadio = (RadioButton)view.findViewById(R.id.is_mute_notification_on);
        progressBar = (ProgressBar)view.findViewById(R.id.notification_progress);
        pushToggle = (SwitchCompat)view.findViewById(R.id.toggle_push);
        defaultSettingsFrame = (LinearLayout)view.findViewById(R.id.default_settings_frame);
        // Listeners are cleared before loadSettings sets checked states, so restoring saved values
        // does not fire onCheckedChanged and send requests.
        messageRadio.setOnCheckedChangeListener(null);
        videoCallRadio.setOnCheckedChangeListener(null);
        pushToggle.setOnCheckedChangeListener(null);
        muteRadio.setOnCheckedChangeListener(null);


        loadSettings(getActivity());
        // Radio listeners are reattached only after the saved state has been applied.
        videoCallRadio.setOnCheckedChangeListener(this);
        muteRadio.setOnCheckedChangeListener(this);
        messageRadio.setOnCheckedChangeListener(this);
        // The default-choice frame follows the restored push state; with nothing saved, the switch
        // keeps its layout default.
        if(pushToggle.isChecked()) {
            defaultSettingsFrame.setVisibility(View.VISIBLE);
        } else {
            defaultSettingsFrame.setVisibility(View.GONE);
        }
        // This label is the video-call radio itself (same id), filled with the username.
        TextView mentionText = (TextView) view.findViewById(R.id.is_videocall_notification_on);
        mentionText.setText(String.format(getActivity().getString(R.string.notification_videocall_label), currentUser.getUsername()));
        // The switch listener is attached last, so the restored state above never triggered it;
        // this path sends a request but does not update the saved JSON.
        pushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On sends mobile true, chats false, mentions false, mention state true; off sends
                // mobile false, chats true, mentions true, mention state true. The radio frame
                // shows only while push is on.
                if(isChecked) {
                    requestNotificationUpdate(currentUser.getId(), true, false, false, true);
                    defaultSettingsFrame.setVisibility(View.VISIBLE);
                } else {
                    requestNotificationUpdate(currentUser.getId(), false, true, true, true);
                    defaultSettingsFrame.setVisibility(View.GONE);
                }
            }
        });
    }

    private void requestNotificationUpdate(String visibleForUserId, boolean setMobile, boolean setChats,
                                           boolean setMentions, boolean mentionState) {
        // The bar stays visible until the next UserNameItem event hides it.
        progressBar.setVisibility(View.VISIBLE);
        // The task takes setMentions before setChats, the opposite of this method's parameter
        // order.
        UserPreferencesLoadTask task = new UserPreferencesLoadTask(visibleForUserId, setMobile, setMentions, setChats, mentionState);
        NetworkRequestManager.getInstance().enqueue(task);
    }

    /**
     * Reads the saved string, decodes Base64, parses JSON into NotificationSettings and applies it
     * to the widgets: canComment drives message, canShare video call, canPost the push switch, and
     * a false canLike checks mute. Returns false on every path.
     */
    public boolean loadSettings(Context context)
    {
        SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(context);
        String encoded = sP.getString("preferenceSettingsJSON","");
        // An empty string means nothing was saved; widgets keep their layout defaults and settings
        // is left as it was.
        if (encoded.length() == 0)
        {
            return false;
        }

        try
        {
            String decoded = Base64Util.decode(encoded);
            JSONObject jsonObject = new JSONObject(decoded);
            settings = new NotificationSettings(jsonObject);
            messageRadio.setChecked(settings.canComment());
            videoCallRadio.setChecked(settings.canShare());
            pushToggle.setChecked(settings.canPost());
            // Mute is only ever switched on here, never cleared.
            if(!settings.canLike()) {
                muteRadio.setChecked(true);
            }
        }
        catch (Exception e)
        {
            // Decoding or parse failures are only logged; the method still returns false.
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded so repeated onStart calls register once; onStop undoes the registration.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(UserNameItem item) {
        // Any UserNameItem hides the bar; its contents are not examined.
        if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Choosing a radio clears the other two with their listeners detached, so the clearing
        // does not re-enter this method. The request and the save run whether isChecked is true or
        // false.
        switch (buttonView.getId()) {
            case R.id.is_message_notification_on:
                if(isChecked) {
                    videoCallRadio.setOnCheckedChangeListener(null);
                    muteRadio.setOnCheckedChangeListener(null);

                    videoCallRadio.setChecked(false);
                    muteRadio.setChecked(false);
                    videoCallRadio.setOnCheckedChangeListener(this);
                    muteRadio.setOnCheckedChangeListener(this);
                }
                // The message choice sends and saves mobile, group chat and chat-on-group on, with
                // mention off.
                requestNotificationUpdate(currentUser.getId(), true, true, true, false);
                saveSettings(true, true, true, false, getActivity());
                break;
            case R.id.is_videocall_notification_on:
                if(isChecked) {
                    messageRadio.setOnCheckedChangeListener(null);
                    muteRadio.setOnCheckedChangeListener(null);
                    messageRadio.setChecked(false);
                    muteRadio.setChecked(false);
                    messageRadio.setOnCheckedChangeListener(this);
                    muteRadio.setOnCheckedChangeListener(this);
                }
                // The video-call choice sends and saves mobile, group chat and mention on, with
                // chat-on-group off.
                requestNotificationUpdate(currentUser.getId(), true, true, false, true);
                saveSettings(true, true, false, true, getActivity());

                break;
            case R.id.is_mute_notification_on:
                if(isChecked) {
                    messageRadio.setOnCheckedChangeListener(null);
                    videoCallRadio.setOnCheckedChangeListener(null);
                    videoCallRadio.setChecked(false);
                    messageRadio.setChecked(false);
                    messageRadio.setOnCheckedChangeListener(this);
                    videoCallRadio.setOnCheckedChangeListener(this);
                }
                // Mute keeps the mobile flag from the last loaded settings, or the push switch
                // state when none were loaded, and turns the other three flags off.
                boolean mobileEnabled = settings != null ? settings.canPost().booleanValue() : pushToggle.isChecked();
                requestNotificationUpdate(currentUser.getId(), mobileEnabled, false, false, false);
                saveSettings(mobileEnabled, false, false, false, getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Builds the four-flag JSON and stores it Base64-encoded under the key loadSettings reads; a
     * JSON error is logged and nothing is saved.
     */
    private void saveSettings(boolean mobileNotification, boolean groupChatNotification,
                              boolean chatOnGroup , boolean mentionState, Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile_notifications_enabled", mobileNotification);
            jsonObject.put("push_notifications_enabled_for_group_chat", groupChatNotification);
            jsonObject.put("push_notification_on_group_chat_message", chatOnGroup);
            jsonObject.put("push_notification_on_chat_mention", mentionState);

            saveSettingsJson(context, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static SharedPreferences.Editor getSharedEditor(Context context)
    {
        // The application context gives the same default preferences file that loadSettings reads.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
    }

    private void saveSettingsJson(Context context, String jsonString)
    {
        try
        {
            SharedPreferences.Editor sP = getSharedEditor(context);
            sP.putString("preferenceSettingsJSON", Base64Util.encode(jsonString));
            // commit writes synchronously on the calling thread.
            sP.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
