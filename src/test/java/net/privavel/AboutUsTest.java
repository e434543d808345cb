/*
 * Robolectric check of the About dialog. AboutUs is shown over a bare activity, and its five text
 * lines are read: the app name, an author line, one link each in the third and fourth, and a
 * rights line. The dialog is then cancelled, and the cancel is traced to the listener. A second
 * show must bring back the same dialog instance.
 */
package net.privavel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import net.privavel.puzzlegamesimulator.R;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {
    @Test
    public void showsLinkedLinesReusesTheDialogAndReportsCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AboutUs about = new AboutUs(activity);
        List<Object> calls = new ArrayList<>();
        // Every object passed to the callback is appended, so the list records both what was
        // reported and how many times.
        about.setOnCallBackListener(calls::add);
        about.show();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView name = dialog.findViewById(R.id.txt1);
        assertEquals("Puzzle Game Simulator", name.getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.txt2)).getText().toString().contains("Author"));
        assertEquals(1, ((TextView) dialog.findViewById(R.id.txt3)).getUrls().length);
        assertEquals(1, ((TextView) dialog.findViewById(R.id.txt4)).getUrls().length);
        assertTrue(((TextView) dialog.findViewById(R.id.txt5)).getText().toString().contains("All rights reserved"));

        dialog.cancel();
        // A dialog's cancel listener runs from a posted message, so the main looper must run
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(AboutUs.ABOUT_ON_CANCEL_DIALOG), calls);
        about.show();
        // The same instance means a second show reuses the dialog built the first time rather than
        // building another.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(dialog.isShowing());
    }
}
