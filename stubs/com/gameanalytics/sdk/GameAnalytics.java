package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the GameAnalytics SDK, which no registry serves: it keeps the key and secret it
 * was started with, and logs under the tag "GameAnalytics" each design event received after that.
 */
public class GameAnalytics {
    private static boolean autoDetectAppVersion;
    private static String gameKey;
    private static String secretKey;

    public static void configureAutoDetectAppVersion(boolean flag) {
        autoDetectAppVersion = flag;
    }

    public static void initializeWithGameKey(Activity activity, String key, String secret) {
        gameKey = key;
        secretKey = secret;
        String build = "";
        if (autoDetectAppVersion) {
            try {
                build = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            } catch (Exception e) {
                build = "unknown";
            }
        }
        Log.i("GameAnalytics", "started for game " + gameKey + ", build " + build);
    }

    public static void addDesignEventWithEventId(String eventId) {
        if (gameKey != null && secretKey != null) {
            Log.i("GameAnalytics", "design event " + eventId);
        }
    }
}
