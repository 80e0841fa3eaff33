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
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.appopen.AppOpenAd;

import iart.com.mymediation.interstitialsads.AdmobAppOpenAdActivity;
import iart.com.mymediation.interstitialsads.InterstitialAdmobAppOpen;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest extends LibraryTestBase {

    private static final String[] WHITE_LIST = {"appcompat"};

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The manager MyMediation keeps for the foreground ad (no public way to reach it). */
    private static MyMAppOpenAdManager manager() throws Exception {
        Field field = MyMediation.class.getDeclaredField("appOpenAdManager");
        field.setAccessible(true);
        return (MyMAppOpenAdManager) field.get(null);
    }

    /** The app goes to the background and comes back with an activity of the given class. */
    private static void returnToForeground(Class<? extends Activity> activityClass) {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        Robolectric.buildActivity(activityClass).setup();
        // Robolectric's activity start may or may not have moved the process on already.
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    private void startForegroundAd() throws Exception {
        initWith("open:[" + net("admob_app_open", "o1") + "]", "");
        MyMediation.startMoveToForegroundAd(app, WHITE_LIST, "open");
        idle();
        assertNotNull(manager().appOpenAd);
    }

    // Job 15: back in the foreground over a white-listed activity, the ad shows and is replaced.
    @Test
    public void returningToForegroundShowsTheAdThenLoadsANewOne() throws Exception {
        startForegroundAd();
        AppOpenAd loaded = manager().appOpenAd;

        returnToForeground(AppCompatActivity.class);
        assertTrue(manager().isShowingAd);
        idle();
        assertFalse(manager().isShowingAd);
        assertNotNull(manager().appOpenAd);
        assertNotSame(loaded, manager().appOpenAd);

        MyMediation.stopMoveToForegroundAd(app);
        returnToForeground(AppCompatActivity.class);
        assertFalse(manager().isShowingAd);
    }

    @Test
    public void adShowsOnlyOverWhiteListedActivitiesAndWhileUnder4HoursOld() throws Exception {
        startForegroundAd();
        AppOpenAd loaded = manager().appOpenAd;

        returnToForeground(Activity.class);
        assertFalse(manager().isShowingAd);
        assertSame(loaded, manager().appOpenAd);

        Field loadTime = MyMAppOpenAdManager.class.getDeclaredField("loadTime");
        loadTime.setAccessible(true);
        loadTime.set(manager(), System.currentTimeMillis() - 4 * 3600 * 1000L);
        returnToForeground(AppCompatActivity.class);
        assertFalse(manager().isShowingAd);
        idle();
        assertNotSame(loaded, manager().appOpenAd);
    }

    @Test
    public void presenterActivityShowsTheHeldAdAndReportsItsClose() throws Exception {
        assertTrue(Robolectric.buildActivity(AdmobAppOpenAdActivity.class).setup().get().isFinishing());

        initWith("p:[" + net("admob_app_open", "o1") + "]", "");
        Activity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Events events = new Events();
        new MyMInterstitial(caller, "p", events).requestOne();
        idle();
        assertEquals(List.of("loaded"), events);

        AdmobAppOpenAdActivity presenter = Robolectric.buildActivity(AdmobAppOpenAdActivity.class).setup().get();
        assertEquals(List.of("loaded", "closed"), events);
        assertTrue(presenter.isFinishing());
        assertNull(InterstitialAdmobAppOpen.appOpenAd);
    }
}
