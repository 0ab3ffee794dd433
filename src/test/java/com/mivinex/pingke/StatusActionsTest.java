/*
 * Drives the status button on the detail page for owned, timed, broken, already downloaded, free
 * and paid styles. Zip bodies come from the base class's server and are checked against
 * themeMd5Code, while buy requests go to a StyleServer started on a free port. Tests check the
 * label text, the started preview intent, the toast, the current style id, and the theme path
 * saved in the call_plugin preferences.
 */
package com.mivinex.pingke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mivinex.pingke.appwidget.fragment.MainTabsPage;
import com.mivinex.pingke.common.StoragePaths;
import com.mivinex.pingke.common.util.LaunchStatsStore;
import com.mivinex.pingke.common.util.StyleTaskManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StyleServer;

public class StatusActionsTest extends PageTestBase {

    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void ownedStyleDownloadsAppliesAndShowsInUse() throws Exception {
        byte[] zip = "permanent theme".getBytes();
        files.put("perm.zip", zip);
        // Status 1 with a reachable zip whose MD5 and size both match, so the page must download
        // it, apply it and show it in use.
        style("perm", "status", 1, "zipUrl", url("perm.zip"), "themeMd5Code", md5(zip), "themeZipSize", zip.length);

        Activity page = open("perm", null).get();
        assertEquals("使用中", text(page, R.id.theme_status_txt));
        assertFalse(MainTabsPage.isDownloading);
        assertEquals("已选用Pingke来电秀", text(page, R.id.title));
        assertTrue(ShadowToast.showedToast("主题已启用"));
        assertEquals("perm", LaunchStatsStore.getCurrentStyleId(page));
        // CallPlugin.setStyle writes the theme path under this key in the call_plugin preferences.
        assertEquals(StoragePaths.themeDir + "perm.zip", RuntimeEnvironment.getApplication()
                .getSharedPreferences("call_plugin", 0).getString("theme_path", null));

        byte[] timedZip = "timed theme".getBytes();
        files.put("timed.zip", timedZip);
        // The style expires in 2.5 days (216,000,000 ms) and the label shows 3 days, so a part day
        // counts as a whole one.
        style("timed", "status", 1, "expiredTime", System.currentTimeMillis() + DAY * 5 / 2,
                "zipUrl", url("timed.zip"), "themeMd5Code", md5(timedZip));
        assertEquals("使用中 剩3天", text(open("timed", 1).get(), R.id.theme_status_txt));
    }

    @Test
    public void wrongMd5OrUnreachableZipStaysDownloadingWithNoFile() throws Exception {
        files.put("bad.zip", "theme".getBytes());
        // "0123" can never match a 32-digit digest, and gone.zip is not in files, so it answers
        // 404.
        style("bad", "status", 1, "zipUrl", url("bad.zip"), "themeMd5Code", "0123");
        style("gone", "status", 1, "zipUrl", url("gone.zip"), "themeMd5Code", "0123");

        assertEquals("下载中", text(open("bad", null).get(), R.id.theme_status_txt));
        // A single hit shows the failed download is not retried while the page settles, and no
        // file is left behind.
        assertEquals(1, (int) hits.get("bad.zip"));
        assertFalse(new File(StoragePaths.themeDir + "bad.zip").exists());
        assertEquals("下载中", text(open("gone", null).get(), R.id.theme_status_txt));
        assertFalse(new File(StoragePaths.themeDir + "gone.zip").exists());
    }

    @Test
    public void downloadedStyleNotInUseOffersUseAndOpensPreview() throws Exception {
        byte[] zip = "downloaded theme".getBytes();
        // The zip is already in themeDir with a matching MD5, so the page offers use without
        // downloading.
        File file = new File(StoragePaths.themeDir + "done.zip");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), zip);
        style("done", "status", 1, "zipUrl", url("done.zip"), "themeMd5Code", md5(zip));

        Activity page = open("done", null).get();
        assertEquals("使用", text(page, R.id.theme_status_txt));
        page.findViewById(R.id.theme_status).performClick();
        assertEquals(file.getPath(), started(page).getStringExtra("theme_path"));
    }

    @Test
    public void buyOpensPreviewWhenPaidAndRefreshesWhenNot() throws Exception {
        // Port 0 picks a free port, and serverUrl is pointed at it so buy requests reach this
        // server.
        StyleServer server = new StyleServer(0);
        StyleTaskManager.serverUrl = "http://localhost:" + server.port() + "/";
        // A style with no type or price set. Its click must open an empty preview with no dialog
        // left showing. StyleServer returns 1 only when price and minCharisma are both "0".
        style("gift", "zipUrl", url("gift.zip"));
        // Price 100 gets the unpaid answer 40001 until setPaid(true) is called.
        style("paid", "type", 2, "price", 100, "zipUrl", url("paid.zip"));

        Activity page = open("gift", null).get();
        page.findViewById(R.id.theme_status).performClick();
        PageLauncher.settle();
        Intent preview = started(page);
        assertTrue(preview.getBooleanExtra("empty_perview", false));
        assertEquals(StoragePaths.themeDir + "gift.zip", preview.getStringExtra("theme_path"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        page = open("paid", null).get();
        page.findViewById(R.id.theme_status).performClick();
        PageLauncher.settle();
        // Unpaid, so no activity starts and the label shows the price.
        assertNull(started(page));
        assertEquals(View.GONE, page.findViewById(R.id.back).getVisibility());
        assertEquals("100金币", text(page, R.id.theme_status_txt));

        server.setPaid(true);
        page.findViewById(R.id.theme_status).performClick();
        PageLauncher.settle();
        assertTrue(started(page).getBooleanExtra("empty_perview", false));

        // With the server stopped the buy request fails, and again no activity starts.
        server.stop();
        page = open("paid", null).get();
        page.findViewById(R.id.theme_status).performClick();
        PageLauncher.settle();
        assertNull(started(page));
        assertEquals(View.GONE, page.findViewById(R.id.back).getVisibility());
    }
}
