/*
 * Keeps a process-wide table of named on/off switches that registerDefaultFeatures fills and
 * isFeatureEnabled reads. Any lookup made before registration reports every name as off.
 */
package com.vmware.socialcast.ui.utils;

import java.util.HashMap;
import java.util.Map;

public class FeatureFlags {
    static Map<String, Boolean> features = new HashMap<String, Boolean>();

    public static void registerDefaultFeatures() {
        FeatureFlags.features.put("CHAT_MESSAGE_CACHE", true);
        FeatureFlags.features.put("POST_MESSAGE_CACHE", true);
        FeatureFlags.features.put("FEATURE_SET_PRESENCE_FROM_MOBILE", true);
        FeatureFlags.features.put("FEATURE_LOGIN_ANIMATION", true);
        FeatureFlags.features.put("FEATURE_OFFLINE_DASHBOARD", true);
    }

    public static boolean isFeatureEnabled(String feature) {
        if (FeatureFlags.features.containsKey(feature)) {
            // Returns the stored Boolean as is. A name absent from the map falls through to false
            // instead of failing on a null unboxing.
            return FeatureFlags.features.get(feature);
        } else {
            return false;
        }
    }

}
