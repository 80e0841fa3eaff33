/*
 * Adapts Unity Ads to InterstitialBase. Each request registers a listener, sets consent metadata
 * and initializes the SDK with unit_id as the game id. It also starts a five-second timeout on the
 * main thread. Whichever comes first decides the request's outcome: a ready event for the "video"
 * placement, an error, or the timeout. The listener and timeout handler are fields, so a new
 * request or destroy can cancel the old ones.
 */
package iart.com.mymediation.interstitialsads;

import android.app.Activity;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

@SuppressWarnings("FieldCanBeLocal")
public class InterstitialUnityAds extends InterstitialBase {
    private static String TAG = "LoadInterstitialAd";
    private IUnityAdsListener myAdsListener;
    /**
     * Start, finish and ready events for any other placement are ignored.
     */
    private String unityPlacement = "video";
    private Handler timeout_handler;
    /**
     * Set when the timeout fires, after which ready and error events report nothing.
     */
    private Boolean is_timedout = false;

    /**
     * Constructor
     */
    public InterstitialUnityAds(Activity activity, String unit_id, Listener mListener) {
        super(activity, unit_id, mListener);
    }

    @Override
    public void requestOne() {
        // A new request drops the previous request's listener and timeout state.
        if (myAdsListener != null) UnityAds.removeListener(myAdsListener);
        if (timeout_handler != null) timeout_handler.removeCallbacksAndMessages(null);
        is_timedout = false;
        myAdsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String p) {
                // A matching ready cancels the timeout. For example, ready at 3 s gives
                // onAdLoaded, and the timer never fires. If the timer fired at 5 s, a ready at 6 s
                // is ignored.
                if(timeout_handler != null && unityPlacement.equals(p)){
                    timeout_handler.removeCallbacksAndMessages(null);
                }
                if(is_timedout == true) return;
                // Events for other placements are ignored, and leave the timeout running.
                if (!unityPlacement.equals(p)) return;
                mListener.onAdLoaded();
            }

            @Override
            public void onUnityAdsStart(String p) {
                if (!unityPlacement.equals(p)) return;
                mListener.onAdShowed();
            }

            @Override
            public void onUnityAdsFinish(String p, UnityAds.FinishState finishState) {
                if (!unityPlacement.equals(p)) return;
                mListener.onAdClosed();
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                // An error for any placement cancels the timeout and is reported as a load
                // failure, unless the timeout already fired.
                if(timeout_handler != null){
                    timeout_handler.removeCallbacksAndMessages(null);
                }
                if(is_timedout == true) return;
                mListener.onAdFailedToLoad();
            }
        };

        String gameId = unit_id;
        Boolean debugMode = false;

        // Set true when testing
        if (Debug.isDebuggerConnected()) {
            UnityAds.setDebugMode(true);
            debugMode = true;
        }

        // GDPR personalisation
        MetaData gdpr = new MetaData(activity);
        gdpr.set("gdpr.consent", true);
        gdpr.set("privacy.consent", true);
        gdpr.commit();

        UnityAds.addListener(myAdsListener);
        // Initialize is called on every request, with the listener already registered to receive
        // its events.
        UnityAds.initialize(activity.getApplication(), gameId, debugMode);

        // The 5000 ms timer reports onAdFailedToLoad, and from then on later SDK events for this
        // request report nothing.
        timeout_handler = new Handler(Looper.getMainLooper());
        timeout_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                is_timedout = true;
                mListener.onAdFailedToLoad();
            }
        },5000);
    }

    @Override
    public boolean isReady() {
        // Asks the SDK without naming a placement, so readiness does not depend on unityPlacement.
        return UnityAds.isReady();
    }

    @Override
    public void show() {
        UnityAds.show(activity);
    }

    @Override
    public void destroy() {
        // Cancelling the timer keeps it from reporting a failure after destroy, and removing the
        // listener stops SDK events from reaching mListener.
        super.destroy();
        if (timeout_handler != null) {
            timeout_handler.removeCallbacksAndMessages(null);
            timeout_handler = null;
        }
        if (myAdsListener != null) {
            UnityAds.removeListener(myAdsListener);
            myAdsListener = null;
        }
    }
}
