// Stand-in for Audience Network's interstitial: loads on a later main-looper turn (no fill for
// an empty placement id); a show reports displayed, then dismissed on the next turn; destroy
// silences it.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadConfig buildLoadAdConfig() {
        return new LoadConfig();
    }

    public void loadAd(LoadConfig config) {
        listener = config.listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (TextUtils.isEmpty(placementId)) {
                listener.onError(this, AdError.NO_FILL);
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        listener.onInterstitialDisplayed(this);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onInterstitialDismissed(this);
        });
        return true;
    }

    /** A destroyed ad reports nothing more. */
    public void destroy() {
        listener = null;
        loaded = false;
    }

    public static class LoadConfig {
        private InterstitialAdListener listener;

        public LoadConfig withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return this;
        }
    }
}
