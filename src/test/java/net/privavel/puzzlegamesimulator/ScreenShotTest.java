/*
 * Robolectric tests for the capture button, run against the launched app. Each test first wipes
 * both screenshot folders, then writes PNG files there, drawn on a Bitmap or left empty. It then
 * clicks capture and idles the main looper until a test-chosen condition holds. Last, it checks
 * the board data string, the board's expanded state, the toasts shown and which files are left.
 */
package net.privavel.puzzlegamesimulator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import net.privavel.Util;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotTest extends CompanionInstalled {
    /** The swatch colours of kinds 0..5, and a light grey that is no kind (6). */
    private static final int[] COLOURS = {0xff2ae73b, 0xff45ccfc, 0xffff2e18, 0xfff2c009, 0xffdf37fc, 0xfffbb5e7, 0xffc8c8c8};
    /**
     * The board data the drawn screenshot must decode to: six groups, one per x column, each
     * listing the kinds of y rows 0 to 4. Cell x=2,y=4 gets COLOURS[6 % 7], so the third group
     * ends in 6.
     */
    private static final String BOARD = "0,1,2,3,4;1,2,3,4,5;2,3,4,5,6;3,4,5,6,0;4,5,6,0,1;5,6,0,1,2;";
    private final File dcim = new File(Util.mExternalStorage, "DCIM/Screenshots");
    private final File pictures = new File(Util.mExternalStorage, "Pictures/Screenshots");

    @Before
    public void clearScreenshotsAndLaunch() {
        // Deletes the whole parent folders, not just the screenshot folders, so no file from an
        // earlier test can be picked up.
        delete(dcim.getParentFile());
        delete(pictures.getParentFile());
        App.launch(null);
    }

    /**
     * Deletes depth-first; listFiles gives null for a plain or missing file, which ends the
     * recursion.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    /** A dark 600x1000 screen with the board's 6x5 cells, 90 px each, at its bottom. */
    private static File screenshot(File dir, String name) throws Exception {
        dir.mkdirs();
        Bitmap b = Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        Canvas canvas = new Canvas(b);
        Paint paint = new Paint();
        for (int x = 0; x < 6; x++) {
            for (int y = 0; y < 5; y++) {
                paint.setColor(COLOURS[(x + y) % 7]);
                // Cell x spans 30+90x to 120+90x and cell y spans 500+90y to 590+90y, so the grid
                // covers 30..570 by 500..950; cell x=5,y=4 is drawn from 480,860 to 570,950.
                canvas.drawRect(30 + x * 90, 500 + y * 90, 120 + x * 90, 590 + y * 90, paint);
            }
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void capture(BooleanSupplier done) throws InterruptedException {
        App.click("mCapture");
        // Polls at most 200 times with 50 ms sleeps, about ten seconds, and stops as soon as done
        // holds. Idling the looper runs whatever the app has posted to the main thread.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean expanded() {
        // The board counts as expanded once its mBigger view is GONE.
        return App.<View>field(App.board(), "mBigger").getVisibility() == View.GONE;
    }

    @Test
    public void captureLoadsTheNewestScreenshotExpandsTheBoardAndDeletesThePreviousOne() throws Exception {
        File previous = screenshot(dcim, "Screenshot_2026-12-01.png");
        File newest = screenshot(dcim, "Screenshot_2026-12-02.png");
        // Empties the file that sorts earlier by name, so only the newest one holds a board; the
        // test then expects the earlier one deleted.
        new FileOutputStream(previous).close(); // the previous one holds no board any more
        capture(ScreenShotTest::expanded);
        assertEquals(BOARD, App.data());
        assertTrue(expanded());
        assertFalse(previous.exists());
        assertTrue(newest.exists());
    }

    @Test
    public void picturesFolderServesWhenDcimHasNoneAndItsOnlyScreenshotMaySortFirst() throws Exception {
        screenshot(pictures, "Screenshot_1.png");
        // A file not named as a screenshot, which must be neither read nor deleted.
        new File(pictures, "thumbs.db").createNewFile();
        capture(ScreenShotTest::expanded);
        assertEquals(BOARD, App.data());
        assertTrue(new File(pictures, "Screenshot_1.png").exists()); // not taken for the previous one
        assertTrue(new File(pictures, "thumbs.db").exists());
    }

    @Test
    public void noScreenshotOrNoBoardInItToastsFailure() throws Exception {
        dcim.mkdirs();
        // An empty PNG with no screenshot name: capture must fail and leave the all-zero board.
        new File(dcim, "holiday.png").createNewFile();
        capture(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Analysis screenshot fail!", ShadowToast.getTextOfLatestToast());
        assertEquals("0,0,0,0,0;".repeat(6), App.data());

        // A white landscape screen: the board would start above its top edge.
        Bitmap white = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(new File(dcim, "Screenshot_home.png"))) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Clears the first toast, so the next wait ends only on a toast from the second capture.
        ShadowToast.reset();
        capture(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Analysis screenshot fail!", ShadowToast.getTextOfLatestToast());
        assertEquals("0,0,0,0,0;".repeat(6), App.data());
    }
}
