/*
 * Gives page tests style rows in the app database, a local HTTP server that serves whatever bytes
 * a test puts in files and counts each request in hits, and a launcher that opens
 * ThemeDetailActivity for a style id. The server starts before each test and stops after it, so
 * url() only works inside a test.
 */
package com.mivinex.pingke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.mivinex.pingke.activity.ThemeDetailActivity;
import com.mivinex.pingke.db.DbHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Style rows, a local HTTP server for zips and pictures, and the page as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTestBase {

    /**
     * Keyed by the request path without its leading slash. The maps are concurrent because the
     * server thread reads and counts while the test thread writes.
     */
    protected final Map<String, byte[]> files = new ConcurrentHashMap<>();
    protected final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port; url() reads the real one back.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            // Counted before the lookup, so requests that get a 404 still show up in hits.
            hits.merge(name, 1, Integer::sum);
            byte[] body = files.get(name);
            // A length of -1 sends no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected String url(String name) {
        return "http://localhost:" + server.getAddress().getPort() + "/" + name;
    }

    /** Inserts a style with its id as title, then the given column, value pairs. */
    protected static void style(String serverId, Object... columnValues) {
        ContentValues values = new ContentValues();
        values.put("serverId", serverId);
        values.put("title", serverId);
        // Arguments come as column then value pairs and are stored as strings. An odd count
        // throws, and status 1 is saved as "1".
        for (int i = 0; i < columnValues.length; i += 2) {
            values.put((String) columnValues[i], String.valueOf(columnValues[i + 1]));
        }
        new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insertOrThrow("style", null, values);
    }

    protected static ActivityController<ThemeDetailActivity> open(String serverId, Integer buyType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeDetailActivity.class)
                .putExtra("styleDetailId", serverId);
        if (buyType != null) {
            intent.putExtra("buyType", buyType);
        }
        // The controller is returned so tests can still send window focus or drive pause, stop and
        // destroy.
        ActivityController<ThemeDetailActivity> controller = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup();
        PageLauncher.settle();
        return controller;
    }

    protected static String md5(byte[] data) throws Exception {
        // Signum 1 keeps the number positive, and %032x puts back leading zeros, so the result is
        // always 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    protected static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    protected static Intent started(Activity page) {
        // Null when nothing was started. Each call takes the next intent off the queue.
        return shadowOf(page).getNextStartedActivity();
    }
}
