package com.ixlerio.start;

import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;

import com.ixlerio.MainActivity;
import com.vmware.ixlerio.account.IxlerioAccountPickerActivity;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Picking a saved account and reporting an e-mail referral (these need the device's and server's reporting of them). */
@RunWith(RobolectricTestRunner.class)
public class AccountsAndReferralTest extends Fresh {

    @Test
    public void accountAddedFromSettingsThenPickedWhenTheOtherEnds() throws Exception {
        device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "scsocialcastandroid://authorize?community_domain=127.0.0.1&code=" + Fresh.code("bob@community.example"))));
        // The refresh stamp is moved back a minute so a later refresh is not skipped as too soon.
        Fresh.minuteLater();
        device.addAccount();
        device.tap("loginSignInButton");
        device.submit("email=ada@community.example", "password=secret");
        // Two accounts of this type exist: Bob's from the authorize link and Ada's from the
        // settings flow.
        assertEquals(2, AccountManager.get(device.app()).getAccountsByType("com.vmware.socialcast.account").length);
        // Ada's refresh token is no longer good: her session ends at the next call, Bob's account stays.
        api().saveState().putString("refresh_token", "revoked");
        server.expireAccessTokens();
        // Backdated again so the pull to refresh does try a refresh; otherwise it would be skipped
        // as too soon and the session would not end here.
        Fresh.minuteLater();
        device.swipe("stream_refresh_layout", "down");
        device.tap("Log in");
        assertEquals(IxlerioAccountPickerActivity.class, device.current().getClass());
        device.chooseAccount("127.0.0.1");
        assertEquals(MainActivity.class, device.current().getClass());
        assertEquals("https://127.0.0.1", SessionManager.getInstance().getCommunity().toString());
        assertEquals("Bob Builder", CacheManager.getInstance().getCurrentUser().getName());
    }

    @Test
    public void emailReferralIsReportedWithTheLinkAsOpened() throws Exception {
        device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "scsocialcastandroid://authorize?community_domain=community.example&code=" + Fresh.code("ada@community.example"))));
        // Message 100 is opened and the permission prompt answered before the referral link is
        // opened.
        device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/messages/100")));
        device.permissions(true);
        device.back();
        device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/messages/101?ref=email&eid=e-42")));
        // The last recorded event is read, so the referral must be the final event the server got.
        Map<String, String> event = server.events.get(server.events.size() - 1);
        assertEquals("android_deep_link_intent", event.get("type"));
        assertEquals("https://community.example/messages/101?ref=email&eid=e-42", event.get("data[deep_link_url]"));
        // The medium comes from the ref parameter and the e-mail id from eid, while the URL is
        // kept whole as opened.
        assertEquals("email", event.get("data[medium]"));
        assertEquals("e-42", event.get("data[email_uuid]"));
        // The fingerprint is the device's ANDROID_ID secure setting.
        assertEquals(android.provider.Settings.Secure.getString(device.app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID),
                event.get("data[device_fingerprint]"));
        // "1" is Ada's user id on the seeded server.
        assertEquals("1", event.get("user"));
    }
}
