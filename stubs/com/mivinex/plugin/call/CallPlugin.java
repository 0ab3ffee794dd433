// Stand-in for the call-screen plug-in, which is not in this project: it only records the theme
// that the call screen is to use, in SharedPreferences "call_plugin", so it can be read back.
package com.mivinex.plugin.call;

import android.content.Context;

public class CallPlugin {

    private final Context context;

    private CallPlugin(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CallPlugin getInstance(Context context) {
        return new CallPlugin(context);
    }

    public void setStyle(String styleId, String themePath) {
        context.getSharedPreferences("call_plugin", Context.MODE_PRIVATE).edit()
                .putString("style_id", styleId).putString("theme_path", themePath).apply();
    }
}
