/*
 * Runs the app under Robolectric as a command-line tool driven by system properties. It loads
 * optional SQL into the app's database, then opens ThemeDetailActivity once per -Dstyle id,
 * closing the previous page first. After each page settles, it prints the page's visible texts,
 * its toasts and the activities it started, and may save a screenshot. -Dtap taps only the last
 * page. settle and tap are package-level, so other tests can reuse them.
 */
package com.mivinex.pingke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.pingke.activity.ThemeDetailActivity;
import com.mivinex.pingke.db.DbHelper;

import java.io.FileOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: Robolectric hosts the app. Runs -Dsql against the app's database, opens the detail
 * page for each id in -Dstyle (-DbuyType optional), taps -Dtap ids on the last page, and prints
 * each page's texts, toasts and started activities; -Dshot saves screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String sql = System.getProperty("sql");
        if (sql != null) {
            SQLiteDatabase db = new DbHelper(app).getWritableDatabase();
            // The file is split on semicolons; blank pieces, such as the one after the last
            // statement, are skipped.
            for (String statement : new String(Files.readAllBytes(new File(sql).toPath()), "UTF-8").split(";")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        }
        // With no -Dstyle the array is [""], so one page opens with an empty id.
        String[] styles = System.getProperty("style", "").split(",");
        ActivityController<ThemeDetailActivity> controller = null;
        for (int i = 0; i < styles.length; i++) {
            if (controller != null) {
                // Tears down the previous page so only one detail page is alive at a time.
                controller.pause().stop().destroy();
            }
            Intent intent = new Intent(app, ThemeDetailActivity.class).putExtra("styleDetailId", styles[i].trim());
            if (System.getProperty("buyType") != null) {
                intent.putExtra("buyType", Integer.parseInt(System.getProperty("buyType")));
            }
            // setup runs create, start, resume and visible; window focus is then given as on a
            // device.
            controller = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().windowFocusChanged(true);
            settle();
            Activity page = controller.get();
            if (i == styles.length - 1 && System.getProperty("tap") != null) {
                for (String name : System.getProperty("tap").split(",")) {
                    tap(page, name.trim());
                }
            }
            System.out.println("== page " + (i + 1) + ": " + styles[i]);
            printTexts(page.getWindow().getDecorView());
            // Toasts are recorded app-wide, so the list is cleared after printing to keep each
            // page's output to its own toasts.
            for (Toast toast : shadowOf(app).getShownToasts()) {
                System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
            }
            shadowOf(app).getShownToasts().clear();
            Intent started;
            // Drains the queue of started intents, printing each target class and its extras.
            while ((started = shadowOf(page).getNextStartedActivity()) != null) {
                System.out.println("started: " + started.getComponent().getShortClassName() + " " + started.getExtras());
            }
            if (System.getProperty("shot") != null) {
                shoot(page, new File(System.getProperty("shot"), "page" + (i + 1) + ".png"));
            }
        }
    }

    /** Lets background work finish while the main looper runs. */
    static void settle() throws InterruptedException {
        // 40 rounds of 50 ms real sleep give background threads about 2 s, while the main looper's
        // clock advances 200 ms per round, 8 s in all.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** A touch at the centre of the first view with that id name, as a finger would. */
    static void tap(Activity page, String name) throws InterruptedException {
        // The id name is looked up in the app's package, such as "back".
        View view = page.findViewById(page.getResources().getIdentifier(name, "id", page.getPackageName()));
        int[] at = new int[2];
        // Window coordinates match those the decor view receives, so the centre is hit through the
        // full touch path.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View decor = page.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share one down time, with the up 50 ms later; parents and overlays can
        // intercept them as they would a real finger.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private static void printTexts(View view) {
        // A shown TextView with text is printed as a leaf, and buttons count as TextViews; other
        // view groups are searched depth-first.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println(id + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void shoot(Activity page, File file) throws Exception {
        View decor = page.getWindow().getDecorView();
        // Native graphics mode lets draw produce real pixels; a decor view that was never laid out
        // has zero size, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
