/*
 * Builds an AdMob anchored adaptive banner, which can be collapsible, and hands the view to the
 * listener. The constructor waits for AdmobInitialization to run its callback. That callback
 * creates the AdView, sizes it with getAdSize, attaches a listener that forwards clicks and load
 * failures, and starts the load. The listener gets the view as soon as loading starts, so a later
 * onError can follow a view it already has.
 */
package iart.com.mymediation.nativeads;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import iart.com.mymediation.AdmobInitialization;

public class NativeAdMobBanner extends NativeAd {

    private static String TAG = "NativeAdMob";

    public NativeAdMobBanner(Application mApplication, String unit_id, int ad_type, final boolean collapsible, final Listener mListener) {
        super(mApplication, unit_id, ad_type, mListener);

        // Debug sessions use the public AdMob test banner unit
        if(Debug.isDebuggerConnected())this.unit_id = "ca-app-pub-3940256099942544/2014213617";

        // Only clicks and load failures reach mListener. The other callbacks just call the
        // superclass, and onAdLoaded only logs.
        final AdListener ad_listener = new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                mListener.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.w(TAG, "Failed BannerAdmob: "+loadAdError.getMessage());
                mListener.onError();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(TAG, "Banner ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }

            @Override
            public void onAdSwipeGestureClicked() {
                super.onAdSwipeGestureClicked();

            }
        };

        AdmobInitialization.initialize(mApplication, new Runnable() {
            @Override
            public void run() {
                AdView adview = new AdView(mApplication);
                // The field, which a debug session replaces, not the constructor's argument.
                adview.setAdUnitId(NativeAdMobBanner.this.unit_id);
                adview.setAdSize(getAdSize());
                AdRequest mAdRequest;
                if (collapsible) {
                    // The "collapsible" extra set to "bottom" goes to the AdMob adapter as network
                    // extras. A non-collapsible request carries no extras at all.
                    Bundle extras = new Bundle();
                    extras.putString("collapsible", "bottom");

                    mAdRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                } else {
                    mAdRequest = new AdRequest.Builder().build();
                }
                // The listener is attached before loadAd, so no callback from this load is missed.
                adview.setAdListener(ad_listener);
                adview.loadAd(mAdRequest);
                // This runs right after loadAd returns, before the SDK reports success or failure,
                // so the caller must expect onError after this.
                mListener.onAdLoaded(adview);
            }
        });
    }

    /**
     * Converts the width from pixels to dp by dividing by density. For example, 1080 px at density
     * 2.75 gives 392 dp after truncation. The SDK then picks an anchored adaptive size for the
     * current orientation at that width.
     */
    public AdSize getAdSize(){
        DisplayMetrics displayMetrics = mApplication.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;

        // Banner width in dp
        int adWidth;
        WindowManager w = (WindowManager) mApplication.getSystemService(Context.WINDOW_SERVICE);
        // From API 30 the width comes from the current window's bounds, which can be narrower than
        // the display in multi-window mode. Older versions use the display width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            WindowMetrics metrics = w.getCurrentWindowMetrics();
            Rect bounds = metrics.getBounds();
            adWidth =(int)(bounds.width() / displayMetrics.density);


        }else {
            adWidth = (int) (widthPixels / displayMetrics.density);
        }

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.mApplication, adWidth);
    }

    private boolean isEmpty(String s){
        return s == null || s.equals("");
    }
    @Override
    public void destroy() {
        super.destroy();
    }
}
