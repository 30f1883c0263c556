package com.ixlerio.stream;

import android.os.Bundle;
import android.widget.TextView;

import com.ixlerio.MainActivity;
import com.ixlerio.stub.device.Device;
import com.ixlerio.stub.server.CommunityServer;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.stream.activities.DetailActivity;
import com.vmware.socialcast.ui.stream.activities.StreamActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Streams: reading, picking, detail, comments, likes, thanks, bookmarks, polls, attachments. */
@RunWith(RobolectricTestRunner.class)
public class StreamJobsTest {

    private Device device;

    @Before
    public void setUp() throws Exception {
        CommunityServer.shared();
        SessionManager.getInstance().getOauthConfig().restoreState(new Bundle());
        CacheManager.getInstance().clearAll();
        device = new Device();
        device.launchMain();
        device.tap("loginSignInButton");
        device.submit("email=ada@community.example", "password=secret");
    }

    /** A field of the server stand-in's store or of one of its records. */
    @SuppressWarnings("unchecked")
    static <T> T held(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    static Object message(int id) throws Exception {
        Map<Integer, Object> messages = held(CommunityServer.shared().store(), "messages");
        return messages.get(id);
    }

    private String text(String key) {
        return ((TextView) device.find(key)).getText().toString();
    }

    @Test
    public void pickedStreamOpensAboveHomeAndBackReturnsThere() {
        device.tap("carat");
        device.tap("Company");
        assertEquals(StreamActivity.class, device.current().getClass());
        assertEquals("Company", text("toolbar_title"));
        device.back();
        assertEquals(MainActivity.class, device.current().getClass());
        assertEquals("Home", text("toolbar_title"));
    }

    @Test
    public void thanksWithBadgeToTwoPeopleIsPostedAndShown() throws Exception {
        device.tap("postButton");
        device.tap("composerThanksButton");
        device.type("thanksRecipientSearchBox", "Bo");
        device.tap("Bob Builder");
        device.type("thanksRecipientSearchBox", "Cl");
        device.tap("Cleo Carter");
        device.tap("composerActionBarNextButton");
        device.tap("Helpful");
        device.tap("composerActionBarNextButton");
        assertEquals("Send a Helpful badge to Bob Builder,Cleo Carter", text("thanksComposerBannerTextView"));
        device.type("composerEditor", "Thanks for the help");
        device.tap("composerActionBarSendButton");
        assertEquals(MainActivity.class, device.current().getClass());
        device.find("Thanks for the help");
        assertEquals("Ada Lovelace sent thanks To Bob Builder, Cleo Carter", text("streamLabelView"));
        Map<Integer, Object> messages = held(CommunityServer.shared().store(), "messages");
        Object posted = null;
        for (Object m : messages.values()) if ("Thanks for the help".equals(held(m, "body"))) posted = m;
        assertEquals("thanks", held(posted, "type"));
    }

    @Test
    public void bookmarkInDetailTogglesItsTitleAndTheServerFlag() throws Exception {
        device.tap("1 comment");
        assertEquals(DetailActivity.class, device.current().getClass());
        assertEquals("Bookmark", device.optionsMenu().findItem(com.ixlerio.R.id.action_bookmark).getTitle().toString());
        device.menu("action_bookmark");
        assertEquals("Bookmarked", device.optionsMenu().findItem(com.ixlerio.R.id.action_bookmark).getTitle().toString());
        Map<Integer, Integer> flags = held(message(100), "flags");
        assertTrue(flags.containsKey(1));
        device.menu("action_bookmark");
        assertEquals("Bookmark", device.optionsMenu().findItem(com.ixlerio.R.id.action_bookmark).getTitle().toString());
        assertTrue(!flags.containsKey(1));
    }
}
