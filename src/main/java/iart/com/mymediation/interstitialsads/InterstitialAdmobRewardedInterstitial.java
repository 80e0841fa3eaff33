/*
 * Loads and shows a Google Mobile Ads rewarded interstitial behind the InterstitialBase listener
 * contract. requestOne builds a show-time callback and a load callback, then waits for
 * AdmobInitialization before loading. A successful load stores the ad and attaches the show-time
 * callback to it. isReady and show both depend on that stored ad, which is cleared once it is
 * shown or when a load fails, so each loaded ad is shown at most once and requestOne must run
 * again before the next show. destroy sets a flag that turns a load still waiting on
 * initialization into a no-op.
 */
package iart.com.mymediation.interstitialsads;

import android.app.Activity;
import android.os.Debug;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import iart.com.mymediation.AdmobInitialization;

import java.lang.ref.WeakReference;

public class InterstitialAdmobRewardedInterstitial extends InterstitialBase {

    private static String TAG = "InterstitialAdmobRewarded";

    /**
     * Set by destroy and read by the initialization callback, which skips the load once it is
     * true.
     */
    private boolean destroyed = false;
    private String unit_id;

    private RewardedInterstitialAd mRewardedIntersitialAd;
    private RewardedInterstitialAdLoadCallback rewardedAdLoadCallback;
    private FullScreenContentCallback fullScreenContentCallback;

    public InterstitialAdmobRewardedInterstitial(final Activity context, String unit_id, final Listener callback) {
        super(context, unit_id, callback);
        this.unit_id = unit_id;
        // While a debugger is attached, the caller's unit id is replaced by a fixed one, and every
        // load from this instance uses that id instead.
        if (Debug.isDebuggerConnected())
            this.unit_id = "ca-app-pub-3940256099942544/5354046379";
    }

    @Override
    public void requestOne() {

        fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Ad was shown.
                Log.d(TAG, "Ad was shown.");
                super.onAdShowedFullScreenContent();
                // Clearing the reference as soon as the ad appears makes isReady return false,
                // because a shown ad cannot be shown again.
                mRewardedIntersitialAd = null;
                mListener.onAdShowed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // Ad failed to show.
                Log.d(TAG, "Ad failed to show.");
                // A show failure reaches the listener as onAdClosed, the same call a dismissal
                // makes, and the stored ad is left in place here.
                mListener.onAdClosed();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                // Ad was dismissed.
                Log.d(TAG, "Ad was dismissed.");
                mListener.onAdClosed();
            }
        };


        rewardedAdLoadCallback = new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                mRewardedIntersitialAd = rewardedAd;
                // The show-time callback has to be attached before show runs, or the shown and
                // closed events would never reach mListener.
                mRewardedIntersitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                Log.d(TAG, "onAdFailedToLoad");
                mListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d(TAG, loadAdError.getMessage());
                mRewardedIntersitialAd = null;
                mListener.onAdFailedToLoad();
            }
        };

        // The runnable reads the instance through this weak reference and checks destroyed before
        // it starts the load.
        final WeakReference<InterstitialAdmobRewardedInterstitial> weak_instances = new WeakReference<InterstitialAdmobRewardedInterstitial>(this);
        AdmobInitialization.initialize(activity.getApplication(), new Runnable() {
            @Override
            public void run() {
                InterstitialAdmobRewardedInterstitial instance = weak_instances.get();
                if (instance != null && !instance.destroyed) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    RewardedInterstitialAd.load(instance.activity, unit_id,
                            adRequest, rewardedAdLoadCallback);
                }
            }
        });


    }

    @Override
    public boolean isReady() {
        return mRewardedIntersitialAd != null;
    }

    @Override
    public void show() {
        // With no loaded ad, show reports onAdFailedToLoad and displays nothing.
        if (mRewardedIntersitialAd != null)
            mRewardedIntersitialAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // The reward is forwarded only while a listener is set.
                    if (mListener != null)
                        mListener.onRewardedEarned();
                }
            });
        else mListener.onAdFailedToLoad();
    }

    @Override
    public void destroy() {
        // The flag is set first so that a pending load is stopped. The callbacks are dropped only
        // if an ad had been loaded.
        destroyed = true;
        if(mRewardedIntersitialAd != null){
            mRewardedIntersitialAd = null;
            rewardedAdLoadCallback = null;
            fullScreenContentCallback = null;
        }
        super.destroy();
    }

}
