// Stand-in for AdMob's native ad: a test ad's texts and no icon; clicks go to the loader's
// AdListener until it is destroyed.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

public class NativeAd {
    private AdListener adListener;

    public NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    public String getHeadline() {
        return "Test ad";
    }

    public String getBody() {
        return "This is a test native ad.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return null;
    }

    /** A destroyed ad reports no more clicks. */
    public void destroy() {
        adListener = null;
    }

    void reportClick() {
        if (adListener != null) adListener.onAdClicked();
    }

    public interface Image {
        Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
