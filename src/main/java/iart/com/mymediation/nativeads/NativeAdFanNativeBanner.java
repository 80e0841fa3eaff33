/*
 * Loads a com.facebook.ads NativeBannerAd for NATIVE_BANNER placements. The constructor throws for
 * other types, builds the SDK ad and a listener, and calls loadAd from the runnable handed to
 * FANInitialization.initialize. A load for this exact ad object fills a banner layout inside a
 * NativeAdLayout that also carries the AdChoices view, registers it for interaction and passes the
 * NativeAdLayout to onAdLoaded. SDK errors and clicks are forwarded to the waterfall listener
 * unchanged.
 */
package iart.com.mymediation.nativeads;

import android.app.Application;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import iart.com.mymediation.FANInitialization;
import iart.com.mymediation.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NativeAdFanNativeBanner extends NativeAd {
    private static String TAG = "NativeAdFanNativeBanner";

    private NativeBannerAd fbbannernativeAd;
    private Ad ad;
    private NativeAdListener nativeAdListener;
    private ConstraintLayout fbadView;

    public NativeAdFanNativeBanner(final Application app_context, String unit_id, int ad_type, final NativeAd.Listener listener) {
        super(app_context, unit_id, ad_type, listener);

        // Any ad_type but NATIVE_BANNER throws here, and NativeAdBuilder lets that exception
        // through.
        if (ad_type != NativeAd.NATIVE_BANNER) throw new RuntimeException("FANNativeBanner only can be used in a banner " +
                "placement (ad_type:NATIVE_BANNER)");

        // Held weakly so a pending SDK callback finds nothing to fill once the instance has been
        // collected.
        final WeakReference<NativeAdFanNativeBanner> nativeAdRef = new WeakReference<>(this);
        fbbannernativeAd = new NativeBannerAd(app_context, unit_id);

        this.nativeAdListener = new NativeAdListener() {

            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets.
                Log.d(TAG, "Native ad finished downloading all assets.");
            }

            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load

                Log.e(TAG, "Banner native ad failed to load: " + adError.getErrorMessage());
                // Forwards to the constructor's listener, which destroy() does not replace, so the
                // builder moves on to its next entry.
                listener.onError();
            }

            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Native ad is loaded and ready to be displayed!");
                NativeAdFanNativeBanner instance = nativeAdRef.get();
                // The identity check drops a load for any other SDK ad, and is_destroyed drops one
                // that arrives after destroy().
                if (instance != null && !instance.is_destroyed && instance.fbbannernativeAd != null && instance.fbbannernativeAd == ad) {
                    instance.ad = ad;
                    instance.populate(ad);
                    // The listener receives the NativeAdLayout holding both fbadView and the
                    // AdChoices view, not fbadView itself.
                    listener.onAdLoaded((View) fbadView.getParent());
                }
            }

            public void onAdClicked(Ad ad) {
                listener.onAdClicked();
                Log.d(TAG, "Native ad clicked!");
            }

            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d(TAG, "Native ad impression logged!");
            }
        };

        FANInitialization.initialize(app_context, new Runnable() {
            @Override
            public void run() {
                fbbannernativeAd.loadAd(
                        fbbannernativeAd.buildLoadAdConfig()
                                .withAdListener(nativeAdListener)
                                .build());
            }
        });
    }

    /**
     * Inflates a fresh banner layout on each call. ad_layout, the parent of fbadView that also
     * holds the AdChoices, is what gets reported to the listener.
     */
    public void populate(Ad ad) {
        NativeAdLayout ad_layout = (NativeAdLayout)LayoutInflater.from(mApplication).inflate(R.layout.ad_fb_nativeadlayout, null);

        // Clears the views registered by a previous populate() so only the new layout is tied to
        // the ad.
        fbbannernativeAd.unregisterView();

        LayoutInflater inflater = LayoutInflater.from(mApplication);

        fbadView = (ConstraintLayout)inflater.inflate(R.layout.ad_fb_nativebanner, ad_layout, false);

        ad_layout.addView(fbadView);

        LinearLayout adChoicesContainer = ad_layout.findViewById(R.id.ad_choices_container);

        AdOptionsView mAdOptionsView = new AdOptionsView(mApplication, fbbannernativeAd, ad_layout);

        // Starting from an empty container leaves the new AdOptionsView as its single child at
        // index 0.
        adChoicesContainer.removeAllViews();

        adChoicesContainer.addView(mAdOptionsView, 0);

        MediaView native_icon_view = fbadView.findViewById(R.id.native_ad_icon);
        TextView native_title_view = fbadView.findViewById(R.id.native_ad_title);


        MediaView native_media_view = fbadView.findViewById(R.id.native_ad_media);
        TextView native_body_view = fbadView.findViewById(R.id.native_ad_body);
        TextView native_cta_view = fbadView.findViewById(R.id.native_ad_call_to_action);
        native_title_view.setText(fbbannernativeAd.getAdvertiserName());
        native_body_view.setText(fbbannernativeAd.getAdBodyText());


        // With no call to action the button is hidden but still takes its space in the layout.
        native_cta_view.setVisibility(fbbannernativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        native_cta_view.setText(fbbannernativeAd.getAdCallToAction());


        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(native_title_view);
        clickableViews.add(native_cta_view);
        // The banner variant registers the icon as the ad's image and passes no media view; only
        // the title and button are clickable.
        fbbannernativeAd.registerViewForInteraction(fbadView, native_icon_view, clickableViews);
    }

    /**
     * Base cleanup runs first so is_destroyed is already set before the SDK ad is destroyed.
     */
    public void destroy() {
        super.destroy();
        fbbannernativeAd.destroy();
    }
}
