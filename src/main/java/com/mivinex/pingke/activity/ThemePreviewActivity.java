package com.mivinex.pingke.activity;

import android.app.Activity;

/**
 * Shows a theme zip (extra theme_path) as the call screen would; its code is not in this project.
 */
public class ThemePreviewActivity extends Activity {
}
