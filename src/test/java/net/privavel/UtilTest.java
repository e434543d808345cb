/*
 * Robolectric checks of the shared helpers. Util's numbered save slots must round-trip ints and
 * strings, and its package check and store launcher are tried against the shadow package manager.
 * ImageUtil must scale bitmaps and read them from assets and from files. Debuger's memory figures
 * are checked against a shadowed ActivityManager and the log. Each test reads the real
 * application's preferences and cache directory, which Robolectric gives it fresh.
 */
package net.privavel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import net.privavel.imagemanager.ImageUtil;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedSlotsRoundTripAndUnknownOrWrongValuesAreRefused() {
        // Empty preferences give each slot its default: 0 for the int slot and "" for the string
        // slot.
        assertEquals(0, Util.loadData(app, Util.GEM_KIND_NUM));
        assertEquals("", Util.loadData(app, Util.GEM_PAD_NUM));
        Util.saveData(app, Util.GEM_KIND_NUM, 5);
        Util.saveData(app, Util.GEM_PAD_NUM, "1,2,3,4,5;");
        Util.saveData(app, Util.ICON_POSITION_NUM, -15);
        // Slot 7 is not a known slot, so this write must be dropped and the matching read below
        // must give null.
        Util.saveData(app, 7, 99);
        assertEquals(5, Util.loadData(app, Util.GEM_KIND_NUM));
        assertEquals("1,2,3,4,5;", Util.loadData(app, Util.GEM_PAD_NUM));
        assertEquals(-15, Util.loadData(app, Util.ICON_POSITION_NUM));
        assertNull(Util.loadData(app, 7));
        // Three entries prove that the unknown slot wrote nothing beside the three known ones.
        assertEquals(3, app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).getAll().size());
        // Each slot keeps one type, so an int handed to the string slot fails with a cast error
        // instead of being stored.
        assertThrows(ClassCastException.class, () -> Util.saveData(app, Util.GEM_PAD_NUM, 3));
    }

    @Test
    public void packageCheckAndStoreWithoutAMarketApp() {
        assertFalse(Util.isPackageAvilible(app, "net.privavel.ezpuzzlegame"));
        PackageInfo info = new PackageInfo();
        info.packageName = "net.privavel.ezpuzzlegame";
        // The package is registered only in the shadow package manager, which is all
        // isPackageAvilible consults here.
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(Util.isPackageAvilible(app, "net.privavel.ezpuzzlegame"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With activity checking on, starting an intent that no installed app resolves fails
        // inside Robolectric. startMarket must still return normally and leave no started activity
        // behind.
        shadowOf(app).checkActivities(true);
        Util.startMarket(activity, "net.privavel.ezpuzzlegame"); // no app handles market: nothing opens
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void imagesScaleAndReadFromAssetsAndFiles() throws Exception {
        // A null bitmap gives null, and a target the same size as the source, or one with a zero
        // width, gives back the very same object.
        assertNull(ImageUtil.scaleBitmap(null, 10, 10));
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        assertSame(b, ImageUtil.scaleBitmap(b, 200, 100));
        assertSame(b, ImageUtil.scaleBitmap(b, 0, 100));
        // Scaling 200x100 to 100x100 squeezes the width by half. A solid red fill keeps its centre
        // pixel red.
        Bitmap scaled = ImageUtil.scaleBitmap(b, 100, 100);
        assertEquals(100, scaled.getWidth());
        assertEquals(100, scaled.getHeight());
        assertEquals(Color.RED, scaled.getPixel(50, 50));

        // The asset z1.png is 100 pixels wide, and a missing asset gives null rather than an
        // error.
        assertEquals(100, ImageUtil.readImageFromAsset(app, "z1.png").getWidth());
        assertNull(ImageUtil.readImageFromAsset(app, "missing.png"));

        File file = new File(app.getCacheDir(), "b.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file is read back at its full 200x100 size, so pixel (150, 50) still lies inside it
        // and is red. A missing path gives null.
        assertEquals(Color.RED, ImageUtil.readImageFromSD(file.getPath()).getPixel(150, 50));
        assertNull(ImageUtil.readImageFromSD(new File(app.getCacheDir(), "none.png").getPath()));
    }

    @Test
    public void memoryFiguresInKiB() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = 524288000L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        // 524288000 bytes divided by 1024 gives 512000, so the figure is in KiB.
        assertEquals(512000L, Debuger.getAvailMemory(activity));

        // getTotalMemory is checked only through what it logs under the Debuger tag, which must
        // include a MemTotal line.
        Debuger.getTotalMemory();
        assertTrue(ShadowLog.getLogsForTag("===Debuger===").stream().anyMatch(l -> l.msg.contains("MemTotal")));
    }
}
