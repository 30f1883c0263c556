package com.vmware.ixlerio.json;

import android.text.TextUtils;
import android.util.Log;

import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.model.Section;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class encapsulate memberships parsing staff
 * 
 */
public class MembershipParser {
    
    /**
     * Empty or null JSON returns null and touches no cache. Otherwise the raw JSON is cached under
     * userId when one is given, and each entry of the Section.SECTIONS_KEY array becomes a
     * Section. Entries for which fromJson returns null are skipped. Malformed JSON is logged and
     * yields null.
     */
    public static List<Section> parseMemberships(String json, String userId) {
        List<Section> memberships = null;
        String tag = MembershipParser.class.getSimpleName();
        
        if (!TextUtils.isEmpty(json)) {
            
            if (!TextUtils.isEmpty(userId)) {
                // Caching runs before parsing, so JSON that later fails to parse has still been
                // cached.
                CacheManager.getInstance().cacheStreamJson(json, userId);
            }
            
            memberships = new ArrayList<Section>();            
            try {
                JSONArray jsonArray = new JSONObject(json).getJSONArray(Section.SECTIONS_KEY);
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    // optJSONObject yields null for an element that is not an object, and that
                    // null goes to fromJson unchanged.
                    Section membership = Section.fromJson(jsonArray.optJSONObject(i));
                    if (membership != null) {
                        memberships.add(membership);
                    }
                }
            } catch (JSONException e) {
                memberships = null;
                Log.e(tag, "Invalid JSON received from memberships API.", e);
            }            
        }
        return memberships;
    }

}
