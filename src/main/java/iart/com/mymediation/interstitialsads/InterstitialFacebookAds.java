/*
 * Wraps an Audience Network interstitial behind the InterstitialBase listener contract. The SDK ad
 * object is created in the constructor. requestOne attaches a listener that forwards SDK events to
 * mListener and loads once FANInitialization has finished. isReady and show call that ad object
 * directly. destroy releases the SDK ad and nulls the field, and the initialization callback
 * checks that field before it loads.
 */
package iart.com.mymediation.interstitialsads;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import iart.com.mymediation.FANInitialization;

public class InterstitialFacebookAds extends InterstitialBase {

    private static String TAG = "LoadInterstitialAd";
    private InterstitialAd mInterstitialAd;
    private InterstitialAdListener mInterstitialAdListener;

    public InterstitialFacebookAds(final Activity context, String unit_id, final Listener callback) {
        super(context, unit_id, callback);
        // The ad object exists from construction on, so isReady can be queried on it even before
        // requestOne.
        mInterstitialAd = new InterstitialAd(context, unit_id);
    }

    @Override
    public void requestOne() {

        mInterstitialAdListener = new InterstitialAdListener() {
            @Override public void onInterstitialDisplayed(Ad ad) {mListener.onAdShowed();}
            @Override public void onInterstitialDismissed(Ad ad) {mListener.onAdClosed();}
            // Every SDK error, whether it comes from loading or from showing, reaches the listener
            // as onAdFailedToLoad.
            @Override public void onError(Ad ad, AdError adError) {mListener.onAdFailedToLoad();}
            @Override public void onAdLoaded(Ad ad) { mListener.onAdLoaded(); }
            @Override public void onAdClicked(Ad ad) { mListener.onAdClicked(); }
            // Impression logging is received but not forwarded to mListener.
            @Override public void onLoggingImpression(Ad ad) {}
        };


        // The load waits until the SDK has been initialized, and is dropped if destroy came first.
        FANInitialization.initialize(activity.getApplication(), new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd == null) return;
                mInterstitialAd.loadAd(
                        mInterstitialAd.buildLoadAdConfig()
                                .withAdListener(mInterstitialAdListener)
                                .build());
            }
        });


    }

    @Override
    public boolean isReady() {
        return mInterstitialAd.isAdLoaded();
    }

    @Override
    public void show() {
        mInterstitialAd.show();
    }

    @Override
    public void destroy() {
        super.destroy();
        if(mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAdListener = null;
            mInterstitialAd = null;
        }
    }

}
