/*
 * Loads and shows one AdMob rewarded ad through the InterstitialBase contract, in the same way as
 * the plain interstitial wrapper. requestOne builds the load and full-screen callbacks and loads
 * once AdmobInitialization runs its Runnable, unless the instance was destroyed first. The loaded
 * ad is kept until it is shown, which clears it. The reward reaches the listener as
 * onRewardedEarned, separately from onAdShowed and onAdClosed.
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
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import iart.com.mymediation.AdmobInitialization;

import java.lang.ref.WeakReference;

public class InterstitialAdmobRewarded extends InterstitialBase {
    private static String TAG = "InterstitialAdmobRewarded";
    private String unit_id;
    private RewardedAd mRewardedAd;
    private FullScreenContentCallback fullScreenContentCallback;
    private RewardedAdLoadCallback rewardedAdLoadCallback;
    private boolean destroyed = false;

    public InterstitialAdmobRewarded(Activity activity, String unit_id, InterstitialBase.Listener mListener) {
        super(activity, unit_id, mListener);

        this.unit_id = unit_id;

        // With a debugger attached the given unit id is replaced by a fixed one, which the load
        // then uses.
        if (Debug.isDebuggerConnected()) {
            this.unit_id = "ca-app-pub-3940256099942544/5224354917";
        }
    }


    public void requestOne() {

        fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(TAG, "Ad was shown.");
                super.onAdShowedFullScreenContent();
                mRewardedAd = null; //can only be used once
                mListener.onAdShowed();
            }


            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                Log.d(TAG, "Ad failed to show.");
                // A failed show ends as onAdClosed and keeps the ad, so isReady stays true.
                mListener.onAdClosed();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                Log.d(TAG, "Ad was dismissed.");
                mListener.onAdClosed();
            }
        };

        rewardedAdLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                // The full-screen callbacks must be attached here, before show(), for onAdShowed
                // and onAdClosed to be reported.
                mRewardedAd = rewardedAd;
                mRewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
                Log.d(TAG, "onAdFailedToLoad");
                mListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d(TAG, loadAdError.getMessage());
                mRewardedAd = null;
                mListener.onAdFailedToLoad();
            }
        };

        // The destroyed flag is checked through this reference when initialization runs, so
        // calling destroy() before then prevents the load.
        final WeakReference<InterstitialAdmobRewarded> weak_instances = new WeakReference<>(this);

        AdmobInitialization.initialize(activity.getApplication(), new Runnable() {
            @Override
            public void run() {
                InterstitialAdmobRewarded ad_instance = weak_instances.get();
                if (ad_instance != null && !ad_instance.destroyed) {
                    AdRequest adRequest = new AdRequest.Builder().build();

                    RewardedAd.load(activity, unit_id, adRequest, rewardedAdLoadCallback);
                }
            }
        });

    }

    public boolean isReady() {
        return mRewardedAd != null;
    }


    public void show() {
        if (mRewardedAd != null) {
            // The reward listener is passed on each show; it reports onRewardedEarned only while a
            // listener is set, independently of the close event.
            mRewardedAd.show(activity,
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            if (mListener != null)
                                mListener.onRewardedEarned();
                        }
                    }
            );

        } else {
            // Showing with no loaded ad reports onAdFailedToLoad rather than throwing.
            mListener.onAdFailedToLoad();
        }
    }

    public void destroy() {
        // Set first so a pending initialization Runnable skips its load; the stored ad and
        // callbacks are dropped only if an ad is held.
        destroyed = true;
        if (mRewardedAd != null) {
            mRewardedAd = null;
            rewardedAdLoadCallback = null;
            fullScreenContentCallback = null;
        }

        super.destroy();
    }


}
