/*
 * Robolectric checks of the ads and their timing on the board. One group follows the strip ad in
 * mAdView2 by advancing the looper clock: it is built after about three seconds, slides in once
 * loaded and fades out later. It is also rebuilt at most once every 30 seconds when the path
 * overlay is shown. Another check grows the expanded board window by the board ad's height once
 * that ad loads. AdMob is also driven alone over a bare layout to check start, stop and clean, and
 * the single success report it sends its listener.
 */
package net.privavel.puzzlegamesimulator;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import net.privavel.AdMob;
import net.privavel.windowmanager.wminterface.IAdView;

/** The app's own classes are instrumented here so that their System.currentTimeMillis follows the looper's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "net.privavel")
public class AdTest extends CompanionInstalled {
    private static View stripAd() {
        // The strip's inner AdView, reached through the board's IAdView. It is null until the
        // strip has been built.
        return App.field(App.field(App.board(), "mAdView2"), "mAdView");
    }

    @Test
    public void stripAdIsBuiltAfter3sSlidesInWhenLoadedAndFadesOut3sLater() {
        App.launch(null);
        // 2.9 s is too early and 3.1 s is late enough, so the strip is built at about 3 s.
        App.idle(2900);
        assertNull(stripAd());
        App.idle(200);
        View ad = stripAd();
        assertSame(App.field(App.board(), "mAdView2Layout"), ad.getParent());
        // The strip stays hidden until its ad loads, then shows one second later and stops being
        // fully visible three seconds after that.
        assertEquals(View.GONE, ad.getVisibility());
        App.idle(1000);
        assertEquals(View.VISIBLE, ad.getVisibility());
        App.idle(3000);
        assertNotEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void showingThePathOverlayMakesTheStripAdAnewAtMostOncePer30s() {
        App.launch(null);
        IAdView first = App.field(App.board(), "mAdView2");
        // A click inside the first 30 s keeps the same strip, while a click after 30 s builds a
        // new one.
        App.click("mPath");
        assertSame(first, App.field(App.board(), "mAdView2"));
        App.idle(30000);
        App.click("mPath");
        IAdView second = App.field(App.board(), "mAdView2");
        assertNotSame(first, second);
        App.idle(4100);
        // The replaced strip's inner view is released, while the new strip loads and shows.
        assertNull(App.field(first, "mAdView"));
        assertEquals(View.VISIBLE, stripAd().getVisibility());
    }

    @Test
    public void closingWhileALoadNoticeWaitsDoesNotCrash() {
        App.launch(null);
        App.idle(3100);
        assertNotNull(stripAd());
        // Closing right after the strip is built leaves a load notice pending. The next 5 s of
        // idling must run without error and leave no board.
        App.click("mClose");
        App.idle(5000);
        assertNull(App.board());
    }

    @Test
    public void boardAdGrowsTheExpandedBoardWindowByItsHeightOnceLoaded() {
        App.launch(null);
        GameViewGroup board = App.board();
        // Forces the board ad on, which the board otherwise turns on only when the path canvas
        // cannot be made.
        ReflectionHelpers.setField(board, "mEnableAdView1", true); // as when the path canvas cannot be made
        // A plain tap on mBigger expands the board before its window height is read.
        App.drag(App.field(board, "mBigger"), 5, 5, null, null);
        int height = App.params("mWmParams").height;
        App.idle(4100);
        // After the load, the window is taller by exactly mAdViewH pixels.
        assertEquals(height + App.<Integer>field(board, "mAdViewH"), App.params("mWmParams").height);
    }

    @Test
    public void adMobReportsItsLoadedAdToItsListenerAndStopAndCleanReleaseIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        AdMob ad = new AdMob(activity, layout, AdMob.SMALL_LAYOUT);
        List<Object> calls = new ArrayList<>();
        ad.setOnCallBack(calls::add);

        // A stop straight after a start must stop the pending load, so 5 s later no ad view has
        // been added to the layout.
        ad.startADS();
        ad.stopADS();
        App.idle(5000);
        assertEquals(0, layout.getChildCount());

        ad.startADS();
        App.idle(4100);
        // One child and one success message show that the ad was added once and reported once.
        assertEquals(1, layout.getChildCount());
        assertEquals(List.of(AdMob.MSG_LOADED_AD_SUCCESSED), calls);
        assertEquals(View.VISIBLE, ad.getVisibility());

        // cleanADS drops the AdView and zeroes the reported height. A further 70 s brings no new
        // report.
        ad.cleanADS();
        assertNull(App.field(ad, "mAdView"));
        assertEquals(0, ad.getAdMobViewHeight());
        App.idle(70000);
        assertEquals(1, calls.size());
    }
}
