/*
 * Adapts a MoPub interstitial to InterstitialBase. requestOne builds a listener that forwards each
 * SDK event to mListener, then starts the SDK through MopubInitialization using this unit id.
 * After start-up, a callback creates and loads the ad if the instance still exists and is not
 * destroyed. isReady and show defer to that ad, and destroy releases it and calls MoPub.onDestroy
 * with the activity.
 */
package iart.com.mymediation.interstitialsads;

import android.app.Activity;
import android.os.Debug;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import iart.com.mymediation.MopubInitialization;

import java.lang.ref.WeakReference;

@SuppressWarnings("FieldCanBeLocal")
public class InterstitialMopub extends InterstitialBase {
    private static String TAG = "LoadInterstitialAd";

    private MoPubInterstitial mInterstitial;
    private MoPubInterstitial.InterstitialAdListener mInterstitialAdListener;

    private boolean destroyed = false;
    private String unit_id;

    /**
     * Constructor
     */
    public InterstitialMopub(Activity activity, String unit_id, InterstitialBase.Listener mListener) {
        super(activity, unit_id, mListener);
        this.unit_id = unit_id;
        // With a debugger attached, the given unit id is replaced by a fixed test id. That test id
        // then also reaches MopubInitialization.
        if (Debug.isDebuggerConnected()) {
            this.unit_id = "24534e1901884e398f1253216226017e";
        }
    }

    @Override
    public void requestOne() {
        // Each listener method maps one SDK event one-to-one onto mListener. The MoPub error code
        // is dropped.
        mInterstitialAdListener = new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                mListener.onAdLoaded();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                mListener.onAdFailedToLoad();
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                mListener.onAdShowed();
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                mListener.onAdClicked();
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                mListener.onAdClosed();
            }
        };

        if (Debug.isDebuggerConnected()) {
            new SdkConfiguration.Builder(unit_id).withLogLevel(MoPubLog.LogLevel.DEBUG).build();
        } else {
            new SdkConfiguration.Builder(unit_id).build();
        }

        // Held weakly so that a pending start-up does not keep this instance alive. The callback
        // returns if the instance was collected or destroyed.
        final WeakReference<InterstitialMopub> weak_instances = new WeakReference<>(this);
        // The unit id configures the SDK only if this is the first MopubInitialization call.
        MopubInitialization.initialize(activity.getApplication(), unit_id, new Runnable() {
            @Override
            public void run() {
                InterstitialMopub mopub = weak_instances.get();
                if (mopub == null) return;
                if (mopub.destroyed == true) return;

                mopub.mInterstitial = new MoPubInterstitial(mopub.activity, mopub.unit_id);
                mopub.mInterstitial.setInterstitialAdListener(mopub.mInterstitialAdListener);
                mopub.mInterstitial.load();
            }
        });
    }

    @Override
    public boolean isReady() {
        // False until the start-up callback has created the ad and MoPub reports it ready.
        return mInterstitial != null && mInterstitial.isReady();
    }

    @Override
    public void show() {
        if (mInterstitial != null) {
            mInterstitial.show();
        } else {
            // Showing before any ad exists is reported as a load failure.
            mListener.onAdFailedToLoad();
        }
    }

    @Override
    public void destroy() {
        // Set first, so a start-up callback still pending skips creating an ad.
        destroyed = true;

        // Release the ad and its listener.
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
            mInterstitialAdListener = null;
        }

        // Runs on every destroy, even when no ad was created.
        MoPub.onDestroy(activity);
        super.destroy();
    }
}
