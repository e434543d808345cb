package net.privavel.puzzlegamesimulator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** Starts the app as Android does and reaches into the board it puts on screen. */
final class App {
    static final String COMPANION = "net.privavel.ezpuzzlegame";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void installCompanion() {
        PackageInfo info = new PackageInfo();
        info.packageName = COMPANION;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Launches MainActivity from the launcher, with the given extras (or none). */
    static MainActivity launch(Bundle extras) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (extras != null) launch.putExtras(extras);
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static GameViewGroup board() {
        return ReflectionHelpers.getStaticField(MainActivity.class, "mGameView");
    }

    /** The board as GameViewGroup hands it on: "k,k,k,k,k;" per column. */
    static String data() {
        return ReflectionHelpers.callInstanceMethod(board(), "getData");
    }

    static <T> T field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    static void click(String name) {
        ((View) field(board(), name)).performClick();
    }

    static List<View> windows() {
        WindowManager wm = (WindowManager) app().getSystemService("window");
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    static WindowManager.LayoutParams params(String name) {
        return field(board(), name);
    }

    /** A finger on a draggable icon: down, unless x is null a short then a long move to (x, y), and up. */
    static void drag(View v, float x0, float y0, Float x, Float y) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        if (x != null) {
            touch(v, MotionEvent.ACTION_MOVE, x0 + 5, y0 + 5);
            touch(v, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(v, MotionEvent.ACTION_UP, x == null ? x0 : x, y == null ? y0 : y);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
