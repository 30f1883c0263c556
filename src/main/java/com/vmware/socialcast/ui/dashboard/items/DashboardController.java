/*
 * Builds the flat list of dashboard rows from the stored section memberships and tracks which row
 * is selected. Callers store sections with setMemberships, then call populateItems with a filter,
 * the adapter and the list to fill. populateItems picks one of three builders by filter type; each
 * builder clears the list, appends header, section and membership rows, and asks the adapter to
 * refresh. setSelectionPosition records a selection and notifies every registered listener. The
 * class also exposes a shared filter builder and a social chat flag kept in default shared
 * preferences.
 */
package com.vmware.socialcast.ui.dashboard.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ixlerio.MainActivity;
import com.ixlerio.R;
import com.vmware.socialcast.model.Membership;
import com.vmware.socialcast.model.Section;
import com.vmware.socialcast.ui.dashboard.renderers.DashboardAdapter;
import com.vmware.socialcast.ui.utils.UserStatus;
import com.vmware.socialcast.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DashboardController {

	private Context context;
	private List<Section> memberships;
	private DashboardFilter.Builder filterBuilder;
	/**
	 * Backs the listener set. A concurrent map lets notifyListeners iterate while listeners are
	 * added or removed without a ConcurrentModificationException. The arguments are initial
	 * capacity 1, load factor 0.9 and concurrency level 16.
	 */
	private final ConcurrentHashMap<SelectionListener, Boolean> listenerFlags = new ConcurrentHashMap<SelectionListener, Boolean>(1, 0.9f, 16);
	private final Set<SelectionListener> listeners = Collections.newSetFromMap(listenerFlags);
	/**
	 * Passed to adapter.selectItem at the start of every populateItems call.
	 */
	private long selectionPosition = -2;

	/**
	 * Only one key exists, so every notification ends in onSelectionChanged.
	 */
	enum SelectionKey {
		DASHBOARD_ITEM_SELECTION_POSITION
	}
	
	public interface SelectionListener {
		public void onSelectionChanged();
	}
	
	public DashboardController(Context context) {
		this.context = context;
		memberships = new ArrayList<Section>();
		// The shared builder starts as type 0 with the per-section limit taken from resources.
		filterBuilder = new DashboardFilter.Builder(0, context);
	}

	/**
	 * Removing and then re-adding leaves exactly one entry, so registering a listener twice never
	 * doubles its notifications.
	 */
	public void addListener(SelectionListener listener) {
		if(listeners.contains(listener))
			listeners.remove(listener);
		listeners.add(listener);
	}

	public void removeListener(SelectionListener listener) {
		// a null listener clears all listeners
		if(listener == null) {
			listeners.clear();
		}
		else if(listeners.contains(listener))
			listeners.remove(listener);
	}

	private void notifyListeners(SelectionKey notifyKey) {
		for (SelectionListener listener: listeners)
		{
			if(notifyKey.equals(SelectionKey.DASHBOARD_ITEM_SELECTION_POSITION)) {
				listener.onSelectionChanged();
			}
		}
	}
	
	/**
	 * Writes only when the value differs from the stored one, and an absent key reads as true.
	 * commit writes synchronously. With a null context the call does nothing.
	 */
	public void setSocialChatActive(boolean isActive) {
		if(context == null) {
			return;
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if(isActive != preferences.getBoolean("isSocialChatActive", true)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isSocialChatActive", isActive);
			editor.commit();
			Logger.log("V4Dashboard", "Social chat flag changed.");
		}
	}
	
	/**
	 * With a null context this returns false, even though a missing stored value reads as true.
	 */
	public boolean getSocialChatActive() {
		if(context == null) {
			return false;
		}
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isSocialChatActive", true);
	}
	
	public void setMemberships(List<Section> memberships) {
		// Keeps the caller's list reference. A null list is allowed, and each populate method then
		// treats it like an empty one.
		this.memberships = memberships;
	}

	public List<Section> getMemberships() {
		return memberships;
	}

	public void openMainActivity(Activity ownerActivity) {
		Intent intent = new Intent(ownerActivity, MainActivity.class);
		// Asks MainActivity to show the social chat left navigation.
		intent.putExtra("ShowSocialChatLeftNavigation", true);
		ownerActivity.startActivity(intent);
	}

	// Filter types: 0 all sections, 1 a single section, 2 search results.
	// Result codes: 3 when memberships were added, 2 when none were.
	public int populateItems(DashboardFilter filter, DashboardAdapter adapter, List<DashboardItem> items) {
		// Stays -1 when the filter type is none of the three handled cases.
		int populateResult = -1;
		
		// For external contributors the shared builder is switched to the single private section,
		// but the switch below still follows the passed filter.
		if(UserStatus.isExternalContributor()) {
			filterBuilder.setType(1);
			filterBuilder.setQuery("private");
		}
		
		adapter.selectItem(selectionPosition, "");
		switch(filter.getType()) {
		case 0:
			populateResult = populateSections(filter, adapter, items);
			break;
		case 1:
			populateResult = populateSingleSection(filter, adapter, items);
			break;
		case 2:
			populateResult = populateSearchResults(filter, adapter, items);
			break;
		}
		
		return populateResult;
	}

	private int populateSingleSection(DashboardFilter filter, DashboardAdapter adapter, List<DashboardItem> items) {
		return populateSection(filter.getQuery(), filter, adapter, items);
	}

	/**
	 * Builds the one-section view. It adds the optional Home and Notifications rows, then all
	 * three section headers, then the chosen section's memberships inserted right after that
	 * section's header. Example: headers shown, unrestricted community, a normal user and
	 * sectionType "private" put Home and Notifications at 0 and 1, public at 2, private at 3 and
	 * one-to-one at 4, with insert index 4. Memberships then land between the private and
	 * one-to-one headers.
	 */
	private int populateSection(String sectionType, DashboardFilter filter, DashboardAdapter adapter, List<DashboardItem> items) {
		int populateResult = 2;
		boolean hasChats = false;
		items.clear();
		int index = 0;
		// Home is left out for restricted communities, but Notifications is always added when
		// headers are shown.
		if(filter.getShowHeader()) {
			if(!UserStatus.isCurrentCommunityRestricted()) {
				HomeItem homeItem = new HomeItem();
				items.add(homeItem);
				index++;
			}
			NotificationsItem notificationsItem = new NotificationsItem();
			items.add(notificationsItem); index++;
		}
		// With no sections only the header rows remain.
		if(memberships == null || memberships.size() == 0) {
			populateResult = 2;
			if(adapter!= null) {
				adapter.notifyDataSetChanged();
			}
			return populateResult;
		}
		// index must equal the list size here so that the returned insert point is correct.
		index = addSectionHeaders(sectionType, items, index);
		Section section = findSection(sectionType);
		// When no section name matches, the headers stay but no membership rows follow.
		if(section == null) {
			populateResult = 2;
			if(adapter!= null) {
				adapter.notifyDataSetChanged();
			}
			return populateResult;	
		}

		for(Membership membership: section.memberships) {
			// In active-only mode only pinned memberships are listed.
			if(filter.getActiveOnly() && !membership.pinned) {
				continue;
			}
			else {
				items.add(index, new MembershipItem(membership)); index++;
				Logger.log("V4Dashboard", membership.toString());
				if(!hasChats) {
					hasChats = true;
				}
			}
		}

		adapter.notifyDataSetChanged();

		populateResult = (hasChats) ? 3 : 2;
		return populateResult;
	}
	
	/**
	 * Builds the all-sections view. Each section gets a header row, but only for the names public,
	 * private and one_to_one, followed by its memberships. When a footer is shown, the memberships
	 * are capped per section. Example: with maxPerSection 5, the footer on and eight public
	 * memberships, the view shows the header plus five rows and then moves to the next section.
	 */
	private int populateSections(DashboardFilter filter, DashboardAdapter adapter, List<DashboardItem> items) {
		int populateResult = 2;
		boolean hasChats = false;
		items.clear();
		if(filter.getShowHeader()) {
			if(!UserStatus.isCurrentCommunityRestricted()) {
				HomeItem homeItem = new HomeItem();
				items.add(homeItem);
			}
			NotificationsItem notificationsItem = new NotificationsItem();
			items.add(notificationsItem);
		}
		if(memberships == null || memberships.size() == 0) {
			populateResult = 2;
			if(adapter!= null) {
				adapter.notifyDataSetChanged();
			}
			return populateResult;
		}
		int i = 0;
		for(Section section: memberships) {
			if("public".equals(section.getSectionName())) {
				SectionItem sectionItem = new SectionItem(R.string.public_section, "public", true);
				// Passing true means the header is expanded only when more than maxPerSection of
				// the section's memberships are unread.
				sectionItem.setExpanded(exceedsSectionLimit("public", true));
				items.add(sectionItem);
			}
			else if("private".equals(section.getSectionName())) {
				SectionItem sectionItem = new SectionItem(R.string.private_section, "private", true);
				sectionItem.setExpanded(exceedsSectionLimit("private", true));
				items.add(sectionItem);
			}
			else if("one_to_one".equals(section.getSectionName())) {
				SectionItem sectionItem = new SectionItem(R.string.one_to_one_section, "one_to_one", true);
				sectionItem.setExpanded(exceedsSectionLimit("one_to_one", true));
				items.add(sectionItem);
			}
			
			// The cap applies per section, so the counter restarts for each section.
			i = 0;
			for(Membership membership: section.memberships) {
				if(filter.getActiveOnly() && !membership.pinned) {
					continue;
				}
				items.add(new MembershipItem(membership));
				Logger.log("V4Dashboard", membership.toString());
				// Only added rows count toward the cap; skipped unpinned memberships do not.
				if(isLimitReached(filter, ++i)) {
					hasChats = true;
					break;
				}
				else if(!hasChats) {
					hasChats = true;
				}
			}
		}

		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		
		populateResult = (hasChats) ? 3 : 2;
		return populateResult;
	}

	/**
	 * True only when the count exactly equals the limit, and never when the footer is off, so
	 * callers must check after each added row.
	 */
	private boolean isLimitReached(DashboardFilter filter, int count) {
		return filter.getShowFooter() && count == filter.getMaxPerSection();
	}

	// Adds the section headers and returns the position right after the selected section's header.
	private int addSectionHeaders(String sectionType, List<DashboardItem> items, int index) {
		boolean isPublic = false;
		boolean isPrivate = false;
		boolean isOneToOne = false;
		int insertIndex = 0;

		// Any other sectionType, including null, is handled as one_to_one.
		if("public".equals(sectionType)) {
			isPublic = true;
		}
		else if("private".equals(sectionType)) {
			isPrivate = true;
		}
		else {
			isOneToOne = true;
		}

		if(isPublic) {
			// The selected section's header gets showHeader false and no expanded state. The other
			// headers get their expanded state from unread counts.
			items.add(new SectionItem(R.string.public_section, "public", false)); index++;
			insertIndex = index;
		}
		else {
			// External contributors get no public or one-to-one header unless that section is the
			// selected one. The private header is always added.
			if(!UserStatus.isExternalContributor()) {
				SectionItem sectionItem = new SectionItem(R.string.public_section, "public", true);
				sectionItem.setExpanded(exceedsSectionLimit("public", false));
				items.add(sectionItem); index++;
			}
		}
			
		if(isPrivate) {
			items.add(new SectionItem(R.string.private_section, "private", false)); index++;
			insertIndex = index;
		}
		else {
			SectionItem sectionItem = new SectionItem(R.string.private_section, "private", true);
			sectionItem.setExpanded(exceedsSectionLimit("private", false));
			items.add(sectionItem); index++;
		}
			
		if(isOneToOne) {
			items.add(new SectionItem(R.string.one_to_one_section, "one_to_one", false)); index++;
			insertIndex = index;
		}
		else {
			if(!UserStatus.isExternalContributor()) {
				SectionItem sectionItem = new SectionItem(R.string.one_to_one_section, "one_to_one", true);
				sectionItem.setExpanded(exceedsSectionLimit("one_to_one", false));
				items.add(sectionItem); index++;
			}
		}
		return insertIndex;
	}
	
	/**
	 * Counts the named section's memberships that have unread messages. With isSingleSection true
	 * it returns true once the count passes the max_memberships_per_section resource; with a limit
	 * of 5, that is at the sixth unread membership. With false it returns true at the first unread
	 * membership. Otherwise it returns false.
	 */
	private boolean exceedsSectionLimit(String sectionName, boolean isSingleSection) {
		boolean exceedsLimit = false;
		
		int maxPerSection = context.getResources().getInteger(R.integer.max_memberships_per_section);
		int count = 0;
		
		for(Section section: this.memberships) {
			if(section.getSectionName().equals(sectionName)) {
				for(Membership membership : section.memberships) {
					if(membership.unreadState.unreadCount > 0) {
						count++;
						if(isSingleSection) {
							if(count > maxPerSection) {
								return true;
							}
						}
						else if(count > 0) {
							return true;
						}
					}
					
				}
			}
		}
		
		return exceedsLimit;
	}

	/**
	 * Returns the first section whose name equals sectionType, or null when none match.
	 */
	private Section findSection(String sectionType) {
		for(Section section: memberships) {
			if(section.sectionName.equals(sectionType)) {
				return section;
			}
		}
		return null;
	}

	/**
	 * Builds search results. Each known section gets a text-only header, followed by its
	 * memberships. When filter text is non-empty, only memberships whose name contains it,
	 * ignoring case, are kept. No Home or Notifications rows and no per-section cap apply.
	 */
	private int populateSearchResults(DashboardFilter filter, DashboardAdapter adapter, List<DashboardItem> items) {
		int populateResult = 2;
		items.clear();
		if(memberships == null || memberships.size() == 0) {
			populateResult = 2;
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
			return populateResult;
		}
		boolean hasChats = false;
		for(Section section: memberships) {
			if("public".equals(section.getSectionName())) {
				items.add(new SectionHeaderItem(R.string.public_section, "public"));
			}
			else if("private".equals(section.getSectionName())) {
				items.add(new SectionHeaderItem(R.string.private_section, "private"));
			}
			else if("one_to_one".equals(section.getSectionName())) {
				items.add(new SectionHeaderItem(R.string.one_to_one_section, "one_to_one"));
			}
			for(Membership membership: section.memberships) {
				String name = membership.name;
				if(filter.getActiveOnly() && !membership.pinned) {
					continue;
				}
				if(TextUtils.isEmpty(filter.getFilterText())) {
					items.add(new MembershipItem(membership));					
				}
				else {
					if(name.toLowerCase().contains(filter.getFilterText().toLowerCase())) {
						items.add(new MembershipItem(membership));
					}
					else {
						continue;
					}
				}
				Logger.log("V4Dashboard", membership.toString());
				if(!hasChats) {
					hasChats = true;
				}
			}
		}
		// When nothing matched, the headers are removed too, leaving an empty list.
		if(!hasChats) {
			items.clear();
		}
		
		if(adapter != null) {
			// The adapter receives the filter before it refreshes.
			adapter.setFilter(filter);
			adapter.notifyDataSetChanged();
		}
		populateResult = (hasChats) ? 3 : 2;
		return populateResult;
	}

	/**
	 * Listeners are notified on every call, even when the position is unchanged.
	 */
	public void setSelectionPosition(long position) {
		this.selectionPosition = position;
		notifyListeners(SelectionKey.DASHBOARD_ITEM_SELECTION_POSITION);
	}
	
	public long getSelectionPosition() {
		return this.selectionPosition;
	}
	
	/**
	 * Returns the live builder, so changes made by callers and by populateItems are shared.
	 */
	public DashboardFilter.Builder getFilterBuilder() {
		return filterBuilder;
	}
}
