/*
 * Robolectric runs of the phone activity's flows: policy and notification permission on first
 * launch, the splash whose interstitial depends on the time since the last run, the cast check
 * card following routes as devices come and go, the test button's chooser and cast session, the
 * local test page and the Play services error dialog. Each test starts with Play services
 * installed, and a local HTTP server serves the mediation config when a test needs ads.
 */
package com.melnovio.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.cast.framework.CastContext;
import com.sun.net.httpserver.HttpServer;

import iart.com.mymediation.MyMediation;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The mediation config the server returns: only a DEFAULT country, pointing at waterfall w,
     * whose post_splash and native_select_test placements each hold one admob unit; cap_secs is
     * empty.
     */
    private static final String CONFIG = "{\"cap_secs\":{},\"countries\":{\"DEFAULT\":\"w\"},\"waterfalls\":{\"w\":{"
            + "\"post_splash\":[{\"type\":\"network\",\"data\":{\"ad_network\":\"admob\",\"unit_id\":\"splash\"}}],"
            + "\"native_select_test\":[{\"type\":\"network\",\"data\":{\"ad_network\":\"admob\",\"unit_id\":\"native\"}}]}}}";

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Epoch seconds written by launchAccepted, kept so a test can measure how far the launch moved
     * the stored last run.
     */
    private long lastRunStored;

    @Before
    public void setUp() {
        // Play services must be present or the launch shows its error dialog instead of the flow,
        // which the last test relies on.
        TestSupport.installPlayServices();
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the server frees the config port for the next test's serve, and clearing the
        // statics lets the next test start like a new process.
        if (server != null) server.stop(0);
        TestSupport.resetProcessState();
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A later launch: the policy was accepted, and the last run was the given seconds ago. */
    private MainActivity launchAccepted(long secondsSinceLastRun) {
        // Activity.getPreferences on MainActivity reads this same file, the one accept writes in
        // the first test, so the policy screen is skipped.
        context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putBoolean("ACCEPTED_ADS", true).commit();
        // Epoch seconds minus the gap: with a gap of 10 and a clock at 1000, 990 is stored.
        lastRunStored = System.currentTimeMillis() / 1000L - secondsSinceLastRun;
        context.getSharedPreferences("file_pref", Context.MODE_PRIVATE).edit()
                .putLong("last_run_timestamp", lastRunStored).commit();
        return launch();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MainActivity checkScreen(String castDevices) {
        // Comma-separated names of the cast devices that discovery reports; an empty value reports
        // none.
        System.setProperty("cast.devices", castDevices);
        MainActivity activity = launchAccepted(0);
        activity.findViewById(R.id.btn_next).performClick();
        // Moves the main looper's clock one second so work the check screen posts with a delay has
        // run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void firstLaunchShowsPolicyAndAcceptAsksForNotificationsThenStartsSplash() {
        MainActivity activity = launch();
        // Notifications are not granted here, so accept asks for them and the splash holds until
        // the answer comes.
        activity.findViewById(R.id.accept_btn).performClick();

        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("ACCEPTED_ADS", false));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNotNull("the splash waits for the answer", activity.findViewById(R.id.accept_btn));

        // A result of 0 is PackageManager.PERMISSION_GRANTED; this answer lets the splash replace
        // the policy screen and start mediation.
        activity.onRequestPermissionsResult(MainActivity.PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{0});
        assertNull(activity.findViewById(R.id.accept_btn));
        assertTrue(MyMediation.initializing);

        // Preferences survive within the test, so the stored acceptance applies to this second
        // launch.
        MainActivity later = launch();
        assertNull("later launches skip the policy", later.findViewById(R.id.accept_btn));
    }

    @Test
    public void acceptWithNotificationsGrantedStartsSplashAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = launch();
        activity.findViewById(R.id.accept_btn).performClick();

        // With the permission already held nothing is requested, and accept goes straight to the
        // splash.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(activity.findViewById(R.id.accept_btn));
        assertTrue(MyMediation.initializing);
    }

    @Test
    public void splashShowsTheInterstitialOnlyAfterMoreThanTenSeconds() throws Exception {
        server = TestSupport.serve(Map.of("/com.melnovio.chromecast.json", CONFIG));
        MainActivity activity = launchAccepted(10);
        // The launch writes the current time back, so gap is the real time since the stored last
        // run: 10, or 11 when a second boundary passes in between.
        long gap = context.getSharedPreferences("file_pref", Context.MODE_PRIVATE)
                .getLong("last_run_timestamp", 0) - lastRunStored;
        TestSupport.waitFor(() -> activity.findViewById(R.id.btn_next) != null);
        // The launch may fall a second later than the stored time was taken.
        assertEquals(gap > 10, MyMediation.getLastRequestTimeSecond("post_splash") > 0);

        // Fresh process state and Play services for a second launch, with the server still serving
        // the config.
        TestSupport.resetProcessState();
        TestSupport.installPlayServices();
        // 12 s stays above the threshold even with no slip, so the request always happens.
        MainActivity later = launchAccepted(12);
        TestSupport.waitFor(() -> later.findViewById(R.id.btn_next) != null);
        assertTrue(MyMediation.getLastRequestTimeSecond("post_splash") > 0);
    }

    @Test
    public void launcherRunGoesPolicySplashIntroCheckWithAdsAndCastDevices() throws Exception {
        server = TestSupport.serve(Map.of("/com.melnovio.chromecast.json", CONFIG));
        System.setProperty("cast.devices", "Living room TV,Bedroom TV");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The manifest's launcher intent picks the activity, which must be MainActivity or a
        // subclass, the way a launcher would start the app.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(MainActivity.class), launcher)
                .setup().get();

        activity.findViewById(R.id.accept_btn).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.btn_next) != null);
        // With no last run stored, the splash still requests its interstitial.
        assertTrue("the post_splash interstitial was shown", MyMediation.getLastRequestTimeSecond("post_splash") > 0);

        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two device names give found, and reaching the check screen records the last access time
        // that the rescue notification compares against.
        assertEquals(context.getString(R.string.found), text(activity, R.id.check_title));
        assertTrue(context.getSharedPreferences(MainApp.LOCAL_DATA, Context.MODE_PRIVATE)
                .contains(MainApp.LAST_ACCESS_CURRENT_TIME));
        // The card's first child is the ad view that the native_select_test placement filled.
        View ad = ((FrameLayout) activity.findViewById(R.id.cv_cardview_native_ad)).getChildAt(0);
        assertTrue("the native_select_test ad fills the card", ad instanceof NativeAdView);
    }

    @Test
    public void splashGoesToIntroWhenTheConfigCannotBeLoaded() throws Exception {
        // No server is listening, so the config download fails; the splash still reaches the intro
        // but mediation never becomes initialized.
        MainActivity activity = launchAccepted(60);
        TestSupport.waitFor(() -> activity.findViewById(R.id.btn_next) != null);
        assertFalse(MyMediation.initialized);
    }

    @Test
    public void checkCardShowsFoundAndFollowsRouteChanges() {
        MainActivity activity = checkScreen("Living room TV,Bedroom TV");
        assertEquals(context.getString(R.string.found), text(activity, R.id.check_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_test).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_wheel).getVisibility());

        // The devices leave the network: the next scan publishes no routes.
        System.setProperty("cast.devices", "");
        // Re-sending each provider its current discovery request makes it scan again and publish
        // the now empty device list.
        for (MediaRouter.ProviderInfo provider : MediaRouter.getInstance(context).getProviders()) {
            provider.getProviderInstance().onDiscoveryRequestChanged(
                    provider.getProviderInstance().getDiscoveryRequest());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.not_found), text(activity, R.id.check_title));
        assertEquals(context.getString(R.string.check_chromecast), text(activity, R.id.check_description));
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_test).getVisibility());
    }

    @Test
    public void checkCardShowsNotFoundWithoutDevices() {
        MainActivity activity = checkScreen("");
        assertEquals(context.getString(R.string.not_found), text(activity, R.id.check_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.check_description).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_test).getVisibility());
    }

    @Test
    public void testButtonOpensThemedChooserWithDevicesAndStopEndsTheSession() {
        MainActivity activity = checkScreen("Living room TV,Bedroom TV");
        TextView test = activity.findViewById(R.id.btn_test);
        // The first tap opens the chooser and turns the button into stop.
        test.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getString(R.string.stop), test.getText().toString());
        // The first fragment is the themed chooser, listing one row for each of the two device
        // names.
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(chooser instanceof ThemeableMediaRouterChooserDialogFragment);
        Dialog dialog = chooser.getDialog();
        ListView routes = dialog.findViewById(androidx.mediarouter.R.id.mr_chooser_list);
        assertEquals(2, routes.getAdapter().getCount());

        // Picking the first row selects its route and opens a cast session.
        routes.performItemClick(routes.getAdapter().getView(0, null, routes), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession());

        // The second tap ends the session and moves the router back to its default route.
        test.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.start), test.getText().toString());
        assertNull(CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession());
        assertTrue(MediaRouter.getInstance(context).getSelectedRoute().isDefault());
    }

    @Test
    public void localTestOpensTheTestPage() {
        MainActivity activity = checkScreen("");
        activity.findViewById(R.id.btn_test_local).performClick();
        // The local test button starts ExternalWeb with the page's title and url as extras.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExternalWeb.class.getName(), page.getComponent().getClassName());

        ExternalWeb web = Robolectric.buildActivity(ExternalWeb.class, page).setup().get();
        assertEquals(context.getString(R.string.local_test_title), web.getTitle().toString());
        // ExternalWeb's content view is the WebView itself, so it is the content frame's first
        // child.
        android.webkit.WebView view = (android.webkit.WebView)
                ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(context.getString(R.string.test_url), shadowOf(view).getLastLoadedUrl());

        // The TV activity's next button opens the same test page.
        MainActivityATV tv = Robolectric.buildActivity(MainActivityATV.class).setup().get();
        tv.findViewById(R.id.btn_next_atv).performClick();
        Intent tvPage = shadowOf(tv).getNextStartedActivity();
        assertEquals(ExternalWeb.class.getName(), tvPage.getComponent().getClassName());
        assertEquals(context.getString(R.string.test_url), tvPage.getStringExtra("url"));
    }

    @Test
    public void missingPlayServicesShowsErrorDialogAndCancelClosesTheScreen() {
        // Removing the Play services package makes the check fail on launch.
        shadowOf(context.getPackageManager()).removePackage("com.google.android.gms");
        MainActivity activity = launch();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // The dialog alone does not end the screen; cancelling it does.
        assertFalse(activity.isFinishing());

        error.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
