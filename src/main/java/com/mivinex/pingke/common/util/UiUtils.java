/*
 * Converts dp to pixels using the display density, and decodes image files at a reduced sample
 * size.
 */
package com.mivinex.pingke.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Sizes and bitmap decoding.
 */
public class UiUtils {

    public static int dpToPx(Context context, int dp) {
        // The int dp is widened to float, so both methods round the same way.
        return floatDpToPx(context, dp);
    }

    public static int floatDpToPx(Context context, float dp) {
        // Adding 0.5 before truncation rounds to nearest: 3 dp at density 1.5 is 4.5, which
        // becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Decodes the file down-sampled by up to maxSample (a power of two), never below width x height.
     */
    public static Bitmap decodeBitmap(String path, int maxSample, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size into outWidth and outHeight; no pixels are decoded.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while both halved sides still meet the target: for 1000x800, 200x200
        // and maxSample 8, it tries 2 (500x400), then 4 (250x200), and rejects 8 (125 < 200), so
        // the result is 4.
        while (sample * 2 <= maxSample && options.outWidth / (sample * 2) >= width
                && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
