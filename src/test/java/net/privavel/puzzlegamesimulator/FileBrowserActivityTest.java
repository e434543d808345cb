/*
 * Robolectric check of the file browser. A small tree is built under Util.mExternalStorage, and
 * the browser's list must show visible folders with a trailing slash before files whose extension
 * matches xxx in any case. Other files and hidden folders are left out. Taps on rows walk down
 * into a folder and back up through its "../" row, and the back key must not finish the activity.
 */
package net.privavel.puzzlegamesimulator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.privavel.Util;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {
    /**
     * Reads every row the adapter offers as a string, in adapter order.
     */
    private static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) rows.add((String) adapter.getItem(i));
        return rows;
    }

    /**
     * Depth-first walk that adds each view of the type to found and returns the first match, or
     * null when there is none.
     */
    private static <T extends View> T find(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, found);
        }
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void listsDirectoriesThenXxxFilesAndWalksDownAndUp() throws Exception {
        File root = new File(Util.mExternalStorage);
        new File(root, "Games/saves").mkdirs();
        new File(root, "DCIM").mkdirs();
        // The dot folder and the .txt file are there to prove what the listing leaves out.
        new File(root, ".hidden").mkdirs();
        new File(root, "Board.XXX").createNewFile();
        new File(root, "notes.txt").createNewFile();
        new File(root, "Games/level.xxx").createNewFile();

        FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
        // A Loading... progress dialog is shown while the list is built and is dismissed by the
        // time setup returns.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading...", shadowOf(loading).getMessage().toString());
        assertTrue(shadowOf(loading).hasBeenDismissed());

        View content = shadowOf(activity).getContentView();
        FileBrowserListView list = find(content, FileBrowserListView.class, new ArrayList<>());
        // Folders come first, then Board.XXX, whose upper-case extension still counts.
        assertEquals(List.of("DCIM/", "Games/", "Board.XXX"), rows(list.getAdapter()));
        List<Button> buttons = new ArrayList<>();
        find(content, Button.class, buttons);
        assertEquals("Ok", buttons.get(0).getText().toString());
        assertEquals("Cancel", buttons.get(1).getText().toString());

        // Row 1 is Games/, so this steps into it.
        list.performItemClick(null, 1, 1);
        // Inside a folder, "./" and "../" lead the list. Row 1 is now "../", which the next tap
        // follows back to the top.
        assertEquals(List.of("./", "../", "saves/", "level.xxx"), rows(list.getAdapter()));
        list.performItemClick(null, 1, 1);
        assertEquals(List.of("DCIM/", "Games/", "Board.XXX"), rows(list.getAdapter()));

        activity.onBackPressed();
        // Back from the browser leaves the activity running.
        assertFalse(activity.isFinishing());
    }
}
