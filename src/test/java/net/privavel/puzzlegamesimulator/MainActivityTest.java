/*
 * Robolectric checks of how MainActivity starts. Without the companion app it shows a Notice that
 * cannot be cancelled, offering Install and Cancel. With the companion it finishes itself after
 * putting the board, the path view, the path buttons and the strip ad layout on screen and
 * starting the foreground service. The board is filled from the launch extras, or else from the
 * saved slots. A second launch while a board is up only finishes.
 */
package net.privavel.puzzlegamesimulator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import net.privavel.Util;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void tearDown() {
        // The board lives in statics of MainActivity, so each test clears it to keep the next one
        // from seeing it.
        MainActivity.doDestroy();
    }

    /**
     * Checks the companion notice and returns it. The notice must be showing with a custom title
     * of Notice and the app's message, cannot be cancelled, and leaves the activity running.
     */
    private AlertDialog noticeOf(MainActivity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        TextView title = shadowOf(dialog).getCustomTitleView().findViewById(R.id.title);
        assertEquals("Notice", title.getText().toString());
        assertEquals(activity.getString(R.string.message), shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        return dialog;
    }

    @Test
    public void launchWithoutCompanionAsksToInstallIt() {
        MainActivity activity = App.launch(null);
        AlertDialog dialog = noticeOf(activity);
        // Install is the negative button. A click opens the companion's store page, finishes the
        // activity and puts no board up.
        assertEquals("Install", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=net.privavel.ezpuzzlegame", market.getDataString());
        assertTrue(activity.isFinishing());
        assertTrue(App.windows().stream().noneMatch(v -> v instanceof GameViewGroup));
    }

    @Test
    public void cancelOnTheNoticeOnlyFinishes() {
        MainActivity activity = App.launch(null);
        AlertDialog dialog = noticeOf(activity);
        // Cancel sits on the positive button and only finishes, starting nothing.
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchWithCompanionPutsBoardOnScreen() {
        App.installCompanion();
        Bundle extras = new Bundle();
        String data = "0,1,2,3,4;5,6,0,1,2;3,4,5,6,0;1,2,3,4,5;6,0,1,2,3;4,5,6,0,1;";
        extras.putInt("kind", 2);
        extras.putString("data", data);
        // The path string lists cells as "x,y" pairs split by ';' and is kept as given in
        // mPathData.
        extras.putString("path", "0,0;1,0;1,1");
        MainActivity activity = App.launch(extras);

        assertTrue(activity.isFinishing());
        GameViewGroup board = App.board();
        // Exactly four of the windows are the board's own: the board, a PathView, the path buttons
        // and the strip ad layout.
        assertEquals(4, App.windows().stream().filter(v -> v == board || v instanceof PathView
                || v == App.field(board, "mPathViewButtons") || v == App.field(board, "mAdView2Layout")).count());
        assertEquals(ForegroundService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // The board string and gem kind come straight from the extras, unchanged.
        assertEquals(data, App.data());
        assertEquals(2, App.<Integer>field(board, "mGemKindId").intValue());
        assertEquals("0,0;1,0;1,1", App.field(board, "mPathData"));
        System.out.println("Board windows on screen: " + App.windows());
    }

    @Test
    public void launchWithoutExtrasRestoresSavedGemSetAndBoard() {
        App.installCompanion();
        String data = "1,1,1,1,1;2,2,2,2,2;3,3,3,3,3;4,4,4,4,4;5,5,5,5,5;0,0,0,0,0;";
        // With no extras, the gem kind and board come from the saved slots.
        Util.saveData(App.app(), Util.GEM_KIND_NUM, 4);
        Util.saveData(App.app(), Util.GEM_PAD_NUM, data);
        App.launch(null);
        assertEquals(data, App.data());
        assertEquals(4, App.<Integer>field(App.board(), "mGemKindId").intValue());
    }

    @Test
    public void secondLaunchWhileBoardIsUpOnlyFinishes() {
        App.installCompanion();
        App.launch(null);
        GameViewGroup board = App.board();
        int windows = App.windows().size();
        MainActivity second = App.launch(null);
        assertTrue(second.isFinishing());
        assertSame(board, App.board());
        // The second launch adds only its own activity window and leaves the first board in place.
        assertEquals(windows + 1, App.windows().size()); // only the second activity's own window
    }
}
