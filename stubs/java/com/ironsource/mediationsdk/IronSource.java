// Stand-in for the IronSource SDK: init takes effect at once; loads answer on a later
// main-looper turn, filling when init got a non-empty app key; a shown interstitial opens, then
// closes on the next turn.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {
    private static String appKey;
    private static boolean consent;
    private static InterstitialListener interstitialListener;
    private static boolean interstitialReady;

    public static void init(Activity activity, String key) {
        // Only the key is kept; the real init also starts the SDK for this activity.
        appKey = key;
    }

    public static void setConsent(boolean value) {
        // Stored but read nowhere in this stub.
        consent = value;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void removeInterstitialListener() {
        interstitialListener = null;
    }

    public static void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Whether an ad fills depends only on a non-empty key here, not on real ad
            // availability.
            interstitialReady = !TextUtils.isEmpty(appKey);
            if (interstitialListener == null) return;
            if (interstitialReady) interstitialListener.onInterstitialAdReady();
            else interstitialListener.onInterstitialAdLoadFailed(noFill());
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        if (!interstitialReady) {
            if (interstitialListener != null)
                interstitialListener.onInterstitialAdShowFailed(noFill());
            return;
        }
        interstitialReady = false;
        if (interstitialListener != null) {
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
        }
        // The ad closes on the next main-looper turn with no user action, unlike a real
        // interstitial, which waits for dismissal.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (interstitialListener != null) interstitialListener.onInterstitialAdClosed();
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        IronSourceBannerLayout banner = new IronSourceBannerLayout(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        banner.setMinimumWidth(Math.round(size.width * density));
        banner.setMinimumHeight(Math.round(size.height * density));
        return banner;
    }

    public static void loadBanner(final IronSourceBannerLayout banner) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (banner.destroyed || banner.bannerListener == null) return;
            if (TextUtils.isEmpty(appKey)) banner.bannerListener.onBannerAdLoadFailed(noFill());
            else banner.bannerListener.onBannerAdLoaded();
        });
    }

    /** Later banner events are dropped and the banner leaves its parent. */
    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner == null) return;
        banner.destroyed = true;
        if (banner.getParent() != null) ((ViewGroup) banner.getParent()).removeView(banner);
    }

    private static IronSourceError noFill() {
        return new IronSourceError(509, "No ads to show");
    }
}
