/*
 * Tests MyMediation's config loading and the SDK set-up helpers. A local HTTP server from
 * TestSupport answers each path from a map. init downloads CONFIG, picks a waterfall by country
 * and fills the static mAdsJson and cap_secs, then answers every InitListener once. Because that
 * state is static, tests reset the process between inits. Other tests check one download shared by
 * concurrent callers, the 15 s init timeout, forceInitAdmob, the run-once AdMob and ironSource
 * set-ups, and the ironSource banner container.
 */
package iart.com.mymediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.melnovio.chromecast.TestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyMediationTest extends LibraryTestBase {

    // The config is downloaded, the waterfall and the caps are taken from it.
    @Test
    public void initLoadsWaterfallAndCaps() throws Exception {
        initWith("post_splash:[" + net("admob", "a1") + "]", "post_splash:60");

        // mAdsJson holds the chosen waterfall's placements; cap_secs holds the caps from the
        // config.
        assertEquals("a1", MyMediation.mAdsJson.getJSONArray("post_splash").getJSONObject(0)
                .getJSONObject("data").getString("unit_id"));
        assertEquals(60, MyMediation.cap_secs.getInt("post_splash"));
    }

    @Test
    public void waterfallFollowsNetworkThenGeoIpCountryElseDefault() throws Exception {
        // Each waterfall has a single empty placement named after it, so the first key of mAdsJson
        // tells which waterfall was chosen.
        bodies.put(CONFIG, "{cap_secs:{},countries:{DEFAULT:'def',FR:'fr',DE:'de'},"
                + "waterfalls:{def:{def:[]},fr:{fr:[]},de:{de:[]}}}");
        bodies.put("/geoip.json", "{countryCode:'DE'}");
        server = TestSupport.serve(bodies);

        // The network's country wins over geo-IP, whatever its case.
        assertEquals("fr", initAndGetWaterfall("fr"));
        // Without a network country, the geo-IP country.
        assertEquals("de", initAndGetWaterfall(""));
        // A country the config doesn't list, or no geo-IP answer: DEFAULT.
        assertEquals("def", initAndGetWaterfall("jp"));
        // With no geo-IP body the lookup gets no country, and DEFAULT is chosen.
        bodies.remove("/geoip.json");
        assertEquals("def", initAndGetWaterfall(""));
    }

    private String initAndGetWaterfall(String networkCountry) throws Exception {
        // A reset is needed first because an already initialised MyMediation answers new callers
        // at once and would not pick a waterfall again.
        TestSupport.resetProcessState();
        setNetworkCountry(networkCountry);
        Events events = new Events();
        MyMediation.init(app, events);
        TestSupport.waitFor(() -> !events.isEmpty());
        assertEquals(List.of("initialized"), events);
        return MyMediation.mAdsJson.keys().next();
    }

    @Test
    public void callersDuringLoadShareOneDownloadAndLaterCallersAreAnsweredAtOnce() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        // Overriding get records every path the library asks for and serves the same config for
        // each.
        server = TestSupport.serve(new HashMap<String, String>() {
            @Override
            public String get(Object path) {
                requests.add((String) path);
                return "{cap_secs:{},countries:{DEFAULT:'m'},waterfalls:{m:{p:[]}}}";
            }
        });
        setNetworkCountry("us");
        Events first = new Events(), second = new Events(), later = new Events();

        MyMediation.init(app, first);
        // This second call comes while the first download is still running, so it joins that
        // download.
        MyMediation.init(app, second);
        TestSupport.waitFor(() -> !second.isEmpty());
        // Initialisation is already done here, so this caller is answered inside init itself; the
        // assertions below need no wait.
        MyMediation.init(app, later);

        assertEquals(List.of("initialized"), first);
        assertEquals(List.of("initialized"), second);
        assertEquals(List.of("initialized"), later);
        // Exactly one request was made: the shared CONFIG download. No geo-IP request was made
        // because the network country is set.
        assertEquals(List.of(CONFIG), requests);
    }

    @Test
    public void initFailsWithoutConfigOrAfter15sSilenceAndALaterInitLoadsAgain() throws Exception {
        setNetworkCountry("us");
        Events unreachable = new Events();
        // No server is running yet, so the download fails and init reports failed.
        MyMediation.init(app, unreachable);
        TestSupport.waitFor(() -> !unreachable.isEmpty());
        assertEquals(List.of("failed"), unreachable);

        CountDownLatch answer = new CountDownLatch(1);
        List<String> served = new CopyOnWriteArrayList<>();
        server = TestSupport.serve(new HashMap<String, String>() {
            @Override
            public String get(Object path) {
                // Blocks the server thread until the latch opens, holding the download past the
                // timeout.
                awaitQuietly(answer);
                served.add((String) path);
                return "{cap_secs:{},countries:{DEFAULT:'m'},waterfalls:{m:{p:[]}}}";
            }
        });
        try {
            Events waiting = new Events();
            MyMediation.init(app, waiting);
            // After 14,900 ms there is no answer yet. The next 100 ms reach 15,000 ms, when init
            // gives up and reports failed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14900));
            assertTrue(waiting.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(List.of("failed"), waiting);

            // The late answer doesn't count; a caller after it loads again and succeeds.
            answer.countDown();
            // Waiting for the parse log proves the late body was processed, yet initialized stays
            // false and the earlier caller hears nothing more.
            TestSupport.waitFor(() -> ShadowLog.getLogsForTag("MyMediation").stream()
                    .anyMatch(log -> log.msg.contains("parsing Success")));
            assertFalse(MyMediation.initialized);
            Events retry = new Events();
            MyMediation.init(app, retry);
            TestSupport.waitFor(() -> !retry.isEmpty());
            assertEquals(List.of("initialized"), retry);
            assertEquals(List.of("failed"), waiting);
            // Two bodies were served: the late one, and the retry's own fresh download.
            assertEquals(2, served.size());
        } finally {
            // Opens the latch even when an assertion fails, so the server's handler thread is not
            // left blocked.
            answer.countDown();
        }
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    // AdMob is set up first, then init answers the caller.
    @Test
    public void forceInitAdmobInitsAfterAdmobAndTestSuiteLaunches() throws Exception {
        setNetworkCountry("us");
        bodies.put(CONFIG, "{cap_secs:{},countries:{DEFAULT:'m'},waterfalls:{m:{p:[]}}}");
        server = TestSupport.serve(bodies);
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Events events = new Events();

        MyMediation.forceInitAdmob(activity, events);
        // Still false right after the call, so init only starts once AdMob's set-up has finished.
        assertFalse(MyMediation.initializing);
        TestSupport.waitFor(() -> !events.isEmpty());
        assertEquals(List.of("initialized"), events);

        MyMediation.launchAdmobMediationTestSuite(activity);
        // The test suite's first log line names the calling app's package.
        assertTrue(ShadowLog.getLogsForTag("MediationTestSuite").get(0).msg
                .contains(activity.getPackageName()));
    }

    @Test
    public void admobSetUpRunsOnceAndQueuesCallersUntilDone() {
        List<String> ran = new ArrayList<>();
        // Both callbacks queue while the set-up is pending, and neither runs until the looper
        // idles.
        AdmobInitialization.initialize(app, () -> ran.add("first"));
        AdmobInitialization.initialize(app, () -> ran.add("second"));
        assertTrue(ran.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("first", "second"), ran);
        // Once set-up is done, a new callback runs at once. The later idle adds nothing, so the
        // set-up does not run again.
        AdmobInitialization.initialize(app, () -> ran.add("later"));
        assertEquals(List.of("first", "second", "later"), ran);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ran.size());
    }

    @Test
    public void ironSourceSetUpWithoutAnActivityWaitsForACallWithOne() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> ran = new ArrayList<>();
        // Given only the Application, ironSource set-up waits. The first call with an Activity
        // runs it, then both callbacks in order.
        IronsourceInitialization.initialize(app, "app-key", () -> ran.add("first"));
        assertTrue(ran.isEmpty());
        IronsourceInitialization.initialize(activity, "app-key", () -> ran.add("second"));
        assertEquals(List.of("first", "second"), ran);
    }

    // The placeholder shows until the banner loads; destroy takes the banner away.
    @Test
    public void ironSourceBannerReplacesPlaceholderAndDestroyRemovesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);

        MyMediation.ironSourceBannerCreate(activity, container, "app-key");
        // A placeholder is added at once. After the idle the loaded banner layout replaces it,
        // leaving one child.
        assertEquals(1, container.getChildCount());
        assertFalse(container.getChildAt(0) instanceof IronSourceBannerLayout);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof IronSourceBannerLayout);

        MyMediation.ironSourceBannerDestroy();
        assertEquals(0, container.getChildCount());

        // A banner that doesn't load hides its container.
        TestSupport.resetProcessState();
        FrameLayout failing = new FrameLayout(activity);
        MyMediation.ironSourceBannerCreate(activity, failing, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, failing.getVisibility());
    }
}
