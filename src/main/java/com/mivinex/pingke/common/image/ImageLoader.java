/*
 * Loads pictures into image views on a shared two-thread pool. displayImage queues a task that may
 * try the download several times. Before each try, the task blocks while the pause flag is set,
 * and it posts any bitmap to the main thread. setPaused and waitWhilePaused share the flag under
 * this instance's lock, and notifyAll lets blocked workers re-check it.
 */
package com.mivinex.pingke.common.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.mivinex.pingke.common.util.BitmapLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures into image views off the main thread.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * At most two downloads run at once; later requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private boolean paused;

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * While paused, loads wait.
     */
    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
        // Wakes workers blocked in waitWhilePaused so they re-read the flag.
        notifyAll();
    }

    /**
     * Downloads url, tried up to tries times, and sets it into view on the main thread.
     */
    public void displayImage(final String url, final ImageView view, final int tries) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Stops at the first bitmap; tries of 0 or less makes no attempt, and the view
                    // is left unchanged.
                    for (int i = 0; i < tries && bitmap == null; i++) {
                        waitWhilePaused();
                        bitmap = BitmapLoader.download(url);
                    }
                } catch (InterruptedException e) {
                    // An interrupted wait drops the request without touching the view.
                    return;
                }
                if (bitmap != null) {
                    final Bitmap loaded = bitmap;
                    // setImageBitmap must run on the main thread, so the result is handed to its
                    // looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(loaded);
                        }
                    });
                }
            }
        });
    }

    private synchronized void waitWhilePaused() throws InterruptedException {
        while (paused) {
            // The loop re-checks after each wake-up, so a spurious wake or a new pause keeps the
            // worker waiting.
            wait();
        }
    }
}
