/*
 * Checks the foreground app-open ad flow under Robolectric. startForegroundAd starts the manifest
 * providers, opens an activity, initialises the library with one app-open waterfall and starts the
 * foreground ad. returnToForeground then sends the app to the background, brings a new activity
 * up, and samples the manager's isShowingAd along the way. The manager and its loadTime are
 * reached by reflection on private fields. Two more tests drive InterstitialAdmobAppOpen and its
 * presenter activity directly, without the foreground flow.
 */
package iart.com.mymediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.melnovio.chromecast.TestSupport;

import iart.com.mymediation.interstitialsads.AdmobAppOpenAdActivity;
import iart.com.mymediation.interstitialsads.InterstitialAdmobAppOpen;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest extends LibraryTestBase {

    private static final String[] WHITE_LIST = {"appcompat"};

    /**
     * Runs every task queued on the main looper, so ad loads and close callbacks posted there
     * finish before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The manager MyMediation keeps for the foreground ad (no public way to reach it). */
    private static MyMAppOpenAdManager manager() throws Exception {
        // The field is read with a null receiver, which works because it is static; the tests see
        // the same manager that MyMediation uses.
        Field field = MyMediation.class.getDeclaredField("appOpenAdManager");
        field.setAccessible(true);
        return (MyMAppOpenAdManager) field.get(null);
    }

    /** The activity on screen. */
    private ActivityController<? extends Activity> open;

    /**
     * The app goes to the background and comes back with a new activity of the given class; true
     * when an app-open ad was showing once that activity started.
     */
    private boolean returnToForeground(Class<? extends Activity> activityClass) throws Exception {
        TestSupport.sendToBackground(open);
        // Replacing open also makes the @After hook background the newest activity rather than one
        // already stopped.
        open = Robolectric.buildActivity(activityClass).create().start();
        boolean showing = manager().isShowingAd;
        open.postCreate(null).resume().visible();
        return showing;
    }

    @After
    public void leaveTheForeground() {
        // JUnit runs a subclass's @After before the base class's, so the foreground ad is stopped
        // before tearDown resets the process; open is null in tests that never opened one.
        MyMediation.stopMoveToForegroundAd(app);
        if (open != null) TestSupport.sendToBackground(open);
    }

    /** The process starts as on a device (the manifest's providers), opens an activity, then the ad. */
    private void startForegroundAd() throws Exception {
        TestSupport.startManifestProviders();
        open = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // Placement "open" holds a single admob_app_open entry with unit o1 and no caps.
        initWith("open:[" + net("admob_app_open", "o1") + "]", "");
        MyMediation.startMoveToForegroundAd(app, WHITE_LIST, "open");
        // The ad loads through the main looper, so appOpenAd is only set after this idle.
        idle();
        assertNotNull(manager().appOpenAd);
    }

    // Back in the foreground over a white-listed activity, the ad shows and is replaced.
    @Test
    public void returningToForegroundShowsTheAdThenLoadsANewOne() throws Exception {
        startForegroundAd();
        AppOpenAd loaded = manager().appOpenAd;

        assertTrue(returnToForeground(AppCompatActivity.class));
        // The shown ad's close and the reload both run on this idle; a different AppOpenAd
        // instance afterwards proves a fresh load.
        idle();
        assertFalse(manager().isShowingAd);
        assertNotNull(manager().appOpenAd);
        assertNotSame(loaded, manager().appOpenAd);

        MyMediation.stopMoveToForegroundAd(app);
        // After the stop, returning no longer shows the ad even though one is still held.
        assertFalse(returnToForeground(AppCompatActivity.class));
    }

    @Test
    public void adShowsOnlyOverWhiteListedActivitiesAndWhileUnder4HoursOld() throws Exception {
        startForegroundAd();
        AppOpenAd loaded = manager().appOpenAd;

        // A plain Activity is not covered by WHITE_LIST, so nothing shows and the held ad is kept
        // unchanged.
        assertFalse(returnToForeground(Activity.class));
        assertSame(loaded, manager().appOpenAd);

        Field loadTime = MyMAppOpenAdManager.class.getDeclaredField("loadTime");
        loadTime.setAccessible(true);
        // Backdates the load by exactly 4 h (4 × 3600 × 1000 = 14,400,000 ms); the ad then counts
        // as too old, is not shown, and is replaced on the next idle.
        loadTime.set(manager(), System.currentTimeMillis() - 4 * 3600 * 1000L);
        assertFalse(returnToForeground(AppCompatActivity.class));
        idle();
        assertNotSame(loaded, manager().appOpenAd);
    }

    @Test
    public void appOpenInterstitialIsReadyOnceForEachLoadAndReportsEachClose() {
        Activity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Events events = new Events();
        InterstitialAdmobAppOpen ad = new InterstitialAdmobAppOpen(caller, "o1", events);
        // Two rounds show the holder can be loaded again after a show; isReady drops at show(),
        // before the close arrives on the idle.
        for (int i = 0; i < 2; i++) {
            ad.requestOne();
            idle();
            assertTrue(ad.isReady());
            ad.show();
            assertFalse(ad.isReady());
            idle();
        }
        assertEquals(List.of("loaded", "closed", "loaded", "closed"), events);
    }

    @Test
    public void presenterActivityShowsTheHeldAdAndReportsItsClose() throws Exception {
        // With no ad held, the presenter finishes during setup.
        assertTrue(Robolectric.buildActivity(AdmobAppOpenAdActivity.class).setup().get().isFinishing());

        initWith("p:[" + net("admob_app_open", "o1") + "]", "");
        Activity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Events events = new Events();
        // The waterfall's admob_app_open entry leaves its loaded ad in the static holder that the
        // presenter reads.
        new MyMInterstitial(caller, "p", events).requestOne();
        idle();
        assertEquals(List.of("loaded"), events);

        AdmobAppOpenAdActivity presenter = Robolectric.buildActivity(AdmobAppOpenAdActivity.class).setup().get();
        // Setting the presenter up shows the held ad and reports its close straight away; the
        // holder is then emptied.
        assertEquals(List.of("loaded", "closed"), events);
        assertTrue(presenter.isFinishing());
        assertNull(InterstitialAdmobAppOpen.appOpenAd);
    }
}
