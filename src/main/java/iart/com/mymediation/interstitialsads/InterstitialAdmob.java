/*
 * Loads and shows one AdMob interstitial through the InterstitialBase contract. requestOne builds
 * the load and full-screen callbacks, then hands the load to AdmobInitialization in a Runnable,
 * which skips it if the instance has been destroyed by then. A successful load stores the ad and
 * reports onAdLoaded, and isReady is true while it is stored. Showing clears it, so each loaded ad
 * is shown at most once and a new requestOne is needed for the next.
 */
package iart.com.mymediation.interstitialsads;

import android.app.Activity;
import android.os.Debug;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import iart.com.mymediation.AdmobInitialization;

import java.lang.ref.WeakReference;

public class InterstitialAdmob extends InterstitialBase {
    private static String TAG = "LoadInterstitialAdmob";
    private String unit_id;
    private InterstitialAd mInterstitialAd;
    private FullScreenContentCallback fullScreenContentCallback;
    private InterstitialAdLoadCallback interstitialAdLoadCallback;
    private boolean destroyed = false;

    public InterstitialAdmob(Activity activity, String unit_id, InterstitialBase.Listener mListener) {
        super(activity, unit_id, mListener);

        this.unit_id = unit_id;

        // With a debugger attached the given unit id is replaced by a fixed one, and the load uses
        // that field.
        if (Debug.isDebuggerConnected()) {
            this.unit_id = "ca-app-pub-3940256099942544/1033173712";
        }
    }


    public void requestOne() {
        fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                mInterstitialAd = null; //can only be used once
                mListener.onAdShowed();
            }


            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // A failed show is reported as onAdClosed; the ad is not cleared here, so isReady
                // stays true.
                mListener.onAdClosed();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                mListener.onAdClosed();
            }
        };

        interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                mInterstitialAd = ad;
                mInterstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                mListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mInterstitialAd = null;
                mListener.onAdFailedToLoad();
            }
        };

        // The Runnable looks the instance up through this reference and checks the destroyed flag,
        // so calling destroy() before initialization finishes prevents the load.
        final WeakReference<InterstitialAdmob> weak_instances = new WeakReference<>(this);

        AdmobInitialization.initialize(activity.getApplication(), new Runnable() {
            @Override
            public void run() {
                InterstitialAdmob ad_instance = weak_instances.get();
                if (ad_instance != null && !ad_instance.destroyed) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    InterstitialAd.load(activity, unit_id, adRequest, interstitialAdLoadCallback);
                }
            }
        });

    }

    public boolean isReady() {
        return mInterstitialAd != null;
    }


    public void show() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
        } else {
            // Showing without a loaded ad reports onAdFailedToLoad rather than throwing.
            mListener.onAdFailedToLoad();
        }
    }

    public void destroy() {
        // The flag is set first so a pending initialization Runnable skips its load; the callbacks
        // are dropped only when an ad is held.
        destroyed = true;
        if (mInterstitialAd != null) {
            mInterstitialAd = null;
            interstitialAdLoadCallback = null;
            fullScreenContentCallback = null;
        }

        super.destroy();
    }
}
