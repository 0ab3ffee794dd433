package com.mivinex.pingke.common.util;

import android.content.Context;

import com.mivinex.pingke.common.StoragePaths;
import com.mivinex.pingke.common.util.download.DownloadTaskManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * Downloads theme zips and converts sizes and times.
 */
public class FileDownloader {

    /**
     * The last path segment of url.
     */
    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static int dpToPx(Context context, int dp) {
        return UiUtils.dpToPx(context, dp);
    }

    /**
     * Whole days in ms.
     */
    public static long toDays(long ms) {
        return TimeUnit.MILLISECONDS.toDays(ms);
    }

    /**
     * Downloads url into StoragePaths.themeDir and checks its MD5. Returns the byte count; on a
     * failure or a wrong MD5 the file is deleted, the URL is dropped from DownloadTaskManager and
     * the result is 0 or less. On success the caller removes the URL.
     */
    public static long download(Context context, String url, String md5) {
        DownloadTaskManager.getInstance().add(url);
        File file = new File(StoragePaths.themeDir + getFileName(url));
        long count = 0;
        try {
            file.getParentFile().mkdirs();
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    count += n;
                }
            } finally {
                out.close();
                in.close();
            }
            if (Md5Utils.getFileMd5(file).equals(md5)) {
                return count;
            }
            count = 0;
        } catch (IOException e) {
            count = -1;
        }
        file.delete();
        DownloadTaskManager.getInstance().remove(url);
        return count;
    }
}
