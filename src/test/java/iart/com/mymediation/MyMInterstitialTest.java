/*
 * Tests MyMInterstitial, which loads one ad through a placement's waterfall taken from the config
 * that initWith serves, and reports to a listener. Each test builds a waterfall from net()
 * entries, requests, idles the main looper so the posted loads finish, and then asserts the exact
 * event sequence. The tests cover the paused rewarded show, skipping failing and unknown entries,
 * ironSource's routing to the last requester, the per-placement cap, and the request timeout and
 * its cancellation.
 */
package iart.com.mymediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.ironsource.mediationsdk.IronSource;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyMInterstitialTest extends LibraryTestBase {

    /**
     * Built per test instance, so each test has its own activity and event list.
     */
    private final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final Events events = new Events();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Load, show after the 3 s pause dialog, reward, close.
    @Test
    public void loadsThenShowsAfterPauseWithReward() throws Exception {
        initWith("p:[" + net("admob_rewarded", "r1") + "]", "");
        MyMInterstitial ad = new MyMInterstitial(activity, "p", events);

        ad.requestOne();
        idle();
        assertEquals(List.of("loaded"), events);
        assertTrue(ad.isLoaded());

        // show(true) opens the pause dialog and sets is_showing_interstitial at once; the ad
        // itself comes 3000 ms later.
        ad.show(true);
        Dialog pause = ShadowDialog.getLatestDialog();
        assertTrue(pause.isShowing());
        assertTrue(MyMediation.is_showing_interstitial);
        // At 2900 ms nothing has been reported yet. The next 100 ms reach 3000 ms, when the dialog
        // closes and both the reward and the close arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(List.of("loaded"), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(pause.isShowing());
        assertEquals(List.of("loaded", "reward", "closed"), events);
        assertFalse(MyMediation.is_showing_interstitial);
        assertFalse(ad.isLoaded());
    }

    @Test
    public void waterfallPassesFailingAndUnknownEntriesAndFailsAtItsEnd() throws Exception {
        // In placement p, admob with an empty unit id fails, unknown_network is skipped, and
        // facebook_interstitial loads. In placement none, both entries have empty ids, so the
        // waterfall runs out.
        initWith("p:[" + net("admob", "") + "," + net("unknown_network", "u1") + ","
                + net("facebook_interstitial", "f1") + "],"
                + "none:[" + net("admob", "") + "," + net("admob_rewarded_interstitial", "") + "]", "");

        MyMInterstitial ad = new MyMInterstitial(activity, "p", events);
        ad.requestOne();
        idle();
        assertEquals(List.of("loaded"), events);
        ad.show();
        idle();
        assertEquals(List.of("loaded", "closed"), events);

        Events noFill = new Events();
        new MyMInterstitial(activity, "none", noFill).requestOne();
        idle();
        // The whole exhausted waterfall gives one failedToLoad, not one per entry.
        assertEquals(List.of("failedToLoad"), noFill);
    }

    @Test
    public void ironSourceEventsReachTheInstanceThatRequestedLast() throws Exception {
        initWith("p:[" + net("ironsource_interstitial", "app-key") + "]", "");
        MyMInterstitial first = new MyMInterstitial(activity, "p", new Events());
        first.requestOne();
        idle();
        MyMInterstitial second = new MyMInterstitial(activity, "p", events);
        second.requestOne();
        // Destroying the first instance does not stop events reaching the second, which requested
        // last.
        first.destroy();
        second.show();
        idle();
        assertEquals(List.of("loaded", "closed"), events);

        // A show that the SDK can't make is a failure, not a show.
        IronSource.showInterstitial();
        assertEquals(List.of("loaded", "closed", "failedToLoad"), events);
    }

    @Test
    public void capRefusesRequestsUntilItsSecondsPassSinceTheLastShow() throws Exception {
        // Cap "p:60" refuses requests for placement p until 60 s after its last show.
        initWith("p:[" + net("admob", "a1") + "]", "p:60");
        MyMInterstitial ad = new MyMInterstitial(activity, "p", events);
        ad.requestOne();
        idle();
        ad.show();
        idle();
        assertEquals(List.of("loaded", "closed"), events);

        // Refused at once, and only once: the timeout is cancelled.
        ad.requestOneWithTimeout(15);
        // Idling past the 15 s timeout proves no second failure arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(List.of("loaded", "closed", "failedToLoad"), events);

        // Moving the last time 61 s back puts it past the 60 s cap, so the next request loads.
        MyMediation.setLastRequestTimeSecond("p", System.currentTimeMillis() / 1000 - 61);
        ad.requestOne();
        idle();
        assertEquals(List.of("loaded", "closed", "failedToLoad", "loaded"), events);
    }

    @Test
    public void timeoutFailsALateLoadOnceAndIsCancelledByLoadOrDestroy() throws Exception {
        initWith("p:[" + net("admob", "a1") + "],f:[" + net("facebook_interstitial", "f1") + "]", "");

        // The stand-in answers on the next turn, so a 0 s timeout comes first.
        MyMInterstitial late = new MyMInterstitial(activity, "p", events);
        // A 0 s timeout fires before the load answers on the next looper turn. The late load is
        // then dropped, so isLoaded stays false and only one failure is reported.
        late.requestOneWithTimeout(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(List.of("failedToLoad"), events);
        assertFalse(late.isLoaded());
        // A new request on the same object runs the waterfall again.
        late.requestOne();
        idle();
        assertEquals(List.of("failedToLoad", "loaded"), events);

        Events inTime = new Events();
        // With 15 s the load wins. Idling 20 s without a failedToLoad shows the timeout was
        // cancelled.
        new MyMInterstitial(activity, "p", inTime).requestOneWithTimeout(15);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(List.of("loaded"), inTime);

        Events destroyed = new Events();
        // Destroyed before the Audience Network set-up has run.
        MyMInterstitial gone = new MyMInterstitial(activity, "f", destroyed);
        gone.requestOneWithTimeout(15);
        // destroy cancels both the pending set-up and the timeout, so this listener hears nothing
        // at all.
        gone.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(destroyed.isEmpty());
    }
}
