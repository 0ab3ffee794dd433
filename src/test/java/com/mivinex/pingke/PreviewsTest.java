/*
 * Checks the preview strip and the thumbnails on the detail page against pictures served by the
 * base class's server. Each test inserts a style whose pictureUrl holds a JSON array of picture
 * URLs and opens the page. It then checks child views, files saved under StoragePaths.previewDir,
 * hit counts, the started preview intent, the image loader's pause switch, the one-time guide, and
 * bitmap recycling after destroy.
 */
package com.mivinex.pingke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mivinex.pingke.activity.ThemeDetailActivity;
import com.mivinex.pingke.appwidget.view.HorizontalListView;
import com.mivinex.pingke.common.StoragePaths;
import com.mivinex.pingke.common.image.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics, so the PNGs are really encoded and decoded and the drawables hold real bitmaps.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewsTest extends PageTestBase {

    /** Serves a picture under each name and returns their JSON array. */
    private String pictures(String... names) {
        StringBuilder json = new StringBuilder();
        for (String name : names) {
            // Each name gets its own 60 by 90 blue PNG, put in files before its URL is written.
            Bitmap bitmap = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            files.put(name, png.toByteArray());
            // The first entry opens the array with [" and later ones start with ,". So two names
            // give ["URL1","URL2"].
            json.append(json.length() == 0 ? "[\"" : ",\"").append(url(name)).append('"');
        }
        return json.append(']').toString();
    }

    private static ImageView preview(Activity page, int position) {
        HorizontalListView list = page.findViewById(R.id.previews);
        return list.getChildAt(position).findViewById(R.id.theme_image);
    }

    private static void touch(View view, int action, float x, long time) {
        // Down time is 0 and y is fixed at 20; only x and the event time change from call to call.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 20, 0));
    }

    @Test
    public void previewsAreDownloadedOnceThenReadFromTheSavedFile() throws Exception {
        style("pics", "pictureUrl", pictures("a1.png", "a2.png"));

        Activity page = open("pics", null).get();
        assertEquals(2, ((HorizontalListView) page.findViewById(R.id.previews)).getChildCount());
        assertNotNull(preview(page, 1).getDrawable());
        assertTrue(new File(StoragePaths.previewDir + "a1.png").exists());

        // The second page must show the picture while a2.png is still requested only once, so the
        // picture came from the saved file.
        page = open("pics", null).get();
        assertNotNull(preview(page, 1).getDrawable());
        assertEquals(1, (int) hits.get("a2.png"));
    }

    @Test
    public void malformedPictureUrlLeavesTheListEmpty() throws Exception {
        style("broken", "pictureUrl", "not json");
        Activity page = open("broken", null).get();
        // Bad JSON gives no preview children, yet the status label is still filled in.
        assertEquals(0, ((HorizontalListView) page.findViewById(R.id.previews)).getChildCount());
        assertEquals("免费", text(page, R.id.theme_status_txt));
    }

    @Test
    public void listScrollsByDragAndFlingAndATapOpensThePreview() throws Exception {
        byte[] zip = "theme".getBytes();
        files.put("tap.zip", zip);
        style("tap", "pictureUrl", pictures("b1.png", "b2.png", "b3.png", "b4.png"),
                "zipUrl", url("tap.zip"), "themeMd5Code", md5(zip));
        Activity page = open("tap", null).get();
        HorizontalListView list = page.findViewById(R.id.previews);

        long t = SystemClock.uptimeMillis();
        // This is a slow drag: down at x 200, moves to 170 and then 160, released after a second.
        // The list therefore moves by exactly the 40 pixels dragged.
        touch(list, MotionEvent.ACTION_DOWN, 200, t);
        touch(list, MotionEvent.ACTION_MOVE, 170, t + 300);
        touch(list, MotionEvent.ACTION_MOVE, 160, t + 600);
        touch(list, MotionEvent.ACTION_UP, 160, t + 1000);
        assertEquals(40, list.getScrollX());
        // This is a fast swipe of 100 pixels in 20 ms, which flings. After settling, the scroll is
        // clamped at the end, where the last child's right edge meets the list's right edge.
        touch(list, MotionEvent.ACTION_DOWN, 200, t + 2000);
        touch(list, MotionEvent.ACTION_MOVE, 150, t + 2010);
        touch(list, MotionEvent.ACTION_UP, 100, t + 2020);
        PageLauncher.settle();
        int last = list.getChildCount() - 1;
        assertEquals(list.getChildAt(last).getRight() - list.getWidth(), list.getScrollX());

        // A 50 ms tap at x 10, long after the fling, must start the preview with the zip's path in
        // themeDir.
        touch(list, MotionEvent.ACTION_DOWN, 10, t + 9000);
        touch(list, MotionEvent.ACTION_UP, 10, t + 9050);
        PageLauncher.settle();
        assertEquals(StoragePaths.themeDir + "tap.zip", started(page).getStringExtra("theme_path"));
        assertEquals(View.GONE, page.findViewById(R.id.back).getVisibility());
    }

    @Test
    public void hotStylesFillThumbnailsAndPausedLoadsWait() throws Exception {
        style("hot", "level", 5, "pictureUrl", pictures("c1.png"));
        Activity page = open("hot", null).get();
        // With one picture, only the first like thumbnail gets an image and the second stays
        // empty.
        assertNotNull(((ImageView) page.findViewById(R.id.like_1)).getDrawable());
        assertNull(((ImageView) page.findViewById(R.id.like_2)).getDrawable());

        ImageView view = page.findViewById(R.id.like_2);
        // While the loader is paused the request waits. Unpausing and settling then delivers it to
        // the same view.
        ImageLoader.getInstance().setPaused(true);
        ImageLoader.getInstance().displayImage(url("c1.png"), view, 1);
        PageLauncher.settle();
        assertNull(view.getDrawable());
        ImageLoader.getInstance().setPaused(false);
        PageLauncher.settle();
        assertNotNull(view.getDrawable());
    }

    @Test
    public void guideShowsOnceAndATapRemovesIt() throws Exception {
        style("guide", "pictureUrl", pictures("d1.png"));
        // The guide hand is looked up after window focus is sent, and clicking its parent removes
        // it.
        Activity page = open("guide", null).windowFocusChanged(true).get();
        View hand = page.findViewById(R.id.guide_hand);
        ((View) hand.getParent()).performClick();
        assertNull(page.findViewById(R.id.guide_hand));

        // A second page for the same style must not show the guide again.
        page = open("guide", null).windowFocusChanged(true).get();
        assertNull(page.findViewById(R.id.guide_hand));
    }

    @Test
    public void leavingRecyclesTheLoadedPreviews() throws Exception {
        style("leave", "pictureUrl", pictures("e1.png"));
        ActivityController<ThemeDetailActivity> controller = open("leave", null);
        // The bitmap is taken while the page is alive; after pause, stop and destroy, that same
        // bitmap must be recycled.
        Bitmap bitmap = ((BitmapDrawable) preview(controller.get(), 0).getDrawable()).getBitmap();
        controller.pause().stop().destroy();
        assertTrue(bitmap.isRecycled());
    }
}
