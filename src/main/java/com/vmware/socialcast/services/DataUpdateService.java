/*
 * Runs dashboard, stream and search requests for the current session on a background worker and
 * publishes each result on the default EventBus. A static factory builds the intent for each
 * action, and onHandleIntent dispatches on the action string. Each handler calls SessionManager or
 * its OAuth configuration, parses the JSON response and posts a page, section or search event.
 * Events pair the data with a status number: 1 for data, and 2 or -1 for empty or failed results
 * depending on the handler. Intents are handled one at a time in arrival order.
 */
package com.vmware.socialcast.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.vmware.ixlerio.json.MembershipParser;
import com.vmware.ixlerio.json.MessageParser;
import com.vmware.ixlerio.json.ProfileParser;
import com.vmware.ixlerio.json.UserParser;
import com.vmware.socialcast.model.FeedItem;
import com.vmware.socialcast.model.MessageStream;
import com.vmware.socialcast.model.Reaction;
import com.vmware.socialcast.model.Section;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.ui.dashboard.items.MembershipBatch;
import com.vmware.socialcast.ui.dashboard.items.MembershipPage;
import com.vmware.socialcast.ui.search.SearchResultEvent;
import com.vmware.socialcast.ui.stream.MessagePage;
import com.vmware.socialcast.ui.user.UserSection;
import com.vmware.socialcast.ui.utils.FeatureFlags;
import com.vmware.socialcast.util.Logger;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUpdateService extends IntentService {

    private static final String ACTION_FETCH_ALL_SECTIONS = "com.vmware.socialcast.services.action.FETCH_ALL_SECTIONS";
    private static final String ACTION_UPDATE_ALL_SECTIONS = "com.vmware.socialcast.services.action.UPDATE_ALL_SECTIONS";
    private static final String ACTION_FETCH_ALL_STREAMS = "com.vmware.socialcast.services.action.FETCH_ALL_STREAMS";
    private static final String ACTION_SEARCH_USER = "com.vmware.socialcast.services.action.SEARCH_USER";
    private static final String ACTION_SEARCH_MESSAGE = "com.vmware.socialcast.services.action.SEARCH_MESSAGE";
    private static final String ACTION_SEARCH_TOPIC = "com.vmware.socialcast.services.action.SEARCH_TOPIC";

    private static final String EXTRA_PARAM_SEARCH_STRING = "queryString";
    private static final String EXTRA_PARAM_GROUP_ID = "groupId";
    private static final String EXTRA_PARAM_PAGE_NUMBER = "PageNumber";

    public DataUpdateService() {
        super("DataUpdateService");
        // Redelivery means a fetch or search interrupted by process death runs again and posts its
        // event later.
        setIntentRedelivery(true);
    }

    public static Intent createFetchAllSectionsIntent(Context ctn) {
        Intent intent = new Intent(ctn, DataUpdateService.class);
        intent.setAction(ACTION_FETCH_ALL_SECTIONS);
        return intent;
    }

    public static Intent createUpdateAllSectionsIntent(Context ctn) {
        Intent intent = new Intent(ctn, DataUpdateService.class);
        intent.setAction(ACTION_UPDATE_ALL_SECTIONS);
        return intent;
    }

    public static Intent createFetchAllStreamsIntent(Context ctn) {
        Intent intent = new Intent(ctn, DataUpdateService.class);
        intent.setAction(ACTION_FETCH_ALL_STREAMS);
        return intent;
    }

    public static Intent createSearchUserIntent(Context ctn, String query) {
        Intent intent = new Intent(ctn, DataUpdateService.class);
        intent.setAction(ACTION_SEARCH_USER);
        intent.putExtra(EXTRA_PARAM_SEARCH_STRING, query);
        return intent;
    }

    /**
     * groupId is optional here; a null id is stored as is and handed to the message search call
     * unchanged.
     */
    public static Intent createSearchMessageIntent(Context ctn, String query, int pageNumber, String groupId) {
        Intent intent = new Intent(ctn, DataUpdateService.class);
        intent.setAction(ACTION_SEARCH_MESSAGE);
        intent.putExtra(EXTRA_PARAM_SEARCH_STRING, query);
        intent.putExtra(EXTRA_PARAM_PAGE_NUMBER, pageNumber);
        intent.putExtra(EXTRA_PARAM_GROUP_ID, groupId);
        return intent;
    }

    public static Intent createSearchTopicIntent(Context ctn, String query, int pageNumber) {
        Intent intent = new Intent(ctn, DataUpdateService.class);
        intent.setAction(ACTION_SEARCH_TOPIC);
        intent.putExtra(EXTRA_PARAM_SEARCH_STRING, query);
        intent.putExtra(EXTRA_PARAM_PAGE_NUMBER, pageNumber);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each action maps to one handler; an unknown action falls through and posts nothing.
        final String action = intent.getAction();
        if (ACTION_FETCH_ALL_SECTIONS.equals(action)) {
            fetchAllSections();
        } else if(ACTION_UPDATE_ALL_SECTIONS.equals(action)){
            updateAllSections();
        } else if (ACTION_FETCH_ALL_STREAMS.equals(action)) {
            fetchAllStreams();
        } else if(ACTION_SEARCH_USER.equals(action)) {
            searchUsers(intent);
        } else if(ACTION_SEARCH_MESSAGE.equals(action)){
            searchMessages(intent);
        } else if(ACTION_SEARCH_TOPIC.equals(action)){
            searchTopics(intent);
        }
    }

    private void fetchAllSections() {
        // Nothing is posted when signed out or while the session is busy, so listeners get no
        // reply in those states.
        if (!SessionManager.getInstance().isLoggedIn() ||
                SessionManager.getInstance().isBusy()) {
            return;
        }
        // Requests only Group and Conversation memberships, as a raw string for the parser.
        String memberships = SessionManager.getInstance().getMemberships(new String[]{"Group", "Conversation"});
        List<Section> sections ;
        // With the offline-dashboard flag on, the parser also receives the "dashboardSectionJSON"
        // key; with it off, it gets null. The flag is read on every call, so toggling it affects
        // the next fetch.
        if(FeatureFlags.isFeatureEnabled("FEATURE_OFFLINE_DASHBOARD")) {
            sections = MembershipParser.parseMemberships(memberships, "dashboardSectionJSON");
        } else {
            sections = MembershipParser.parseMemberships(memberships, null);
        }

        // Status 1 carries the sections; a null or empty list becomes status 2 with no data, so an
        // account with no memberships looks the same as a parse that yielded nothing.
        if ((sections != null) && (sections.size() != 0)) {
            EventBus.getDefault().post(new MembershipPage(sections, 1));
        } else {
            EventBus.getDefault().post(new MembershipPage(null, 2));
        }
    }

    /**
     * Same request, guard and flag handling as fetchAllSections; only the event type differs,
     * MembershipBatch instead of MembershipPage, so subscribers to either type receive only their
     * own.
     */
    private void updateAllSections() {
        if (!SessionManager.getInstance().isLoggedIn() ||
                SessionManager.getInstance().isBusy()) {
            return;
        }
        String memberships = SessionManager.getInstance().getMemberships(new String[]{"Group", "Conversation"});
        List<Section> sections ;
        if(FeatureFlags.isFeatureEnabled("FEATURE_OFFLINE_DASHBOARD")) {
            sections = MembershipParser.parseMemberships(memberships, "dashboardSectionJSON");
        } else {
            sections = MembershipParser.parseMemberships(memberships, null);
        }

        if ((sections != null) && (sections.size() != 0)) {
            EventBus.getDefault().post(new MembershipBatch(sections, 1));
        } else {
            EventBus.getDefault().post(new MembershipBatch(null, 2));
        }
    }

    private void fetchAllStreams() {
        String streamTag = "streams";
        // Created before the try so the failure path can post whatever was collected so far.
        List<Reaction> userStreams = new ArrayList<Reaction>();
        try {
            String profileStreams = SessionManager.getInstance().getOauthConfig().getStreams();
            JSONObject jsonObject = new JSONObject(profileStreams);
            JSONArray jsonArray = jsonObject.getJSONArray(streamTag);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each array entry is read back as a string and parsed on its own, and only
                // streams passing isWantedStream are kept: of entries Home, Company, a custom
                // stream and a non-custom one with another name, the last is dropped.
                MessageStream stream = ProfileParser.parseProfile(jsonArray.getString(i));
                if (isWantedStream(stream)) {
                    userStreams.add(stream);
                }
            }
            // The raw response is logged only after the event, and only on success.
            EventBus.getDefault().post(new MessagePage(userStreams, 1));
            Logger.log("DataUpdateService", profileStreams);
        } catch (RestException | JSONException e) {
            e.printStackTrace();
            // Status -1 still carries the list, which may already hold streams parsed before the
            // failing entry, for example two kept streams when the third entry throws.
            EventBus.getDefault().post(new MessagePage(userStreams, -1));
            Logger.log("DataUpdateService", "Error in fetching user streams");
        }
    }

    private boolean isWantedStream(Reaction r) {
        // Keeps any custom stream plus the streams named exactly Company or Home; calling equals
        // on the literal tolerates a null name.
        return r.isCustomStream() || "Company".equals(r.getName()) || "Home".equals(r.getName());
    }

    private void searchUsers(Intent intent){
        String query = intent.getStringExtra(EXTRA_PARAM_SEARCH_STRING);
        List<User> userList = new ArrayList<User>();
        String userString;
        try {
            userString = SessionManager.getInstance().getOauthConfig().searchUsers(query);
            JSONObject jsonObject = new JSONObject(userString);
            JSONArray jsonArray = jsonObject.getJSONArray("users");
            for(int i = 0; i < jsonArray.length(); i++){
                userList.add(UserParser.parseUser(jsonArray.getString(i)));
            }
            Logger.log("UsersSearched", userString);
        } catch (RestException | IOException | JSONException e) {
            e.printStackTrace();
        }
        // An empty result and a failed request both give status -1 with a null list, with the
        // query echoed back in either case.
        if (userList.size() > 0){
            EventBus.getDefault().post(new UserSection(query, userList, 1));
        } else{
            EventBus.getDefault().post(new UserSection(query, null, -1));
        }
    }

    private void searchMessages(Intent intent){
        String query = intent.getStringExtra(EXTRA_PARAM_SEARCH_STRING);
        String groupId = intent.getStringExtra(EXTRA_PARAM_GROUP_ID);
        // The page defaults to 1 when the extra is absent.
        int pageNumber = intent.getIntExtra(EXTRA_PARAM_PAGE_NUMBER, 1);
        List<FeedItem> items = new ArrayList<FeedItem>();
        String messageString;
        int nextPage = 0;
        try {
            messageString = SessionManager.getInstance().getOauthConfig().searchMessages(query, groupId, pageNumber);
            JSONObject jsonObject = new JSONObject(messageString);
            JSONArray jsonArray= jsonObject.getJSONArray("messages");
            // optInt yields 0 when the response has no messages_next_page, and nextPage also stays
            // 0 if the request fails first, so listeners see 0 in both cases.
            nextPage = jsonObject.optInt("messages_next_page");
            for(int i = 0; i < jsonArray.length(); i++){
                items.add(MessageParser.parseSimpleMessage(jsonArray.getString(i)));
            }
            Logger.log("MessageSearched", messageString);
        } catch (RestException | IOException | JSONException e) {
            e.printStackTrace();
        }

        // Same rule as user search: any parsed item gives status 1; none gives status -1 with a
        // null list but the nextPage already read.
        if (items.size() > 0){
            EventBus.getDefault().post(new SearchResultEvent(query, items, nextPage,
                    1));
        } else{
            EventBus.getDefault().post(new SearchResultEvent(query, null, nextPage,
                    -1));
        }
    }

    /**
     * Mirrors searchMessages without a group filter, calling the topic search and reading the same
     * messages and messages_next_page fields.
     */
    private void searchTopics(Intent intent){
        String query = intent.getStringExtra(EXTRA_PARAM_SEARCH_STRING);
        int pageNumber = intent.getIntExtra(EXTRA_PARAM_PAGE_NUMBER, 1);
        List<FeedItem> items = new ArrayList<FeedItem>();
        String messageString;
        int nextPage = 0;
        try {
            messageString = SessionManager.getInstance().getOauthConfig().searchTopics(query, pageNumber);
            JSONObject jsonObject = new JSONObject(messageString);
            JSONArray jsonArray= jsonObject.getJSONArray("messages");
            nextPage = jsonObject.optInt("messages_next_page");
            for(int i = 0; i < jsonArray.length(); i++){
                items.add(MessageParser.parseSimpleMessage(jsonArray.getString(i)));
            }
            Logger.log("TopicSearched", messageString);
        } catch (RestException | IOException | JSONException e) {
            e.printStackTrace();
        }

        if (items.size() > 0){
            EventBus.getDefault().post(new SearchResultEvent(query, items, nextPage,
                    1));
        } else{
            EventBus.getDefault().post(new SearchResultEvent(query, null, nextPage,
                    -1));
        }
    }
}
