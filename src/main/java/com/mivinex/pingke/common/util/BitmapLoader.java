package com.mivinex.pingke.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads and saves pictures.
 */
public class BitmapLoader {

    /**
     * The picture at url, or null on any failure.
     */
    public static Bitmap download(String url) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Saves the bitmap as PNG under dir, making the folder; a null bitmap saves nothing.
     */
    public static void save(Bitmap bitmap, String dir, String fileName) {
        if (bitmap == null) {
            return;
        }
        new File(dir).mkdirs();
        try {
            OutputStream out = new FileOutputStream(dir + fileName);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
