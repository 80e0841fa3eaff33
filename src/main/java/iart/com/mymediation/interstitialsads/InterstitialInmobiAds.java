/*
 * Adapts an InMobi interstitial to InterstitialBase. requestOne creates a listener that maps SDK
 * events onto mListener, then starts the SDK through InmobiInitialization using the
 * inmobi_account_id string. Once the SDK has started, a callback builds the ad from the numeric
 * unit id and loads it. Readiness is tracked in mCanShowAd, which the listener sets on a
 * successful load and clears on dismissal. destroy detaches the listener and sets the flag that
 * stops a late start-up callback.
 */
package iart.com.mymediation.interstitialsads;

import android.app.Activity;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import iart.com.mymediation.InmobiInitialization;
import iart.com.mymediation.R;

import java.lang.ref.WeakReference;
import java.util.Map;

@SuppressWarnings("FieldCanBeLocal")
public class InterstitialInmobiAds extends InterstitialBase {
    private static String TAG = "LoadInterstitialAd";
    private boolean destroyed = false;
    /**
     * Must be a decimal number, because it is parsed as a long when the ad is built.
     */
    private String unit_id;
    /**
     * Set by a load, cleared once the ad is dismissed or destroyed.
     */
    private boolean mCanShowAd = false;
    private InMobiInterstitial interstitialAd;
    /**
     * Created in requestOne and passed to the ad at construction, so it must exist before the
     * start-up callback runs.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener;

    /**
     * Constructor
     */
    public InterstitialInmobiAds(Activity activity, String unit_id, Listener mListener) {
        super(activity, unit_id, mListener);
        this.unit_id = unit_id;
    }

    @Override
    public void requestOne() {
        // Received, will-display, user-left, rewards and payload events are passed to the base
        // class only, with nothing sent to mListener.
        mInterstitialAdEventListener = new InterstitialAdEventListener() {

            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                super.onAdLoadSucceeded(inMobiInterstitial);
                mCanShowAd = true;
                mListener.onAdLoaded();
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
                mListener.onAdFailedToLoad();
            }

            @Override
            public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
                super.onAdReceived(inMobiInterstitial);
            }

            @Override
            public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                super.onAdClicked(inMobiInterstitial, map);
                mListener.onAdClicked();
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                super.onAdWillDisplay(inMobiInterstitial);
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                super.onAdDisplayed(inMobiInterstitial);
                mListener.onAdShowed();
            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                super.onAdDisplayFailed(inMobiInterstitial);
                // A failed display is reported as a load failure, and mCanShowAd stays true.
                mListener.onAdFailedToLoad();
            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                super.onAdDismissed(inMobiInterstitial);
                mCanShowAd = false;
                mListener.onAdClosed();
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                super.onUserLeftApplication(inMobiInterstitial);
            }

            @Override
            public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                super.onRewardsUnlocked(inMobiInterstitial, map);
            }

            @Override
            public void onRequestPayloadCreated(byte[] bytes) {
                super.onRequestPayloadCreated(bytes);
            }

            @Override
            public void onRequestPayloadCreationFailed(InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            }
        };

        // A weak reference lets this instance be collected while start-up is pending. The callback
        // then returns if the instance is gone or destroyed.
        final WeakReference<InterstitialInmobiAds> weak_instances = new WeakReference<>(this);
        InmobiInitialization.initialize(activity.getApplication(), activity.getString(R.string.inmobi_account_id), new Runnable() {
            @Override
            public void run() {
                InterstitialInmobiAds this_class_instance = weak_instances.get();
                if (this_class_instance == null) return;
                if (this_class_instance.destroyed == true) return;
                Log.d(TAG, "Inmobi ad requested");
                // A unit id that is not a decimal number throws NumberFormatException here, inside
                // the start-up callback. For example, "1234" gives 1234L.
                this_class_instance.interstitialAd = new InMobiInterstitial(this_class_instance.activity, Long.parseLong(this_class_instance.unit_id), this_class_instance.mInterstitialAdEventListener);
                this_class_instance.interstitialAd.load();
            }
        });
    }

    @Override
    public boolean isReady() {
        // Uses the listener-maintained flag rather than asking the SDK.
        return mCanShowAd;
    }

    @Override
    public void show() {
        interstitialAd.show();
    }

    @Override
    public void destroy() {
        // The ad's listener is removed before the reference is dropped, so no event reaches
        // mListener after destroy. The flags are reset last.
        super.destroy();
        if(mInterstitialAdEventListener != null){
            mInterstitialAdEventListener = null;
        }
        if (interstitialAd != null) {
            interstitialAd.setListener(null);
            interstitialAd = null;
        }
        destroyed = true;
        mCanShowAd = false;
    }
}
