/*
 * Loads one Google Mobile Ads native ad for a unit id and turns it into a view for the listener.
 * The constructor builds an AdLoader whose load callback fills a NativeAdView through populate and
 * passes it to listener.onAdLoaded, while load failures and clicks go straight to the listener.
 * The request is sent only from the Runnable given to AdmobInitialization.initialize. The
 * delivered ad is kept in mNativeAd so that destroy can release it.
 */
package iart.com.mymediation.nativeads;

import android.app.Application;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import iart.com.mymediation.AdmobInitialization;
import iart.com.mymediation.R;

import java.lang.ref.WeakReference;

public class NativeAdMob extends NativeAd {

    private static String TAG = "NativeAdMob";
    /**
     * Holds the inner banner or big layout from the latest populate call; each call replaces it.
     */
    private ConstraintLayout admobadView;
    /**
     * Set only in the load callback for a live instance and null until then, so destroy before a
     * load releases nothing here.
     */
    private com.google.android.gms.ads.nativead.NativeAd mNativeAd;


    public NativeAdMob(final Application application, String id, final int ad_type, final Listener listener) {
        super(application, id, ad_type, listener);

        // The loader callbacks reach this instance through a weak reference, so a pending load
        // does not keep the instance reachable.
        final WeakReference<NativeAdMob> nativeAdRef = new WeakReference<>(this);

        // The loader is built now but sends nothing until initialization runs the Runnable below;
        // NativeAdOptions keeps its defaults.
        final AdLoader adLoader = new AdLoader.Builder(application, unit_id)
                .forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {

                        // Show the ad.
                        Log.d(TAG, "Native ad is loaded and ready to be displayed!");
                        NativeAdMob ad_mob = nativeAdRef.get();
                        // Nothing reaches listener.onAdLoaded for a collected or destroyed
                        // instance, which releases the ad. The failure callback below has no such
                        // check and still calls onError.
                        if (ad_mob == null || ad_mob.is_destroyed) {
                            nativeAd.destroy();
                            return;
                        }
                        // Kept so that destroy releases it.
                        ad_mob.mNativeAd = nativeAd;

                        // ad_type is the constructor argument, so the layout choice is fixed when
                        // the instance is created.
                        View view = ad_mob.populate(nativeAd, ad_type);
                        listener.onAdLoaded(view);

                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        Log.w(TAG, "Failed NativeAdMob: " + adError.getMessage());
                        listener.onError();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        listener.onAdClicked();
                    }

                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        // Loading happens inside the Runnable, so nothing is requested unless initialize runs it.
        AdmobInitialization.initialize(application, new Runnable() {
            @Override
            public void run() {

                AdRequest adRequest = new AdRequest.Builder().build();
                adLoader.loadAd(adRequest);

            }
        });


    }

    /**
     * Inflates the outer NativeAdView, fills the inner layout and registers the ad with it.
     * Headline and body hide on null or empty text, but call to action and icon hide only on null.
     * Example: a headline of "" hides native_ad_title_fl and registers no headline view.
     */
    public View populate(com.google.android.gms.ads.nativead.NativeAd nativeAd, final int ad_type) {

        // Inflated with no parent; the caller attaches the returned view.
        NativeAdView adView = (NativeAdView) LayoutInflater.from(mApplication).inflate(R.layout.ad_admob_nativeadlayout, null);
        int layout_id = (ad_type == NATIVE_BANNER) ? R.layout.ad_admob_nativebanner : R.layout.ad_admob_nativebig;
        LayoutInflater inflater = LayoutInflater.from(mApplication);
        // Passing adView as parent with attachToRoot false gives the inner layout its layout
        // params, and addView then attaches it.
        admobadView = (ConstraintLayout) inflater.inflate(layout_id, adView, false);
        adView.addView(admobadView);

        TextView tv_native_ad_title = admobadView.findViewById(R.id.native_ad_title);
        TextView tv_native_ad_body = admobadView.findViewById(R.id.native_ad_body);
        TextView tv_native_ad_call_to_action = admobadView.findViewById(R.id.native_ad_call_to_action);
        ImageView img_native_ad_app_icon = admobadView.findViewById(R.id.native_ad_app_icon);

        //title
        String headline = nativeAd.getHeadline();
        // The headline view is registered with adView only when there is text; otherwise its frame
        // is hidden.
        if (headline == null || headline.equals("")) {
            admobadView.findViewById(R.id.native_ad_title_fl).setVisibility(View.GONE);
        } else {
            admobadView.findViewById(R.id.native_ad_title_fl).setVisibility(View.VISIBLE);
            tv_native_ad_title.setText(headline);
            adView.setHeadlineView(tv_native_ad_title);
        }

        //body
        adView.setBodyView(tv_native_ad_body);
        // Unlike the headline, the body view is registered even when it is hidden.
        if (nativeAd.getBody() == null || nativeAd.getBody().equals("")) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            tv_native_ad_body.setText(nativeAd.getBody());
        }

        //button
        adView.setCallToActionView(tv_native_ad_call_to_action);
        // An empty call to action still shows the button, with empty text.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            tv_native_ad_call_to_action.setText(nativeAd.getCallToAction());
        }

        //icon
        adView.setIconView(img_native_ad_app_icon);
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            adView.getIconView().setVisibility(View.VISIBLE);
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
        }

        if (ad_type == NATIVE_ADVANCED) {
            // The small row is hidden only when headline, call to action and icon are all absent;
            // the body is not part of this check.
            if (isEmpty(nativeAd.getHeadline()) && isEmpty(nativeAd.getCallToAction()) && nativeAd.getIcon() == null) {
                adView.findViewById(R.id.small_ad_linearLayout).setVisibility(View.GONE);
            } else {
                adView.findViewById(R.id.small_ad_linearLayout).setVisibility(View.VISIBLE);
            }
            // The media view is registered only for NATIVE_ADVANCED. Any other type except
            // NATIVE_BANNER inflates the big layout without a registered media view.
            MediaView mediaView = admobadView.findViewById(R.id.native_ad_mediaview);
            adView.setMediaView(mediaView);
        }
        // Call the NativeAdView's setNativeAd method to register the
        // NativeAdObject.
        adView.setNativeAd(nativeAd);

        return adView;
    }

    @Override
    public void destroy() { super.destroy();
        // Releases the ad only if one was delivered to a live instance.
        if (mNativeAd != null) mNativeAd.destroy();
    }

    /**
     * Same null-or-empty test that populate writes out inline for headline and body.
     */
    private boolean isEmpty(String s) {
        return s == null || s.equals("");
    }
}
