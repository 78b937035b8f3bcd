/*
 * Builds, on first use, one shared map from achievement name to id out of the achievements_map
 * string array, and answers lookups from it. getHelper reads resources through
 * EngineGlobals.ApplicationInstance, so EngineApp.onCreate must have run before the first call.
 */
package com.norrivik.engine;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the engine's achievement names to Google's achievement ids, from the string array
 * achievements_map: each item is "<name> <id>".
 */
public class AwardsHelper {
    private static AwardsHelper helper;
    private final Map<String, String> achievementIds = new HashMap<String, String>();

    private AwardsHelper(Resources resources) {
        for (String item : resources.getStringArray(R.array.achievements_map)) {
            // The split is at the first space only, so "a b c" gives the name "a" and the id "b
            // c". When a name repeats, the id from its last item is kept.
            int place = item.indexOf(' ');
            achievementIds.put(item.substring(0, place), item.substring(place + 1));
        }
    }

    public static AwardsHelper getHelper() {
        if (helper == null) {
            helper = new AwardsHelper(EngineGlobals.ApplicationInstance.getResources());
        }
        return helper;
    }

    /**
     * Returns null for a name that the map lacks.
     */
    public String getAchievementId(String name) {
        return achievementIds.get(name);
    }
}
