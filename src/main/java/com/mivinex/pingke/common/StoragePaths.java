package com.mivinex.pingke.common;

import android.os.Environment;

/**
 * Where the app keeps its files, and the category names.
 */
public class StoragePaths {

    private static final String ROOT = Environment.getExternalStorageDirectory() + "/pingke/";

    /** Downloaded theme zips. */
    public static final String themeDir = ROOT + "theme/";

    /** Saved preview pictures. */
    public static final String previewDir = ROOT + "preview/";

    /** Category names; a style's optType indexes this. */
    public static final String[] optTypeNames = {"推荐", "搞笑", "动漫", "明星", "风景"};
}
