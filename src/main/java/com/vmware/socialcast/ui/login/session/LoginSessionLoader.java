/*
 * Restores a login session: it fetches the current user and the stream list as JSON through
 * SessionManager, pulls the community and preference sections out of the user JSON, and stores
 * them Base64-encoded in the default shared preferences. The JSON strings live in fields, so the
 * load methods must run before hasRequiredData or saveToPreferences read them. loadAll runs the
 * whole sequence, also loading the stream when social chat is active and enqueuing a
 * MeetingRequestTask. The dashboard section is fetched only by loadDashboardSection, which loadAll
 * does not call.
 */
package com.vmware.socialcast.ui.login.session;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.model.CommunitySettings;
import com.vmware.socialcast.model.GroupFlags;
import com.vmware.socialcast.network.MeetingRequestTask;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.json.CommunityParser;
import com.vmware.ixlerio.json.PreferencesParser;
import com.vmware.socialcast.ui.stream.tasks.LoadStreamTask;
import com.vmware.socialcast.ui.utils.FeatureFlags;
import com.vmware.socialcast.ui.utils.UserStatus;
import com.vmware.socialcast.util.Base64Util;

public class LoginSessionLoader {

  private String currentUserJson;
  private String communitySettingsJson;
  private String preferenceSettingsJson;
  private String streamListJson;
  private String dashboardSectionJson;

  public String getDashboardSectionJson() {
    return dashboardSectionJson;
  }

  /**
   * With the offline-dashboard feature on and streams already cached, the offline store is prepared
   * before the user and stream list are fetched; otherwise it is prepared after them, so its stream
   * event finds the stream list. Preferences are written last.
   */
  public void loadAll(){
    LoginSessionLoader loginSessionLoader = this;
    if (FeatureFlags.isFeatureEnabled("FEATURE_OFFLINE_DASHBOARD") && !CacheManager.getInstance().getStreams().isEmpty()){
      loginSessionLoader.prepareOfflineStore();
      loginSessionLoader.loadCurrentUser();
      loginSessionLoader.loadStreamList();
    } else {
      loginSessionLoader.loadCurrentUser();
      loginSessionLoader.loadStreamList();
      loginSessionLoader.prepareOfflineStore();
    }
    loginSessionLoader.notifyLoginComplete();
    loginSessionLoader.saveToPreferences();
  }

  /**
   * Returns null when the fetch failed or came back empty, leaving the community and preference
   * fields as they were; otherwise the parsed CommunitySettings is returned through its GroupFlags
   * type.
   */
  public GroupFlags loadCurrentUser() {
    currentUserJson = fetchCurrentUserJson();
    if (TextUtils.isEmpty(currentUserJson)) {
      return null;
    }
    communitySettingsJson = CommunityParser.extractCommunity(currentUserJson);
    preferenceSettingsJson = PreferencesParser.extractPreferences(currentUserJson);
    CommunitySettings communitySettings = new CommunitySettings(communitySettingsJson);
    return communitySettings;
  }

  public void loadDashboardSection() {
    dashboardSectionJson = fetchDashboardSectionJson();
  }

  /**
   * A failed fetch (null) and an empty string both come back as null, so callers need only a null
   * check.
   */
  public String loadStreamList() {
    streamListJson = fetchStreamListJson();

    if (TextUtils.isEmpty(streamListJson)) {
      return null;
    }
    return streamListJson;
  }

  /**
   * True only when both the stream list and the current user were loaded with non-empty content.
   */
  public boolean hasRequiredData() {
    return !TextUtils.isEmpty(streamListJson) && !TextUtils.isEmpty(currentUserJson);
  }

  public void prepareOfflineStore() {
    if (UserStatus.isSocialChatActive()) {
      LoadStreamTask.loadStream();
    }
  }

  public void notifyLoginComplete() {
    MeetingRequestTask meetingTask = new MeetingRequestTask(0);
    NetworkRequestManager.getInstance().enqueue(meetingTask);
  }

  public void saveToPreferences() {
    try {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SocialcastApplication.getAppContext());
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString("currentUserJSON", Base64Util.encode(currentUserJson));
      editor.putString("streamListJSON", Base64Util.encode(streamListJson));
      editor.putString("communitySettingsJSON", Base64Util.encode(communitySettingsJson));

      // When loadDashboardSection was not called, this key is left untouched, so a value saved
      // earlier stays.
      if (dashboardSectionJson != null) {
        editor.putString("dashboardSectionJSON", Base64Util.encode(dashboardSectionJson));
      }
      // commit writes synchronously; the preferences are written in a second edit below, so a
      // failure between the two leaves this first set saved without them.
      editor.commit();

      SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(SocialcastApplication.getAppContext());
      SharedPreferences.Editor editor2 = preferences2.edit();
      editor2.putString("preferenceSettingsJSON", Base64Util.encode(preferenceSettingsJson));
      editor2.commit();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A RestException is handed to SessionManager to handle and turned into a null result;
   * fetchStreamListJson below does the same.
   */
  private String fetchCurrentUserJson() {
    try {
      return SessionManager.getInstance().restoreCurrentUser();
    } catch (RestException e) {
      SessionManager.getInstance().handleRestException(e);
      return null;
    }
  }

  private String fetchDashboardSectionJson() {
    // Asks for memberships of the Group and Conversation types; unlike the other fetches it
    // catches nothing.
    return SessionManager.getInstance().getMemberships(new String[]{"Group", "Conversation"});
  }

  private String fetchStreamListJson() {
    try {
      return SessionManager.getInstance().restoreStreamList();
    } catch (RestException e) {
      SessionManager.getInstance().handleRestException(e);
      return null;
    }
  }
}
