/*
 * Robolectric checks of the board overlay that MainActivity puts up. They cover picking a colour
 * and painting a cell, reset, collapse and expand, dragging the board and the path controls, gem
 * image sets chosen by the kind extra, and the Go button with and without the companion app. Cells
 * are found in the board's mSquareTable and the state is read through App.data(). The board's
 * layout params are read straight from its fields. CompanionInstalled installs the companion
 * before each test and clears the board after it.
 */
package net.privavel.puzzlegamesimulator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;

import net.privavel.Util;
import net.privavel.imagemanager.ImageUtil;

@RunWith(RobolectricTestRunner.class)
public class BoardTest extends CompanionInstalled {
    private static ImageView cell(int x, int y) {
        // Keys are the column and row written side by side, so cell(2, 1) is the key "21". A
        // two-digit index would make keys ambiguous.
        HashMap<String, ImageView> table = App.field(App.board(), "mSquareTable");
        return table.get(x + "" + y);
    }

    private static boolean onScreen() {
        return App.windows().stream().anyMatch(v -> v instanceof GameViewGroup);
    }

    @Test
    public void swatchSelectsColourAndTappedCellIsPaintedSavedAndRestored() {
        App.launch(null);
        App.click("mColor3");
        // Only the chosen swatch's marker is shown, and the other five are GONE.
        for (int i = 0; i < 6; i++) {
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, App.<View>field(App.board(), "mSelect" + i).getVisibility());
        }
        cell(2, 1).performClick();
        String data = App.data();
        // Data is column by column, five rows each, so column 2 row 1 is the second number of the
        // third group.
        assertEquals("0,0,0,0,0;0,0,0,0,0;0,3,0,0,0;0,0,0,0,0;0,0,0,0,0;0,0,0,0,0;", data);
        // Painting saves the new board to the GEM_PAD slot at once, without waiting for the board
        // to close.
        assertEquals(data, Util.loadData(App.app(), Util.GEM_PAD_NUM));

        // Closing and relaunching with no extras must restore the saved board.
        App.click("mClose");
        App.launch(null);
        assertEquals(data, App.data());
    }

    @Test
    public void resetFillsEveryCellWithSelectedColour() {
        App.launch(null);
        App.click("mColor5");
        App.click("mReset");
        // Six columns of five cells, each set to colour 5.
        assertEquals("5,5,5,5,5;".repeat(6), App.data());
    }

    @Test
    public void collapseExpandAndDragMoveTheirWindows() {
        App.launch(null);
        GameViewGroup board = App.board();
        // The collapsed window is 1.2 times the image size; an image size of 50 would give 60.
        int icon = App.<Integer>field(board, "mImageSize") * 12 / 10;
        assertEquals(icon, App.params("mWmParams").width);   // the board starts as its icon

        // A tap with no move counts as a click, so the board expands to its full mWidth and shows
        // mSmaller.
        App.drag(App.field(board, "mBigger"), 5, 5, null, null);
        assertEquals(View.VISIBLE, App.<View>field(board, "mSmaller").getVisibility());
        assertEquals(App.<Integer>field(board, "mWidth").intValue(), App.params("mWmParams").width);

        App.drag(App.field(board, "mSmaller"), 5, 5, null, null);
        assertEquals(icon, App.params("mWmParams").width);

        int bar = board.getStatusBarHeight();
        // Dragging from (5, 5) to (100, 200) keeps the grab offset. x becomes 100 - 5 = 95, and y
        // becomes 200 - 5 less the status bar height.
        App.drag(App.field(board, "mBigger"), 5, 5, 100f, 200f);
        // The icon stays visible because the move makes this a drag and not a tap.
        assertEquals(View.VISIBLE, App.<View>field(board, "mBigger").getVisibility()); // a drag is no tap
        assertEquals(95, App.params("mWmParams").x);
        assertEquals(195 - bar, App.params("mWmParams").y);

        // The same offset rule moves the path controls' own window, mWmParams3, to 60 - 5 = 55 and
        // 80 - 5 less the status bar height.
        App.drag(App.field(board, "mPathViewHide"), 5, 5, 60f, 80f);
        assertEquals(55, App.params("mWmParams3").x);
        assertEquals(75 - bar, App.params("mWmParams3").y);
    }

    @Test
    public void kindExtraSwitchesEveryCellToItsImageSetAndIsSaved() {
        Bundle extras = new Bundle();
        extras.putInt("kind", 3);
        extras.putString("data", "0,1,2,3,4;5,6,0,1,2;0,0,0,0,0;0,0,0,0,0;0,0,0,0,0;0,0,0,0,0;");
        App.launch(extras);
        // Under kind 3, values 0 to 5 map to c1 to c6 and value 6 maps to z7. The first two
        // columns cover all seven values.
        String[] names = {"c1", "c2", "c3", "c4", "c5", "c6", "z7"};
        int[][] kinds = {{0, 1, 2, 3, 4}, {5, 6, 0, 1, 2}};
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 5; y++) {
                assertTrue(((BitmapDrawable) cell(x, y).getDrawable()).getBitmap()
                        .sameAs(ImageUtil.readImageFromAsset(App.app(), names[kinds[x][y]] + ".png")));
            }
        }
        // The kind from the extras is also saved for the next launch.
        assertEquals(3, Util.loadData(App.app(), Util.GEM_KIND_NUM));
    }

    @Test
    public void goSendsTheBoardToTheCompanionAndTakesTheOverlayDown() {
        App.launch(null);
        App.click("mColor2");
        App.click("mReset");
        // Go starts the companion's MainActivity with the board string, then takes every overlay
        // down and clears the static board.
        App.click("mGo");
        Intent sent = shadowOf(App.app()).getNextStartedActivity();
        assertEquals(App.COMPANION + ".MainActivity", sent.getComponent().getClassName());
        assertEquals("2,2,2,2,2;".repeat(6), sent.getStringExtra("data"));
        assertFalse(onScreen());
        assertNull(App.board());
    }

    @Test
    public void goWithoutTheCompanionOpensItsStorePageAndKeepsTheBoard() {
        App.launch(null);
        // Without the companion, Go opens its store page through a market URI and leaves the board
        // on screen.
        shadowOf(App.app().getPackageManager()).removePackage(App.COMPANION);
        App.click("mGo");
        assertEquals("market://details?id=" + App.COMPANION,
                shadowOf(App.app()).getNextStartedActivity().getDataString());
        assertTrue(onScreen());
    }

    @Test
    public void closeTakesEveryWindowDownStopsTheServiceAndNextLaunchBuildsANewBoard() {
        // The service is created before launch so that close has a running instance to stop.
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class).create();
        App.launch(null);
        GameViewGroup first = App.board();
        App.click("mClose");
        // Only activity DecorViews may remain once the overlay windows are removed.
        assertEquals(0, App.windows().stream().filter(v -> !v.getClass().getSimpleName().equals("DecorView")).count());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        // Destroying the service clears its static instance before the next launch starts another.
        service.destroy();

        App.launch(null);
        assertNotNull(App.board());
        // A new board object is built instead of the closed one being reused.
        assertNotSame(first, App.board());
        assertTrue(onScreen());
    }
}
