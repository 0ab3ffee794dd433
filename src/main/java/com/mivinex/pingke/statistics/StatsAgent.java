package com.mivinex.pingke.statistics;

import android.content.Context;

import com.mivinex.pingke.common.log.AppLogger;

import java.util.Map;

/**
 * The analytics service is not in this project, so events are only written to the log.
 */
public class StatsAgent {

    public static void onEvent(Context context, String eventId, String label, Map<String, String> params) {
        AppLogger.d("StatsAgent", eventId + " " + label + " " + params);
    }
}
