package com.mivinex.pingke.common.util;

import com.mivinex.pingke.model.vo.StyleDetail;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs style work on one background thread and asks the app's server to buy styles.
 */
public class StyleTaskManager {

    /** The app's server. */
    public static String serverUrl = "http://localhost:8090/";

    private static final StyleTaskManager INSTANCE = new StyleTaskManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static StyleTaskManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Asks the server to buy the style and returns its code: 1 marks the style owned; a code of 0
     * or less when the server can't be reached.
     */
    public int buyStyle(StyleDetail style) {
        try {
            URL url = new URL(serverUrl + "buy?id=" + URLEncoder.encode(style.serverId, "UTF-8")
                    + "&price=" + style.price + "&minCharisma=" + style.minCharisma);
            InputStream in = url.openStream();
            int code;
            try {
                code = Integer.parseInt(new Scanner(in, "UTF-8").next());
            } finally {
                in.close();
            }
            if (code == 1) {
                style.status = 1;
            }
            return code;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }
}
