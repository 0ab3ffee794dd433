package com.mivinex.pingke.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept between launches.
 */
public class LaunchStatsStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("launch_stats", Context.MODE_PRIVATE);
    }

    public static void saveCurrentStyleId(Context context, String styleId) {
        prefs(context).edit().putString("current_style_id", styleId).apply();
    }

    public static String getCurrentStyleId(Context context) {
        return prefs(context).getString("current_style_id", null);
    }

    /**
     * True until setDetailGuideShown is called.
     */
    public static boolean shouldShowDetailGuide(Context context) {
        return !prefs(context).getBoolean("detail_guide_shown", false);
    }

    public static void setDetailGuideShown(Context context) {
        prefs(context).edit().putBoolean("detail_guide_shown", true).apply();
    }

    /**
     * The signed-in user's id, stored by sign-in; null when nobody has signed in.
     */
    public static String getUserId(Context context) {
        return prefs(context).getString("user_id", null);
    }
}
