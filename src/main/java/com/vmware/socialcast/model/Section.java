/*
 * Builds a named section from JSON. It reads the section name and the memberships array, turns
 * each entry into a Membership, counts the memberships and the pinned ones, then sorts the list by
 * Membership's natural order.
 */
package com.vmware.socialcast.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the sorted set of Memberships of a named section.
 */
public class Section {

	public static String SECTIONS_KEY = "sections";
	public static String SECTION_KEY = "section";
	public static String MEMBERSHIPS_KEY = "memberships";

	public String sectionName;
	public int highlightedCount;
	public int membershipCount;
	public List<Membership> memberships = new ArrayList<Membership>();

	public String getSectionName() {
		return sectionName;
	}

	/**
	 * Returns null when the section key or the memberships array is missing or unreadable. Entries
	 * for which Membership.fromJson returns null are skipped and not counted.
	 */
	public static Section fromJson(JSONObject jsonObject) {
	    Section section = null;
	    
		try {
			section = new Section();
			section.sectionName = jsonObject.getString(SECTION_KEY);
			JSONArray membershipsJSON = jsonObject.getJSONArray(MEMBERSHIPS_KEY);
			Membership membership;
			int size = membershipsJSON.length();
			for (int i = 0; i < size; i++) {
				membership = Membership.fromJson(membershipsJSON.optJSONObject(i), section.sectionName);
				if (membership != null) {
					section.memberships.add(membership);
					// membershipCount ends equal to the list size. For example, five entries with
					// one null and two pinned give 4 and 2.
					section.membershipCount++;
					if (membership.pinned) {
						section.highlightedCount++;
					}
				}
			}
			Collections.sort(section.memberships);
		} catch (JSONException e) {
			Log.e("MembershipsAPI", "Exception in parsing a Section.", e);
			section = null;
		}
		return section;
	}
}
