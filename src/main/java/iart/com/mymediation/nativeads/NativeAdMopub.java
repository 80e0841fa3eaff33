/*
 * Loads a MoPub static native banner and hands it to the listener inside a new FrameLayout. The
 * constructor registers a renderer bound to the banner layout, then asks MopubInitialization to
 * run the request once ready. onNativeLoad builds the ad view through adapterHelper and reports
 * it, while onNativeFail reports an error. destroy releases the request object and any loaded ad.
 */
package iart.com.mymediation.nativeads;

import android.app.Application;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import iart.com.mymediation.MopubInitialization;
import iart.com.mymediation.R;

import java.util.LinkedList;

public class NativeAdMopub extends NativeAd {
    private static String TAG = "NativeAdMopub";
    private FrameLayout myContainer;
    private static LinkedList<Runnable> queue = new LinkedList<>();

    private MoPubNative.MoPubNativeNetworkListener moPubNativeNetworkListener;
    private MoPubNative moPubNative;
    private AdapterHelper adapterHelper;
    private ViewBinder viewBinder;

    private com.mopub.nativeads.NativeAd nativeAd;
    private com.mopub.nativeads.NativeAd.MoPubNativeEventListener moPubNativeEventListener = new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {
        @Override
        public void onImpression(View view) {
            Log.d("MoPub", "Native ad recorded an impression.");
        }

        @Override
        public void onClick(View view) {
            Log.d("MoPub", "Native ad recorded a click.");
        }
    };

    public NativeAdMopub(final Application mApplication, String unit_id, int ad_type, final NativeAd.Listener mListener) {
        super(mApplication, unit_id, ad_type, mListener);

        // These callbacks read adapterHelper, which is assigned later in the constructor; this
        // works because loading only starts from the initialization callback, which is created
        // after adapterHelper is set.
        moPubNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(com.mopub.nativeads.NativeAd ad) {
                Log.d(TAG, "Mopub Native ad loaded");
                // Each successful load creates a new container and attaches the ad view to it. The
                // container, which has no parent, is what the caller places in its own layout.
                myContainer = new FrameLayout(mApplication);
                // Kept so that destroy releases it.
                nativeAd = ad;

                ad.setMoPubNativeEventListener(moPubNativeEventListener);
                // Passing null for the reused view and the parent makes the helper build a new
                // view, filled in by the renderer registered on moPubNative.
                View adView = adapterHelper.getAdView(null, null, ad);
                myContainer.addView(adView);
                mListener.onAdLoaded(myContainer);
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                Log.e(TAG, "Banner native ad failed to load: " + errorCode);
                mListener.onError();
            }
        };

        //Use a fixed test unit id while a debugger is attached
        if (Debug.isDebuggerConnected()) {
            unit_id = "11a17b188668469fb0412708c3d16813";
        }

        // The request object and MopubInitialization both receive whichever unit id was chosen
        // above.
        moPubNative = new MoPubNative(mApplication, unit_id, moPubNativeNetworkListener);

        // The binder maps the layout's ids to the icon, title, text and privacy icon slots; the
        // renderer built from it fills the view that adapterHelper returns on load.
        viewBinder = new ViewBinder.Builder(R.layout.ad_mopub_nativebanner)
            .iconImageId(R.id.native_icon_image)
            .titleId(R.id.native_title)
            .textId(R.id.native_text)
            .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
            .build();
        moPubNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(viewBinder));
        adapterHelper = new AdapterHelper(mApplication, 0, 2);

        MopubInitialization.initialize(mApplication, unit_id, new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Mopub ad requested (without initialization)");
                // The request is made only from this callback, so no load callback can fire before
                // initialization has run it.
                moPubNative.makeRequest();
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        // moPubNative is always set by the constructor, so it needs no null check, while nativeAd
        // stays null until a load succeeds.
        moPubNative.destroy();
        if (nativeAd != null) nativeAd.destroy();
    }
}
