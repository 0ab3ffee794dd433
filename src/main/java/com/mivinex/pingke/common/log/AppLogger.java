/*
 * Sends debug lines to the Android log; log is a plain alias that forwards to d.
 */
package com.mivinex.pingke.common.log;

import android.util.Log;

/**
 * Writes debug lines to android.util.Log.
 */
public class AppLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }
}
