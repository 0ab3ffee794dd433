package com.mivinex.pingke.appwidget.fragment;

/**
 * The main tabs page; here only its download flag.
 */
public class MainTabsPage {

    /** Set while a theme download is under way. */
    public static boolean isDownloading;
}
