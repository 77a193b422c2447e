package com.unity3d.mediation;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for ironSource's LevelPlay (ad network, not served here): keeps the metadata set. */
public class LevelPlay {
    private static final Map<String, String> metaData = new HashMap<>();

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static String getMetaData(String key) {
        return metaData.get(key);
    }
}
