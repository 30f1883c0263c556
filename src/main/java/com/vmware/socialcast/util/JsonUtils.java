package com.vmware.socialcast.util;

import com.vmware.ixlerio.json.GroupParser;
import com.vmware.ixlerio.json.UserParser;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.GroupLike;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Small readers for the server's JSON, where a key may be missing, JSON null or the text "null".
 */
public class JsonUtils {

    /**
     * True when the key is present and holds neither JSON null nor the text "null".
     */
    public static boolean hasValue(JSONObject json, String key) {
        try {
            return json.has(key) && !json.isNull(key) && !"null".equals(json.getString(key));
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The value as text, or null when hasValue does not hold.
     */
    public static String getStringOrNull(JSONObject json, String key) {
        return hasValue(json, key) ? json.optString(key) : null;
    }

    /**
     * The value as text, or "" when hasValue does not hold.
     */
    public static String getString(JSONObject json, String key) {
        return hasValue(json, key) ? json.optString(key) : "";
    }

    /**
     * Recipients: entries of type "User" become users, every other entry a Group2 whose body is
     * the entry's username. An entry without a type is skipped. A null array gives null.
     */
    public static List<GroupLike> parseGroupLikes(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<GroupLike> result = new ArrayList<GroupLike>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry == null || !entry.has("type")) {
                continue;
            }
            if ("User".equals(entry.optString("type"))) {
                result.add(UserParser.parseUser(array.optString(i)));
            } else {
                Group2 group = (Group2) GroupParser.parseGroup(array.optString(i));
                if (group != null) {
                    group.setBody(entry.optString("username"));
                    result.add(group);
                }
            }
        }
        return result;
    }
}
