/*
 * Robolectric tests for native ad slots handed out by MyMNative, run against stub ad SDKs that
 * answer every load on a later main-looper turn. Each test configures units through initWith, puts
 * the placeholder from getAd into a parent FrameLayout, and then drains the looper with idle() so
 * that load callbacks run. The tests check how the slot's child view changes: it is swapped for
 * the loaded view, kept after a reload, or left blank after failure. Reflection reads the private
 * fields native_ads_cache and request_ts, so renaming either field breaks these tests.
 */
package iart.com.mymediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;

import iart.com.mymediation.nativeads.NativeAd;
import iart.com.mymediation.nativeads.NativeAdBuilder;

import java.lang.reflect.Field;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest extends LibraryTestBase {

    /**
     * Runs the tasks queued on the paused main looper, including tasks posted while it runs, so
     * one call carries a load through every network the waterfall tries.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The slot a caller fills: a parent holding the ad's current view. */
    private FrameLayout slotWith(NativeAdBuilder ad) {
        // The ad's view must already have a parent, because the checks below look for the loaded
        // view in that same parent.
        FrameLayout slot = new FrameLayout(app);
        slot.addView(ad.getAdView());
        return slot;
    }

    // The placeholder holds the place until the ad loads, past a failing network.
    @Test
    public void loadedAdReplacesThePlaceholderInItsParent() throws Exception {
        initWith("n:[" + net("admob", "") + "," + net("admob", "n1") + "]", "");
        NativeAdBuilder ad = MyMNative.getInstance(app, "n", NativeAd.NATIVE_ADVANCED).getAd();
        FrameLayout slot = slotWith(ad);
        View placeholder = slot.getChildAt(0);
        assertFalse(ad.is_loaded());

        // Nothing is delivered before this call, which is why is_loaded was still false above.
        idle();
        assertTrue(ad.is_loaded());
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof NativeAdView);
        // A different child in the same single position shows that the placeholder was replaced
        // rather than kept alongside.
        assertNotSame(placeholder, slot.getChildAt(0));
        TextView title = slot.getChildAt(0).findViewById(R.id.native_ad_title);
        // "Test ad" is the fixed headline of the stub AdMob native ad.
        assertEquals("Test ad", title.getText().toString());
    }

    @Test
    public void audienceNetworkAdsFillTheSlotWithTheirAdChoicesLayout() throws Exception {
        initWith("n:[" + net("facebook_native_ad", "f1") + "],b:[" + net("facebook_native_banner", "f2") + "]", "");
        FrameLayout advanced = slotWith(MyMNative.getInstance(app, "n", NativeAd.NATIVE_ADVANCED).getAd());
        FrameLayout banner = slotWith(MyMNative.getInstance(app, "b", NativeAd.NATIVE_BANNER).getAd());
        idle();
        // Both the advanced and the banner format must produce the same root layout, with an ad
        // choices view inside it.
        for (FrameLayout slot : new FrameLayout[]{advanced, banner}) {
            assertTrue(slot.getChildAt(0) instanceof NativeAdLayout);
            ViewGroup choices = slot.getChildAt(0).findViewById(R.id.ad_choices_container);
            assertTrue(choices.getChildAt(0) instanceof AdOptionsView);
        }
    }

    @Test
    public void inlineBannerThatLoadsAgainStaysInTheSlot() throws Exception {
        initWith("n:[" + net("admob_inline", "i1") + "]", "");
        FrameLayout slot = slotWith(MyMNative.getInstance(app, "n", NativeAd.NATIVE_ADVANCED).getAd());
        idle();
        // The inline banner is not the slot's child itself; it is the first child of a wrapping
        // group.
        AdView banner = (AdView) ((ViewGroup) slot.getChildAt(0)).getChildAt(0);

        // The banner's auto-refresh.
        banner.loadAd(new AdRequest.Builder().build());
        // A second onAdLoaded from the same AdView must neither add a view nor rebuild the wrapper
        // around it.
        idle();
        assertEquals(1, slot.getChildCount());
        assertSame(banner, ((ViewGroup) slot.getChildAt(0)).getChildAt(0));
    }

    @Test
    public void failedWaterfallOrUnknownSlotLeavesABlankView() throws Exception {
        initWith("n:[" + net("admob", "") + "," + net("facebook_native_ad", "") + "]", "");
        NativeAdBuilder ad = MyMNative.getInstance(app, "n", NativeAd.NATIVE_ADVANCED).getAd();
        FrameLayout slot = slotWith(ad);
        idle();
        assertEquals(1, slot.getChildCount());
        // Checks the exact class, because a subclass such as a loaded ad view would also pass an
        // instanceof test.
        assertSame(View.class, slot.getChildAt(0).getClass());
        assertFalse(ad.is_loaded());

        // An unconfigured unit gives a blank view at once, without any looper turn.
        NativeAdBuilder unknown = MyMNative.getInstance(app, "missing", NativeAd.NATIVE_BANNER).getAd();
        assertSame(View.class, unknown.getAdView().getClass());
    }

    @Test
    public void cacheRefillsAndSkipsAdsOlderThan30Minutes() throws Exception {
        initWith("n:[" + net("admob", "n1") + "]", "");
        MyMNative slots = MyMNative.getInstance(app, "n", NativeAd.NATIVE_BANNER);
        // Lets the first load finish so that getAd returns an ad that is already loaded.
        idle();
        NativeAdBuilder first = slots.getAd();
        assertTrue(first.is_loaded());
        // A second turn gives the refill started by the previous getAd time to load, so the next
        // ad is a different, ready object.
        idle();
        NativeAdBuilder second = slots.getAd();
        assertNotSame(first, second);
        assertTrue(second.is_loaded());

        idle();
        NativeAdBuilder old = cached(slots).getFirst();
        Field requestTs = NativeAdBuilder.class.getDeclaredField("request_ts");
        requestTs.setAccessible(true);
        // Moves the cached ad's request time back by MAX_TIME_SECONDS plus one second, which puts
        // it just past the age limit.
        requestTs.set(old, System.currentTimeMillis() / 1000 - NativeAdBuilder.MAX_TIME_SECONDS - 1);
        NativeAdBuilder fresh = slots.getAd();
        assertNotSame(old, fresh);
        assertFalse(fresh.isTimedOut());
        // The stale entry is not handed out, and one entry remains in the cache.
        assertEquals(1, cached(slots).size());
        idle();
        // The fresh ad loads only on the next looper turn.
        assertTrue(fresh.is_loaded());
    }

    @Test
    public void destroyedSlotsAreBuiltAnewForTheirUnit() throws Exception {
        initWith("n:[" + net("admob", "n1") + "]", "");
        MyMNative slots = MyMNative.getInstance(app, "n", NativeAd.NATIVE_BANNER);
        slots.destroy();

        MyMNative again = MyMNative.getInstance(app, "n", NativeAd.NATIVE_BANNER);
        // After destroy, getInstance builds a new object instead of returning the destroyed one.
        assertNotSame(slots, again);
        idle();
        assertTrue(again.getAd().is_loaded());
    }

    @SuppressWarnings("unchecked")
    private static LinkedList<NativeAdBuilder> cached(MyMNative slots) throws Exception {
        // Reads the private cache by its field name, so the tests see the same list that getAd
        // draws from.
        Field cache = MyMNative.class.getDeclaredField("native_ads_cache");
        cache.setAccessible(true);
        return (LinkedList<NativeAdBuilder>) cache.get(slots);
    }
}
