/*
 * Loads and shows ironSource interstitials through the SDK's static API, which keeps one
 * interstitial state and one listener for every instance. requestOne builds a listener that
 * forwards SDK events to mListener and hands it to the SDK, either after a one-time initialization
 * or directly. The static sdk_listener records whose listener the SDK currently holds, so that
 * destroy removes it only when it belongs to this instance. isReady and show check the SDK-wide
 * ready state rather than anything held by the instance.
 */
package iart.com.mymediation.interstitialsads;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import iart.com.mymediation.IronsourceInitialization;

import java.lang.ref.WeakReference;

public class InterstitialIronSource extends InterstitialBase {

    private static String TAG = "InterstitialIronSourceLoadInterstitialAd";

    /**
     * Shared by all instances, so only the first requestOne in the process starts initialization.
     * The flag turns true before the SDK finishes, so a request made in between takes one of the
     * later branches.
     */
    private static boolean init = false;
    /**
     * The listener last handed to the SDK, which holds one for all instances.
     */
    private static InterstitialListener sdk_listener;
    private InterstitialListener mInterstitialAdListener;
    /**
     * Set by destroy. Once it is true, the initialization callback neither sets the listener nor
     * loads.
     */
    private boolean destroyed = false;
    private String unit_id;

    public InterstitialIronSource(final Activity context, String unit_id, final Listener callback) {
        super(context, unit_id, callback);
        this.unit_id = unit_id;
    }


    @Override
    public void requestOne() {

        mInterstitialAdListener = new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                mListener.onAdLoaded();
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                mListener.onAdFailedToLoad();
            }

            @Override
            public void onInterstitialAdOpened() {
                // Opening and show success are only logged, so mListener.onAdShowed is never
                // called for this network.
                Log.d(TAG, "Ad onInterstitialAdOpened");
            }

            @Override
            public void onInterstitialAdClosed() {
                mListener.onAdClosed();
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                Log.d(TAG, "Ad onInterstitialAdShowSucceeded");
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                // Reported as show() reports an ad that is not ready.
                mListener.onAdFailedToLoad();
            }

            @Override
            public void onInterstitialAdClicked() {
                mListener.onAdClicked();
            }
        };


        final WeakReference<InterstitialIronSource> weak_instances = new WeakReference<InterstitialIronSource>(this);
        // There are three paths: first use initializes, then loads. Later calls load only when no
        // interstitial is ready, and otherwise report it as loaded at once. Each path hands this
        // instance's listener to the SDK, so the ad's events reach the instance that shows it.
        if(init == false) {
            init = true;
            IronsourceInitialization.initialize(activity, unit_id, new Runnable() {
                @Override
                public void run() {
                    InterstitialIronSource instance = weak_instances.get();
                    if (instance != null && !instance.destroyed) {
                        IronSource.setInterstitialListener(instance.mInterstitialAdListener);
                        sdk_listener = instance.mInterstitialAdListener;
                        // Consent is set to true before each load this class starts.
                        IronSource.setConsent(true);
                        IronSource.loadInterstitial();
                    }
                }
            });
        } else if(IronSource.isInterstitialReady() == false){
            IronSource.setInterstitialListener(mInterstitialAdListener);
            sdk_listener = mInterstitialAdListener;
            IronSource.setConsent(true);
            IronSource.loadInterstitial();
        } else {
            IronSource.setInterstitialListener(mInterstitialAdListener);
            sdk_listener = mInterstitialAdListener;
            // An interstitial the SDK already has ready, which may have been loaded for another
            // instance, is reported as loaded without a new request.
            mListener.onAdLoaded();
        }


    }

    @Override
    public boolean isReady() {
        return IronSource.isInterstitialReady();
    }

    @Override
    public void show() {
        // Readiness is checked on the SDK, so an ad loaded by another instance's request can also
        // be shown from here.
        if(isReady()) IronSource.showInterstitial();
        else mListener.onAdFailedToLoad();
    }

    @Override
    public void destroy() {
        // Setting the flag first keeps a load still waiting on initialization from attaching this
        // instance's listener.
        destroyed = true;
        if(mInterstitialAdListener != null) {
            // The SDK-wide listener is removed only if it is this instance's.
            if (sdk_listener == mInterstitialAdListener) IronSource.removeInterstitialListener();
            mInterstitialAdListener = null;
        }
        super.destroy();
    }

}
