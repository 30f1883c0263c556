/*
 * Builds the settings screen from an XML resource and prunes it for the current account. Chat-only
 * accounts get a single notification entry; other accounts get per-type notification toggles, with
 * private messages kept only for private accounts and some toggles removed in restricted
 * communities. Toggling a notification enqueues a PreferenceUpdate request, and a failed update
 * comes back as a PreferenceUpdateEvent over EventBus, which reverts the stored value and the
 * checkbox. The about section shows the app version and community host and opens the license,
 * privacy, terms and feedback screens. EventBus registration spans onCreate to onDestroy.
 */
package com.vmware.socialcast.ui.dashboard.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.gcm.events.PreferenceUpdateEvent;
import com.vmware.socialcast.gcm.requests.PreferenceUpdate;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.dashboard.activities.LicenseActivity;
import com.vmware.socialcast.ui.dashboard.activities.NotificationSettingsActivity;
import com.vmware.socialcast.ui.dashboard.activities.PrivacyActivity;
import com.vmware.socialcast.ui.utils.UserStatus;

import de.greenrobot.event.EventBus;

public class SettingsFragment extends PreferenceFragment {

	private Preference privateMessagePref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any request can be sent, so failure events are not missed.
		EventBus.getDefault().register(this);
		// Load the settings from an XML resource
		addPreferencesFromResource(R.xml.settings);

		PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preference_screen_key");

		// A chat-only account loses the general notification category; any other account,
		// including when none is cached, loses the chat-only category instead.
		if (CacheManager.getInstance().getCurrentAccount() != null && CacheManager.getInstance().getCurrentAccount().isChatOnly()) {
			PreferenceCategory notificationPreferenceCategory = (PreferenceCategory) findPreference("pref_key_category_for_notifications");
			preferenceScreen.removePreference(notificationPreferenceCategory);
		} else {
			PreferenceCategory notificationPreferenceCategory = (PreferenceCategory) findPreference("pref_key_category_for_chat_only notifications");
			preferenceScreen.removePreference(notificationPreferenceCategory);
		}

		// Only non-chat accounts reach here, which keeps privateMessagePref non-null for the
		// listener set further down under the same condition. The item is enabled only for private
		// accounts and removed from its category otherwise.
		if (CacheManager.getInstance().getCurrentAccount() != null && !CacheManager.getInstance().getCurrentAccount().isChatOnly()) {
			privateMessagePref = findPreference("pref_key_notification_private_message");
			privateMessagePref.setEnabled(CacheManager.getInstance().getCurrentAccount().isPrivate());
			if (!CacheManager.getInstance().getCurrentAccount().isPrivate()) {
				PreferenceCategory notificationPreferenceCategory = (PreferenceCategory) findPreference("pref_key_category_for_notifications");
				notificationPreferenceCategory.removePreference(privateMessagePref);
			}
		}

		// Set about information
		String appVersion = SessionManager.getInstance().getAppVersion();
		Preference aboutVersionPreference = findPreference("pref_key_about_version");
		aboutVersionPreference.setSummary(appVersion);

		Preference aboutHostPreference = findPreference("pref_key_about_community");
		aboutHostPreference.setSummary(SessionManager.getInstance().getCommunity().getHost().toString());

		Preference aboutLicense = findPreference("pref_key_about_license");
		aboutLicense.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openLicense();
				return true;
			}
		});

		Preference aboutPrivacy = findPreference("pref_key_about_privacy");
		aboutPrivacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openPrivacy();
				return true;
			}
		});

		Preference aboutTerms = findPreference("pref_key_about_terms");
		aboutTerms.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openTerms();
				return true;
			}
		});

		Preference generalFeedback = findPreference("pref_key_general_feedback");
		generalFeedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				sendFeedback();
				return true;
			}
		});

		// User preferences
		Preference.OnPreferenceClickListener listener = new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (getActivity() != null && isAdded()) {
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
					String key = preference.getKey();
					PreferenceUpdate call = new PreferenceUpdate(key, !sharedPreferences.getBoolean(key, true));
					NetworkRequestManager.getInstance().enqueue(call);
				}
				return false;
			}
		};

		// With no account or a chat-only account, these toggles get no listener.
		if (CacheManager.getInstance().getCurrentAccount() != null && !CacheManager.getInstance().getCurrentAccount().isChatOnly()) {
			findPreference("pref_key_notification_comment").setOnPreferenceClickListener(listener);
			findPreference("pref_key_notification_mention").setOnPreferenceClickListener(listener);
			findPreference("pref_key_notification_broadcast").setOnPreferenceClickListener(listener);
			findPreference("pref_key_hashtag_for_notifications").setOnPreferenceClickListener(listener);
		}

		// In a restricted community the broadcast, hashtag and comment toggles are removed, across
		// this block and the next.
		if (UserStatus.isCurrentCommunityRestricted() && CacheManager.getInstance().getCurrentAccount() != null && !CacheManager.getInstance().getCurrentAccount().isChatOnly()) {
			PreferenceCategory prefCategory = (PreferenceCategory) findPreference("pref_key_category_for_notifications");
			prefCategory.removePreference(findPreference("pref_key_notification_broadcast"));
			prefCategory.removePreference(findPreference("pref_key_hashtag_for_notifications"));
		}

		if (UserStatus.isCurrentCommunityRestricted() && CacheManager.getInstance().getCurrentAccount() != null && !CacheManager.getInstance().getCurrentAccount().isChatOnly()) {
			PreferenceCategory prefCategory = (PreferenceCategory) findPreference("pref_key_category_for_notifications");
			prefCategory.removePreference(findPreference("pref_key_notification_comment"));
		}

		if (CacheManager.getInstance().getCurrentAccount() != null && !CacheManager.getInstance().getCurrentAccount().isChatOnly())
			privateMessagePref.setOnPreferenceClickListener(listener);

		// A chat-only account's notification entry opens the separate notification settings screen
		// instead of sending a request.
		if (CacheManager.getInstance().getCurrentAccount() != null && CacheManager.getInstance().getCurrentAccount().isChatOnly()) {
			Preference preference = findPreference("pref_key_for_chat_only notifications");
			preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					openNotificationSettings();
					return true;
				}
			});
		}

	}

	private void sendFeedback() {
		// Opens a chooser for a mailto send-to intent with a fixed recipient and subject.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@app.example", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "EXTRA_SUBJECT");
		startActivity(Intent.createChooser(emailIntent, getString(R.string.settings_send_feedback)));
	}

	private void openLicense() {
		startActivity(new Intent(getActivity(), LicenseActivity.class));
	}

	private void openPrivacy() {
		startActivity(new Intent(getActivity(), PrivacyActivity.class));
	}

	private void openNotificationSettings() {
		startActivity(new Intent(getActivity(), NotificationSettingsActivity.class));
	}

	private void openTerms() {
		// Opens the fixed terms page in whatever app handles the view intent, started as a new
		// task.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("http://legal.example/eula/tos.html"));
		i.setFlags(i.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	/**
	 * Acts only when isSuccess() is false. It writes event.enabled back into the user settings
	 * and, while attached, shows the network failure toast and sets a matching checkbox to that
	 * value.
	 */
	public void onEventMainThread(PreferenceUpdateEvent event) {
		if (!event.isSuccess()) {
			SessionManager.getInstance().getGcmState().savePreference(event.key, event.enabled);
			if (getActivity() != null && isAdded()) {
				Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
				Preference preference = findPreference(event.key);
				if (preference != null && preference instanceof CheckBoxPreference)
					((CheckBoxPreference) preference).setChecked(event.enabled);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		EventBus.getDefault().unregister(this);
	}
}
