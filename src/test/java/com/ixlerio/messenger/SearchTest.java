/*
 * Drives the search screens as a signed-in user would, and checks both what a query finds and what
 * it leaves out. Before each test, Ada signs in. Each test then opens a search from a menu, types
 * through the search helper and asserts on names and texts on the screen. Messages posted through
 * the server just before searching give the hashtag and group searches something to find.
 */
package com.ixlerio.messenger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Search (S1-S5): people, groups, messages, messages of a group, a hashtag, people suggestions. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends Fresh {

    @Before
    public void signInAsAda() throws Exception {
        signIn("ada");
    }

    /** Types a query as a user does; the search runs a second after the last key. */
    private void search(String query) {
        // The text goes into the view whose id is search_view, the same field for people, group
        // and message search.
        device.type("search_view", query);
        // 1100 ms is a little over the one-second delay after the last key, so the results are in
        // place before the test looks; a shorter wait would check a screen not yet updated.
        device.waitFor(1100);
    }

    @Test
    public void searchPeopleGroupsAndMessages() {
        device.menu("action_search");
        search("bob");
        device.find("Bob Builder");
        assertFalse(has("Cleo Carter"));
        search("eng");
        // Group results sit one page to the left of the people results, so "eng" is looked for
        // only after the swipe.
        device.swipe("searchPager", "left");
        device.find("Engineering");
        assertFalse(has("Design"));
        search("welcome");
        device.swipe("searchPager", "left");
        device.find("Welcome to the community!");
    }

    @Test
    public void queriesUnderThreeLettersSearchNothing() {
        device.menu("action_search");
        // Two letters search nothing, so Bob stays off the screen; the same query with a third
        // letter does find him.
        search("bo");
        assertFalse(has("Bob Builder"));
        search("bob");
        device.find("Bob Builder");
    }

    @Test
    public void searchAHashtagAndMessagesOfOneGroup() throws Exception {
        server.act("cleo@community.example", "POST", "/api/messages", "message[body]=Tagged #striped");
        device.swipe("stream_refresh_layout", "down");
        device.tapLink("Tagged #striped", "#striped");
        device.find("Tagged #striped");
        assertFalse(has("Design review on Friday #design"));
        device.back();

        // Only Bob's message carries group_id 10, so a search inside Engineering must show it and
        // not Cleo's.
        server.act("bob@community.example", "POST", "/api/messages", "message[body]=Zebra crossing", "message[group_id]=10");
        server.act("cleo@community.example", "POST", "/api/messages", "message[body]=Zebra stripes");
        // The up arrow is tapped only when the Engineering row is not already on screen after
        // going back.
        if (!has("Engineering")) device.tap("Navigate up");
        device.tap("Engineering");
        device.menu("action_group_search");
        search("zebra");
        device.find("Zebra crossing");
        assertFalse(has("Zebra stripes"));
    }

    @Test
    public void peopleSuggestionsWhileStartingAChat() {
        device.tap("add_membership", 3);
        device.type("conversationCreationUserInputView", "cle");
        // 400 ms lets the suggestions for "cle" arrive; the company-wide entry is listed with the
        // matching person.
        device.waitFor(400);
        device.find("Entire company");
        device.find("Cleo Carter");
        assertFalse(has("Bob Builder"));
    }
}
