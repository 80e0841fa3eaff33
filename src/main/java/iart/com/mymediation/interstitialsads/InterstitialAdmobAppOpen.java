/*
 * Loads and shows an AdMob app-open ad in portrait through the InterstitialBase contract. Unlike
 * the other formats, the loaded ad and the listener that receives show events are static, so every
 * instance shares them and whichever instance set them last wins. requestOne loads once
 * initialization runs, onAdLoaded marks this instance ready, and show attaches fresh full-screen
 * callbacks before presenting. Dismissal reports onAdClosed and then clears both the shared ad and
 * the shared listener.
 */
package iart.com.mymediation.interstitialsads;

import android.app.Activity;
import android.os.Debug;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import iart.com.mymediation.AdmobInitialization;

import java.lang.ref.WeakReference;

public class InterstitialAdmobAppOpen extends InterstitialBase {
    private String unit_id;
    private static String TAG = "InterstitialAdmobAppOpen";


    /**
     * Set on load and cleared by a failed load, a failed or dismissed show, or any instance's
     * destroy().
     */
    public static AppOpenAd appOpenAd = null;

    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    public static boolean loaded;

    private boolean destroyed = false;
    private boolean is_ready = false;
    /**
     * Overwritten by every constructor and every successful load, so show events go to whichever
     * listener was set last.
     */
    public static InterstitialBase.Listener mStaticListener;

    public InterstitialAdmobAppOpen(Activity activity, String unit_id, InterstitialBase.Listener mListener) {
        super(activity, unit_id, mListener);

        mStaticListener = mListener;
        this.unit_id = unit_id;

        if (Debug.isDebuggerConnected()) {
            // With a debugger attached, the unit id passed in is replaced by the app-open test
            // unit that MyMAppOpenAdManager uses too.
            this.unit_id = "ca-app-pub-3940256099942544/3419835294";
        }
    }


    public void requestOne() {
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        Log.d(TAG, "App Open Ad Loaded");
                        // is_ready is set here and cleared by show(), so each loaded ad is ready
                        // once. The shared listener, which a dismissal clears, is this instance's
                        // again for the ad's show or the activity that presents it.
                        is_ready = true;
                        appOpenAd = ad;
                        mStaticListener = mListener;
                        mListener.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d(TAG, "Ad failed to load. Error Code " + loadAdError.getMessage() + "- " + loadAdError.getCode());
                        // A failed load clears the shared ad but leaves is_ready as it was, so
                        // show() can then reach the null check below.
                        appOpenAd = null;
                        mListener.onAdFailedToLoad();
                    }
                };

        // As in the other formats, the load is skipped when the instance has been destroyed before
        // initialization runs.
        final WeakReference<InterstitialAdmobAppOpen> weak_instances = new WeakReference<>(this);

        AdmobInitialization.initialize(activity.getApplication(), new Runnable() {
            @Override
            public void run() {
                InterstitialAdmobAppOpen ad_instance = weak_instances.get();
                if (ad_instance != null && !ad_instance.destroyed) {

                    AdRequest request = new AdRequest.Builder().build();
                    AppOpenAd.load(
                            activity, unit_id, request,
                            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
                }
            }
        });

    }

    public boolean isReady() {
        return is_ready;
    }


    public void show() {

        // Here a show without a ready ad throws instead of reporting onAdFailedToLoad, so callers
        // must check isReady() first.
        if (!is_ready) {
            throw new RuntimeException("Call request method and check if ad is ready before try showing");
        }

        // is_ready belongs to this instance but the ad is shared, so another instance's failed
        // load, show or destroy can leave it null while this instance is still marked ready.
        if (appOpenAd == null) {
            throw new RuntimeException("Calling appopenad empty. Probably before used");
        }

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // A failed show is reported as a close, as the other AdMob formats do.
                        mStaticListener.onAdClosed();
                        appOpenAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Showing is not reported to the listener; it only hears about closing.
                        super.onAdShowedFullScreenContent();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.w("AppOpenDemo", "onAppOpenAdClosed");

                        // Notified before the shared listener is cleared; a later show needs a new
                        // load to set it again.
                        mStaticListener.onAdClosed();
                        mStaticListener = null;

                        appOpenAd = null;
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // Cleared before presenting, so a second show() without a new load throws.
        is_ready = false;
        appOpenAd.show(activity);
    }

    /**
     * Marks only this instance as destroyed, yet clears the shared ad whenever one is held,
     * including one loaded by another instance.
     */
    public void destroy() {
        super.destroy();

        destroyed = true;
        if (appOpenAd != null) {
            loadCallback = null;
            appOpenAd = null;
        }
    }


}
