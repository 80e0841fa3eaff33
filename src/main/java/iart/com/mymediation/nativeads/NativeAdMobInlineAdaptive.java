/*
 * Loads a Google Mobile Ads medium-rectangle banner and returns it wrapped in the NativeAdView
 * container used for native ads. The constructor creates the AdView and its listener, and the
 * Runnable given to AdmobInitialization.initialize attaches the listener and starts the load. Each
 * successful load calls populate and hands the new container to listener.onAdLoaded; failures and
 * clicks go straight to the listener.
 */
package iart.com.mymediation.nativeads;

import android.app.Application;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdView;

import iart.com.mymediation.AdmobInitialization;
import iart.com.mymediation.R;

import java.lang.ref.WeakReference;

public class NativeAdMobInlineAdaptive extends NativeAd {

    private static String TAG = "NativeAdMob";
    private ConstraintLayout admobadView;


    public NativeAdMobInlineAdaptive(final Application application, String id, final int ad_type, final Listener listener) {
        super(application, id, ad_type, listener);

        // Lets the listener reach this instance without a pending banner keeping it reachable.
        final WeakReference<NativeAdMobInlineAdaptive> nativeAdRef = new WeakReference<>(this);

        final AdView bannerView = new AdView(application);
        bannerView.setAdUnitId(unit_id);
        // The size is fixed, whatever ad_type is.
        bannerView.setAdSize(AdSize.MEDIUM_RECTANGLE);

        final AdListener ad_listener = new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.w(TAG, "Failed NativeAdMob: " + adError.getMessage());
                listener.onError();
            }

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "Native ad is loaded and ready to be displayed!");
                NativeAdMobInlineAdaptive ad_mob = nativeAdRef.get();
                // A load that ends after destroy, or after the instance is collected, gives the
                // listener nothing; the banner is left as it is.
                if (ad_mob == null || ad_mob.is_destroyed) return;
                View view = ad_mob.populate(bannerView);
                listener.onAdLoaded(view);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked();
            }

            @Override
            public void onAdClosed() {

            }
        };


        AdmobInitialization.initialize(application, new Runnable() {
            @Override
            public void run() {

                AdRequest adRequest = new AdRequest.Builder().build();
                // The listener is set inside the Runnable, just before loadAd, so it is in place
                // only once a request is made.
                bannerView.setAdListener(ad_listener);

                bannerView.loadAd(adRequest);

            }
        });


    }

    /**
     * Inflates the same outer container as NativeAdMob and puts the loaded banner inside it, so
     * callers receive the same outer view type.
     */
    public View populate(AdView banner_view) {

        NativeAdView adView = (NativeAdView) LayoutInflater.from(mApplication).inflate(R.layout.ad_admob_nativeadlayout, null);
        // A view can have only one parent. A banner that loads again (an auto-refresh) leaves the
        // container of its previous load for the new one.
        if (banner_view.getParent() != null) ((ViewGroup) banner_view.getParent()).removeView(banner_view);
        adView.addView(banner_view);

        return adView;
    }


    /**
     * Only the base cleanup runs; the AdView itself is not destroyed here.
     */
    @Override
    public void destroy() { super.destroy();
    }
}
