// Stand-in for AdMob's native ad container: a plain view that holds the asset views and, once
// the ad is set, reports taps on them as the ad's clicks.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;
    private MediaView mediaView;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setNativeAd(final NativeAd nativeAd) {
        // Only views set before this call get a listener, and it replaces any earlier one; the
        // real view also tracks impressions itself.
        for (View view : new View[]{headlineView, bodyView, callToActionView, iconView, mediaView}) {
            if (view != null) view.setOnClickListener(v -> nativeAd.reportClick());
        }
    }
}
