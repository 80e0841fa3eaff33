/*
 * Runs a waterfall of ad sources for one placement. The constructor reads the placement's JSON
 * array from MyMediation.mAdsJson and makes a placeholder view. requestOne() then builds one
 * NativeAd per entry until an entry yields one, and each error reported through the shared
 * listener resumes at the next entry. The view from getAdView() is swapped inside its parent when
 * an ad loads or the walk fails, so a caller who attached it early sees the result. Expected
 * order: construct, requestOne() once, getAdView(), then destroy().
 */
package iart.com.mymediation.nativeads;

import android.app.Application;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import iart.com.mymediation.MyMediation;
import iart.com.mymediation.R;
import iart.com.mymediation.ViewGroupUtils;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdBuilder {
    private String unit_id;
    /**
     * Index of the next waterfall entry to try; it starts at 0 and only grows, so each entry is
     * tried at most once per builder.
     */
    private int adNetworkIndex;

    public static final int MAX_TIME_SECONDS = 1800;

    private JSONArray waterfall;

    private boolean is_ad_requested = false;
    private boolean is_ad_loaded = false;
    /**
     * View handed out by getAdView(): the placeholder, later the loaded ad view or an empty View.
     */
    private View native_container = null;
    private boolean is_failed = false;
    private boolean is_destroyed = false;
    private int ad_type;
    private NativeAd.Listener mListener;
    /**
     * Most recently built ad; it is destroyed when a newer entry replaces it or when the builder
     * is destroyed.
     */
    private NativeAd mInheritedAd;
    private Application app_context;
    /**
     * Wall-clock seconds of the request; stays null when requestOne() finds the builder already
     * failed, which keeps isTimedOut() false.
     */
    private Long request_ts;

    private static String TAG = "NativeAdBuilder";

    public NativeAdBuilder(Application app, String unit_id, int ad_type) {
        this.unit_id = unit_id;
        this.app_context = app;
        this.ad_type = ad_type;

        if (MyMediation.mAdsJson == null) {
            Log.w(TAG, "mAdsJson null is_failed true");
            is_failed = true;
        } else {
            // getJSONArray throws when the unit id is absent or not an array; waterfall then stays
            // null and the check below marks the builder failed.
            try {
                waterfall = MyMediation.mAdsJson.getJSONArray(unit_id);
            } catch (JSONException e) {
                Log.e(TAG, "Unit id not found in remote json");
                e.printStackTrace();
            }
            if (waterfall == null || waterfall.length() == 0) {
                Log.w(TAG, "Waterfall empty or null is_failed true");
                is_failed = true;
            }
        }

        // A failed builder still gets an empty View so getAdView() has something to return.
        if (is_failed) {
            Log.w(TAG, "Cleanview because load is failed because mAdsJson is null or " +
                    "waterfall is null or empty");
            cleanView();
        } else {
            // Any other ad_type leaves native_container null, so getAdView() will throw.
            switch (ad_type) {
                case NativeAd.NATIVE_BANNER:
                    native_container = View.inflate(app, R.layout.ad_empty_folded, null);
                    break;
                case NativeAd.NATIVE_ADVANCED:
                    native_container = View.inflate(app, R.layout.ad_empty_unfolded, null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A second call throws even when the first found the builder already failed, because
     * is_ad_requested is set before the failure check.
     */
    public void requestOne() {
        Log.d(TAG, "Native Ad requested");
        if (is_requested()) {
            throw new RuntimeException("Trying to request a previous requested ad");
        }
        is_ad_requested = true;
        if (!is_failed) {

            // One listener is shared by every ad the waterfall builds: an error moves on to the
            // next entry, a load takes the placeholder's place.
            mListener = new NativeAd.Listener() {

                public void onError() {
                    requestNextNetwork();
                }

                public void onAdLoaded(View ad_view) {
                    // Only an attached placeholder is swapped in its parent; either way the ad
                    // view becomes what getAdView() returns.
                    if (native_container != null && native_container.getParent() != null) {
                        ViewGroupUtils.replaceView(native_container, ad_view);
                    }
                    native_container = ad_view;
                    is_ad_loaded = true;
                }

                public void onAdClicked() {

                }
            };
            this.request_ts = this.getCurrentTSSeconds();
            this.requestNextNetwork();
        }
    }

    /**
     * Loops until an entry yields an ad or the builder fails. A network entry with an unknown
     * ad_network yields nothing and the loop goes on; an unknown type, an empty direct list or a
     * JSON error fails the whole waterfall. Example: for [network "x", network "admob"], index 0
     * builds nothing, index 1 builds the admob ad and the index becomes 2; if that ad later
     * errors, 2 >= length 2, so the builder fails and shows an empty View.
     */
    private void requestNextNetwork() {
        NativeAd result = null;
        while (result == null && !is_failed) {
            if ((adNetworkIndex) >= waterfall.length()) {
                Log.w(TAG, "adNetworkIndex:" + adNetworkIndex + " waterfall.length:" + waterfall.length() + " is_failed true");
                is_failed = true;
                break;
            }
            try {
                JSONObject childJSONObject = waterfall.getJSONObject(adNetworkIndex);
                if (childJSONObject.getString("type").equals("network")) {
                    JSONObject networkObj = childJSONObject.getJSONObject("data");
                    Log.w(TAG, "Building Native ad with " + networkObj.getString("ad_network"));
                    if (networkObj.getString("ad_network").equals("facebook_native_banner")) {
                        // Ad constructors sit outside the JSONException catch, so any other
                        // exception they throw, such as the ad_type check in the Facebook classes,
                        // propagates out of this method.
                        result = new NativeAdFanNativeBanner(this.app_context, networkObj.getString("unit_id"), ad_type, mListener);
                    } else if (networkObj.getString("ad_network").equals("admob")) {
                        result = new NativeAdMob(this.app_context, networkObj.getString("unit_id"), ad_type, mListener);

                    } else if (networkObj.getString("ad_network").equals("facebook_native_ad")) {
                        result = new NativeAdFanNative(this.app_context, networkObj.getString("unit_id"), ad_type, mListener);

                    } else if (networkObj.getString("ad_network").equals("admob_inline")) {
                        result = new NativeAdMobInlineAdaptive(this.app_context, networkObj.getString("unit_id"), ad_type, mListener);

                    }
                } else if (childJSONObject.getString("type").equals("direct")) {
                    JSONArray directAdsJsonArray = childJSONObject.getJSONArray("data");
                    if (directAdsJsonArray.length() > 0) {
                        Random rand = new Random();
                        int random_index = rand.nextInt(directAdsJsonArray.length());
                        JSONObject direct_ad = (JSONObject) directAdsJsonArray.get(random_index);

                        // NativeAdDirect calls onAdLoaded from its own constructor, so the
                        // container is already replaced before result is assigned.
                        result = new NativeAdDirect(this.app_context, direct_ad, this.ad_type, mListener);
                    } else {
                        Log.w(TAG, "Empty direct campaigns. is_failed true");
                        is_failed = true;
                    }
                } else {
                    Log.w(TAG, "Empty data. No network neither direct is_failed true");
                    is_failed = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
                Log.w(TAG, "JSONException is_failed true. " + e.getMessage());
                is_failed = true;
            }

            // Also advances after a successful build, so the next error resumes at the following
            // entry.
            adNetworkIndex++;
        }
        if (result != null) {
            // The previously built ad, if any, is destroyed before the new one is kept.
            if (mInheritedAd != null) mInheritedAd.destroy();
            mInheritedAd = result;

        }

        if (is_failed) {
            Log.w(TAG, "CleanView because is_failed in requestNextNetwork method");
            cleanView();
        }
    }

    private void cleanView() {
        View res = new View(this.app_context);
        if (native_container != null && native_container.getParent() != null) {
            ViewGroupUtils.replaceView(native_container, res);
        }
        native_container = res;
    }

    public boolean is_loaded() {
        return this.is_ad_loaded;
    }

    public boolean is_requested() {
        return this.is_ad_requested;
    }

    /**
     * Reads the advertising id on a separate thread because getAdvertisingIdInfo blocks and may
     * not run on the main thread; a null result or any exception just ends the thread.
     */
    private void showLogcatDeviceInfo() {
        Runnable receiveAdIdRunnable = new Runnable() {
            public void run() {
                AdvertisingIdClient.Info idInfo;

                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(NativeAdBuilder.this.app_context);
                    if (idInfo == null) {
                        return;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "get id info error");
                    e.printStackTrace();
                    return;
                }
                Log.d(TAG, "Device advertising Id info:" + idInfo.getId());
            }
        };
        Thread adIdThread = new Thread(receiveAdIdRunnable, "GetAdvertisingInfoThread");
        adIdThread.setPriority(3);
        adIdThread.start();
    }

    /**
     * Only a ViewGroup container is cleared and dropped; a plain View such as the empty one from
     * cleanView() is kept and still returned by getAdView(). Clearing the parent removes all of
     * that parent's children, not only this container.
     */
    public void destroy() {
        is_destroyed = true;
        if (native_container != null && native_container instanceof ViewGroup) {
            if (native_container.getParent() != null && native_container.getParent() instanceof ViewGroup) {
                ((ViewGroup) native_container.getParent()).removeAllViews();
            }
            ((ViewGroup) native_container).removeAllViews();
            native_container = null;
        }
        if (mInheritedAd != null) {
            mInheritedAd.destroy();
            mInheritedAd = null;
        }
    }

    /**
     * Detaches the container from its current parent, cast to ViewGroup, so the caller can add it
     * elsewhere.
     */
    public View getAdView() {
        if (native_container == null) {
            throw new RuntimeException("You are trying to getView after call 'destroy()' or before 'request()' ad");
        }
        if (native_container.getParent() != null) {
            ((ViewGroup) native_container.getParent()).removeView(native_container);
        }
        return native_container;
    }

    /**
     * Example: a request at 1000 s reads as timed out from 2801 s on, because 1000 + 1800 = 2800
     * must be strictly smaller than the current time.
     */
    public boolean isTimedOut() {
        return this.request_ts == null ? false : (this.request_ts + MAX_TIME_SECONDS) < this.getCurrentTSSeconds();
    }

    private long getCurrentTSSeconds() {
        return System.currentTimeMillis() / 1000L;
    }
}
