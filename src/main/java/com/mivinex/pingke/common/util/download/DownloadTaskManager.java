package com.mivinex.pingke.common.util.download;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the URLs being downloaded and runs work on the main thread.
 */
public class DownloadTaskManager {

    private static final DownloadTaskManager INSTANCE = new DownloadTaskManager();

    private final Set<String> urls = new HashSet<String>();

    public static DownloadTaskManager getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Records a URL whose download has started; FileDownloader calls this.
     */
    public synchronized void add(String url) {
        urls.add(url);
    }

    public synchronized void remove(String url) {
        urls.remove(url);
    }
}
