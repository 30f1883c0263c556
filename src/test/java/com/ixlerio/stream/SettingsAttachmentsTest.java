/*
 * Drives the app on a simulated Robolectric device through the settings screens and two outside
 * attachment sources, checking what ends up on screen, in intents sent to other apps, or on the
 * shared community server. Each test gets a new device from setUp and then signs in, so no screen
 * state carries from one test to the next. Taps and lookups go by visible label or view id.
 * lastForeign reads the newest intent the app handed outside itself.
 */
package com.ixlerio.stream;

import android.content.Intent;

import com.ixlerio.stub.server.CommunityServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Settings (push types, chat-only notifications, about pages) and the AirWatch and OneDrive attachment screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAttachmentsTest extends DeviceTest {

    @Before
    public void setUp() throws Exception {
        newDevice();
    }

    /**
     * Returns the newest entry of the device's outgoing-intent list. With an empty list, size() -
     * 1 is -1 and get throws, so call it only after a step that leaves the app.
     */
    private Intent lastForeign() {
        return device.foreignIntents().get(device.foreignIntents().size() - 1);
    }

    @Test
    public void pushTypeReachesServerAndAboutPagesOpen() throws Exception {
        signIn("ada");
        device.tap("dashboard_more");
        device.tap("settings");
        // Switching Mentions off must reach the server's device record for user id 1 as the string
        // false. The loop keeps the last matching record, and mentions stays null, so the assert
        // fails, if none matched.
        device.tap("Mentions");
        String mentions = null;
        for (Map<String, String> d : CommunityServer.shared().store().devices.values())
            if ("1".equals(d.get("user"))) mentions = d.get("client_device[push_mentions]");
        assertEquals("false", mentions);
        device.scroll("list");
        // Scrolling the list brings the about section into view, and the community domain must be
        // found there before its links are tapped.
        device.find("community.example");
        device.tap("Open source licences");
        assertEquals("LicenseActivity", device.current().getClass().getSimpleName());
        device.back();
        device.tap("Privacy policy");
        assertEquals("PrivacyActivity", device.current().getClass().getSimpleName());
        device.back();
        device.tap("Terms of service");
        // Terms of service leaves the app, so the check reads the URL from the last outgoing
        // intent instead of a screen.
        assertEquals("http://legal.example/eula/tos.html", lastForeign().getDataString());
        device.tap("Send feedback");
        // Feedback goes out wrapped: the outer intent carries the mail intent in EXTRA_INTENT. The
        // scheme-specific part of its data URI is the address without the scheme.
        Intent mail = lastForeign().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@app.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void chatOnlyNotificationSettingsReachServer() throws Exception {
        signIn("gina");
        device.tap("dashboard_more");
        device.tap("settings");
        device.tap("Notification settings");
        assertEquals("Mentions of gina", text("is_videocall_notification_on")); // the second choice is labelled
        device.tap("Mute group");
        // Reads the stored preference back from the server's userinfo JSON, so a switch that only
        // changed on screen fails. The raw response is the failure message.
        String me = CommunityServer.shared().act("gina@community.example", "GET", "/api/userinfo");
        assertTrue(me, new org.json.JSONObject(me).getJSONObject("user").getJSONObject("preferences")
                .getBoolean("push_notifications_enabled_for_group_chat") == false);
    }

    @Test
    public void airWatchPickViewAndDownloadOneDriveAbsent() throws Exception {
        signIn("hal");
        device.tap("postButton");
        device.tap("composerOneDriveAttachmentButton");
        // With no cloud-drive app installed, that button leaves the composer in front.
        assertEquals("ComposerActivity", device.current().getClass().getSimpleName());
        device.tap("composerSCLAttachmentButton");
        // Answers the picker screen with form data file=1, which selects the file whose title the
        // next line checks.
        device.submit("file=1");
        assertEquals("Handbook.txt", text("fileAttachmentTitleTextView"));
        device.type("composerEditor", "Read this");
        device.tap("composerActionBarSendButton");
        device.back(); // closes the dashboard drawer
        device.tap("Handbook.txt");
        assertEquals("Handbook.txt", text("textViewScl"));
        // The download first asks for storage permission. Granting it sends the request to the
        // download manager and returns to the main screen, and the destination is then read from
        // the last request.
        device.download();
        device.permissions(true);
        assertEquals("MainActivity", device.current().getClass().getSimpleName());
        String saved = StreamJobsTest.lastDownload(device);
        assertTrue(saved, saved.endsWith("/Download/Handbook.txt"));
    }

    @Test
    public void oneDriveFileIsAttachedAndSent() throws Exception {
        // Installed before sign-in and the composer, so pickOneDrive has an app to answer the
        // composer's request with Budget.txt.
        device.installOneDrive();
        signIn("hal");
        device.tap("postButton");
        device.tap("composerOneDriveAttachmentButton");
        device.pickOneDrive("Budget.txt");
        device.type("composerEditor", "Our budget");
        device.tap("composerActionBarSendButton");
        device.back(); // closes the dashboard drawer
        assertEquals("Budget.txt", text("attachmentLabel"));
    }
}
