/*
 * Robolectric checks of the path overlay. The route from the path extra is drawn into PathView's
 * bitmap, and the redraw button draws it again after the bitmap is wiped. setPath2 draws the route
 * on a PathView made directly. The overlay's up and down buttons move its window within a bound,
 * and each move is saved. The hide button toggles the overlay, and the settings button shows it
 * with its buttons.
 */
package net.privavel.puzzlegamesimulator;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.privavel.Util;

@RunWith(RobolectricTestRunner.class)
public class PathOverlayTest extends CompanionInstalled {
    /**
     * Five cells running from (0,0) to (2,2) as "x,y" pairs.
     */
    private static final String ROUTE = "0,0;1,0;1,1;2,1;2,2";

    private static View view(String name) {
        return App.field(App.board(), name);
    }

    /** Pixels of the route's start and end cells, as PathView places them, that differ from the background. */
    private static void assertMarkersDrawn(PathView pv, int background) {
        // A cell is a sixth of the bitmap width, and the five rows sit at its bottom. A 300x470
        // bitmap gives c = 50 and top = 220, so the markers are read at (25, 245) and (125, 345).
        Bitmap bmp = App.field(pv, "mPathBmp");
        int c = bmp.getWidth() / 6;
        int top = bmp.getHeight() - c * 5;
        assertNotEquals(background, bmp.getPixel(c / 2, top + c / 2));
        assertNotEquals(background, bmp.getPixel(2 * c + c / 2, top + 2 * c + c / 2));
    }

    @Test
    public void pathExtraIsDrawnAndRedrawDrawsItAgain() {
        Bundle extras = new Bundle();
        extras.putString("path", ROUTE);
        App.launch(extras);
        PathView pv = (PathView) view("mPathView");
        assertEquals(View.VISIBLE, pv.getVisibility());
        Bitmap bmp = App.field(pv, "mPathBmp");
        // The top-right corner lies off the route and serves as the background colour.
        int background = bmp.getPixel(bmp.getWidth() - 1, 0);
        assertMarkersDrawn(pv, background);

        // After the wipe, redraw must restore both the background and the markers.
        bmp.eraseColor(Color.TRANSPARENT);
        view("mRedrawPath").performClick();
        assertEquals(background, bmp.getPixel(bmp.getWidth() - 1, 0));
        assertMarkersDrawn(pv, background);
    }

    @Test
    public void setPath2DrawsTheRouteInItsOtherStyle() {
        // The activity is only built, not created, so that PathView can be made with its own
        // 320x470 size. initCanvas must succeed before drawing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        PathView pv = new PathView(activity, 320, 470);
        assertTrue(pv.initCanvas());
        Bitmap bmp = App.field(pv, "mPathBmp");
        int background = bmp.getPixel(0, 0);
        pv.setPath2(ROUTE);
        assertMarkersDrawn(pv, background);
    }

    @Test
    public void moveUpAndDownShiftTheOverlayWithinItsBoundAndTheYIsSaved() {
        // 470 * 4 / 10 = 188, the lowest y the overlay may be moved down to.
        int bound = 470 * 4 / 10;
        Util.saveData(App.app(), Util.ICON_POSITION_NUM, bound + 3); // saved beyond the bound
        App.launch(null);
        // A saved y of 191 is used as it is at launch, even though it lies beyond the bound.
        assertEquals(bound + 3, App.params("mWmParams2").y);
        assertEquals(Gravity.LEFT | Gravity.TOP, App.params("mWmParams2").gravity);

        view("mPathViewMoveUp").performClick();
        // Up takes 5 off, giving 186, and the new y is saved at once.
        assertEquals(bound - 2, App.params("mWmParams2").y);
        assertEquals(bound - 2, Util.loadData(App.app(), Util.ICON_POSITION_NUM));
        // Down would give 191, past 188, so y stays 186.
        view("mPathViewMoveDown").performClick();   // would pass the bound
        assertEquals(bound - 2, App.params("mWmParams2").y);
        // Up to 181 and down to 186 stays within the bound, so the move is made.
        view("mPathViewMoveUp").performClick();
        view("mPathViewMoveDown").performClick();   // within the bound
        assertEquals(bound - 2, App.params("mWmParams2").y);
    }

    @Test
    public void hideButtonTogglesTheOverlayAndSettingsShowsItWithItsButtons() {
        App.launch(null);
        View path = view("mPathView");
        // The overlay starts hidden: the first tap on the hide button shows it and the second
        // hides it.
        App.drag(view("mPathViewHide"), 5, 5, null, null);
        assertEquals(View.VISIBLE, path.getVisibility());
        App.drag(view("mPathViewHide"), 5, 5, null, null);
        assertEquals(View.GONE, path.getVisibility());

        App.drag(view("mBigger"), 5, 5, null, null);
        assertEquals(View.GONE, view("mPathViewButtons").getVisibility());
        // After the board is expanded, the path buttons are hidden. mPath shows both the overlay
        // and its buttons, and the icon stays visible.
        view("mPath").performClick();
        assertEquals(View.VISIBLE, path.getVisibility());
        assertEquals(View.VISIBLE, view("mPathViewButtons").getVisibility());
        assertEquals(View.VISIBLE, view("mBigger").getVisibility());
    }
}
