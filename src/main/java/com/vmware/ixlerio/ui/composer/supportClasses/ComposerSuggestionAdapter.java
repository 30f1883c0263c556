/*
 * Supplies mention and tag suggestions to an autocomplete field. The filter treats the first
 * character of the constraint as a mode symbol and the rest as the query: "@" runs a
 * people-and-groups search through the session's oauth config, and any other symbol runs a tag
 * search. People results are flattened into one list in which String headings come before their
 * users or groups. getItemViewType and getView draw those headings as disabled header rows, while
 * in tag mode every item is drawn as a tag row. performFiltering runs on the Filter's worker
 * thread, and publishResults then swaps items and tagMode on the UI thread.
 */
package com.vmware.ixlerio.ui.composer.supportClasses;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.ixlerio.json.GroupParser;
import com.vmware.ixlerio.json.UserParser;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.GroupLike;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComposerSuggestionAdapter extends ArrayAdapter implements Filterable {

    /**
     * Holds a mix of String headings or tag names and parsed user and group objects. Each
     * element's class decides its row type and whether the row is enabled.
     */
    private List<Object> items;
    private List<User> peopleFollowing;
    private List<User> entireCompanyUsers;
    private List<User> groupMemberUsers;
    private List<Group2> yourGroups;
    private List<Group2> otherGroups;
    private ArrayList<String> sectionHeadings;
    private String scopeId;
    private Message searchScope;

    /**
     * Set only in publishResults: it is true when the last constraint published did not start with
     * "@".
     */
    private boolean tagMode;

    @Override
    public Object getItem(int position) {
        // Returns the label text with a trailing space rather than the object, so a user named
        // "Ann Lee" gives "Ann Lee ".
        return getItemLabel(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // In tag mode every row is enabled even though every item is a String. Otherwise a String
        // is a section heading and cannot be clicked.
        return tagMode || !items.get(position).getClass().equals(String.class);
    }

    /**
     * scopeId and searchScope together decide whether "@" searches are scoped; see
     * performFiltering.
     */
    public ComposerSuggestionAdapter(Context context, int textViewResourceId, String scopeId, Message searchScope) {
        super(context, textViewResourceId);
        initLists();
        this.scopeId = scopeId;
        this.searchScope = searchScope;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    public void setSearchScope(Message searchScope) {
        this.searchScope = searchScope;
    }

    /**
     * Both scope fields stay null here, so "@" searches through this adapter are always unscoped.
     */
    public ComposerSuggestionAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        initLists();
    }


    /**
     * The lists are created once. searchPeople clears and refills them on each search.
     */
    private void initLists() {
        items = new ArrayList<Object>();
        peopleFollowing = new ArrayList<User>();
        entireCompanyUsers = new ArrayList<User>();
        yourGroups = new ArrayList<Group2>();
        groupMemberUsers = new ArrayList<User>();
        otherGroups = new ArrayList<Group2>();
        sectionHeadings = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // In tag mode every row is type 2. Otherwise String items are headers (0) and all other
        // items are suggestion rows (1). Values must stay below getViewTypeCount.
        return tagMode ? 2 : item.getClass().equals(String.class) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Three view types: header (0), suggestion (1) and tag (2).
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        View view = null;
        if (tagMode) {
            view = getTagView(position, convertView, parent);
        } else {
            if (item.getClass().equals(String.class)) {
                view = getHeaderView(position, convertView, parent);
            } else {
                // Every non-String item is cast to GroupLike in getUserView, so user and group
                // results are both drawn as suggestion rows.
                view = getUserView(position, convertView, parent);
            }
        }
        return view;
    }


    static class HeaderHolder {
        public TextView label;
    }

    private View getHeaderView(int position, View convertView, ViewGroup parent) {
        String headerLabel = (String) items.get(position);
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_search_people_header, null);
            holder.label = (TextView) convertView.findViewById(R.id.searchPeopleHeaderLabel);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        holder.label.setText(headerLabel);
        return convertView;
    }


    static class SuggestionHolder {
        public TextView label;
    }

    private View getUserView(int position, View convertView, ViewGroup parent) {
        GroupLike groupLike = (GroupLike) items.get(position);
        SuggestionHolder holder;
        if (convertView == null) {
            holder = new SuggestionHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.renderer_composer_suggestion, null);
            holder.label = (TextView) convertView.findViewById(R.id.composerSuggestionUserNameLabel);
            convertView.setTag(holder);
        } else {
            holder = (SuggestionHolder) convertView.getTag();
        }

        holder.label.setText(groupLike.getName());

        // A hidden item gets a dot after its name, green when it is also read-only and grey
        // otherwise. Other rows clear their drawables, because a recycled view may still show a
        // dot.
        if (groupLike.isHidden()) {
            if (groupLike.isReadOnly()) {
                Drawable green = getContext().getResources().getDrawable(R.drawable.green_dot_shape);
                applyDot(holder, green);
            } else {
                Drawable gray = getContext().getResources().getDrawable(R.drawable.gray_dot_shape);
                applyDot(holder, gray);
            }
        } else {
            holder.label.setCompoundDrawables(null, null, null, null);
        }

        return convertView;
    }

    private void applyDot(SuggestionHolder holder, Drawable drawable) {
        // setCompoundDrawables draws using the drawable's current bounds, so they must be set here
        // (30 by 30 pixels) or the dot would not appear at its intended size.
        drawable.setBounds(0, 0, 30, 30);
        holder.label.setCompoundDrawablePadding(10);
        holder.label.setCompoundDrawables(null, null, drawable, null);
    }


    private View getTagView(int position, View convertView, ViewGroup parent) {
        String tagName = (String) items.get(position);
        SuggestionHolder holder;
        if (convertView == null) {
            holder = new SuggestionHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.renderer_composer_tag_suggestion, null);
            holder.label = (TextView) convertView.findViewById(R.id.composerSuggestionTagLabel);
            convertView.setTag(holder);
        } else {
            holder = (SuggestionHolder) convertView.getTag();
        }
        holder.label.setText(tagName);
        return convertView;
    }

    public String getItemLabel(int position) {
        Object item = items.get(position);
        // Uses an exact class comparison, so an object whose class is a subclass of User2 or
        // Group2 falls to the last branch and is shown through toString.
        if (item.getClass().equals(User2.class)) {
            return ((User2) item).getName() + " ";
        } else if (item.getClass().equals(Group2.class)) {
            return ((Group2) item).getGroupName() + " ";
        } else {
            return item + " ";
        }
    }

    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint returns empty results. A single character such as "@" sets
                // count to 0 while values still points at the current items. publishResults then
                // leaves items unchanged and invalidates the list.
                if (constraint != null) {
                    List<Object> found = items;
                    if (constraint.length() == 1) {
                        filterResults.count = 0;
                    } else {
                        // For example, "@ann" gives symbol "@" and search "ann", and "#java" runs
                        // a tag search for "java".
                        String symbol = constraint.toString().substring(0, 1);
                        String search = constraint.toString().substring(1);
                        if (symbol.equals("@")) {

                            // The search is scoped only when scopeId is set and searchScope has an
                            // id and is archived. Otherwise both scope arguments are sent as null.
                            if (scopeId != null && searchScope != null && searchScope.getId() != null && searchScope.isArchived()) {
                                found = searchPeople(search, scopeId, searchScope.getId());
                            } else {
                                found = searchPeople(search, null, null);
                            }

                        } else {
                            found = searchTags(search);
                        }

                        filterResults.count = found.size();
                    }

                    filterResults.values = found;
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Items and tagMode change only for constraints longer than one character that
                // have values. The first character decides the mode.
                if (constraint != null && constraint.length() > 1 && results != null && results.values != null) {
                    tagMode = !constraint.toString().substring(0, 1).equals("@");
                    items = (List<Object>) results.values;
                }
                // An empty result, such as no matches or a failed request that produced an empty
                // list, invalidates the list even though items has already been replaced.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Expects a JSON object whose "results" array holds sections, each with a "heading" and
     * "entries". Entries are sorted into the member lists and then written out as sections in a
     * fixed order. A JSON or REST error stops parsing, but whatever was parsed before it is still
     * returned. The local items list is separate from the field until publishResults assigns it.
     */
    private List<Object> searchPeople(String searchParam, String scopeId, String searchScopeId) {
        List<Object> items = new ArrayList<Object>();
        sectionHeadings.clear();
        peopleFollowing.clear();
        entireCompanyUsers.clear();
        groupMemberUsers.clear();
        yourGroups.clear();
        otherGroups.clear();

        String results = null;
        JSONObject jsonObject = null;
        JSONArray resultsArray = null;

        try {
            results = SessionManager.getInstance().getOauthConfig().searchPeople(searchParam, scopeId, searchScopeId);
            jsonObject = new JSONObject(results);
            resultsArray = jsonObject.getJSONArray("results");

            for (int i = 0; i < resultsArray.length(); i++) {
                JSONObject object = resultsArray.getJSONObject(i);
                String sectionHeader = object.getString("heading");
                JSONArray entries = object.getJSONArray("entries");

                for (int j = 0; j < entries.length(); j++) {
                    JSONObject item = entries.getJSONObject(j);
                    // Any entry whose type is not "User" is parsed as a group.
                    if (item.optString("type").equals("User")) {
                        String itemString = entries.getString(j);
                        User user = UserParser.parseUser(itemString);

                        // Only these two exact heading texts choose a bucket. Users under any
                        // other heading go to entireCompanyUsers.
                        if ("People you follow".equals(sectionHeader)) {
                            peopleFollowing.add(user);
                        } else if ("Group Members".equals(sectionHeader)) {
                            groupMemberUsers.add(user);
                        } else {
                            entireCompanyUsers.add(user);
                        }
                    } else {
                        String itemString = entries.getString(j);
                        Group2 group = (Group2) GroupParser.parseGroup(itemString);
                        // A group counts as one of yours when the cached group list contains it.
                        if (CacheManager.getInstance().getGroups().contains(group)) {
                            yourGroups.add(group);
                        } else {
                            otherGroups.add(group);
                        }
                    }
                }
            }
        } catch (JSONException e) {
        } catch (RestException e) {
        }


        // Sections are always written as Group Members, People you follow, Entire company, your
        // groups and then all groups, whatever order the server sends. An empty section gets no
        // heading.
        if (groupMemberUsers.size() > 0) {
            String groupMemberHeading = "Group Members";
            sectionHeadings.add(groupMemberHeading);
            items.add(groupMemberHeading);
            items.addAll(groupMemberUsers);
        }

        if (peopleFollowing.size() > 0) {
            String peopleFollowingHeading = "People you follow";
            sectionHeadings.add(peopleFollowingHeading);
            items.add(peopleFollowingHeading);
            items.addAll(peopleFollowing);
        }

        if (entireCompanyUsers.size() > 0) {
            String entireCompanyHeading = "Entire company";
            sectionHeadings.add(entireCompanyHeading);
            items.add(entireCompanyHeading);
            items.addAll(entireCompanyUsers);
        }

        if (yourGroups.size() > 0) {
            String yourGroupsHeading = getContext().getString(R.string.composer_your_groups);
            sectionHeadings.add(yourGroupsHeading);
            items.add(yourGroupsHeading);
            items.addAll(yourGroups);
        }

        if (otherGroups.size() > 0) {
            String otherGroupsHeading = getContext().getString(R.string.composer_all_groups);
            sectionHeadings.add(otherGroupsHeading);
            items.add(otherGroupsHeading);
            items.addAll(otherGroups);
        }

        return items;
    }

    /**
     * Collects the "name" of every entry typed "Tag" across all result sections and ignores the
     * headings. On an error, the tags collected so far are returned.
     */
    private List<Object> searchTags(String tag) {
        String response = null;
        JSONObject jsonObject = null;
        JSONArray resultsArray = null;

        List<Object> tags = new ArrayList<Object>();

        try {
            response = SessionManager.getInstance().getOauthConfig().searchTags(tag);

            jsonObject = new JSONObject(response);
            resultsArray = jsonObject.getJSONArray("results");
            for (int i = 0; i < resultsArray.length(); i++) {
                JSONObject object = resultsArray.getJSONObject(i);
                JSONArray entries = object.getJSONArray("entries");
                for (int j = 0; j < entries.length(); j++) {
                    JSONObject item = entries.getJSONObject(j);
                    if (item.optString("type").equals("Tag")) {
                        String tagName = entries.getJSONObject(j).getString("name");
                        tags.add(tagName);
                    }
                }
            }

        } catch (JSONException e) {
        } catch (RestException e) {
        }
        return tags;
    }

}
