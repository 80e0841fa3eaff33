/*
 * Adapts a Huawei interstitial ad to InterstitialBase. requestOne builds a listener that forwards
 * SDK events to mListener, then asks HuaweiInitialization to start the SDK. Once the SDK has
 * started, a callback creates and loads the ad. isReady and show act on that ad, and destroy
 * detaches it and marks the instance so that a late start-up callback does nothing.
 */
package iart.com.mymediation.interstitialsads;

import android.app.Activity;
import android.os.Debug;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.InterstitialAd;

import iart.com.mymediation.HuaweiInitialization;
import iart.com.mymediation.R;

import java.lang.ref.WeakReference;

@SuppressWarnings("FieldCanBeLocal")
public class InterstitialHuawei extends InterstitialBase {
    private static String TAG = "InterstitialHuawei";

    private boolean destroyed = false;
    private String unit_id;
    private InterstitialAd mInterstitialAd;
    private AdListener mInterstitialAdListener;

    /**
     * Constructor
     */
    public InterstitialHuawei(Activity activity, String unit_id, InterstitialBase.Listener mListener) {
        super(activity, unit_id, mListener);
        this.unit_id = unit_id;
        // With a debugger attached, the given unit id is replaced by a fixed test id.
        if (Debug.isDebuggerConnected()) {
            this.unit_id = "testb4znbuh3n2";
        }
    }

    @Override
    public void requestOne() {
        // A failed load and a failed show both surface as onAdFailedToLoad. onAdOpened counts as
        // shown. Leave and impression events are not forwarded.
        mInterstitialAdListener = new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mListener.onAdClosed();
            }
            @Override
            public void onAdFailed(int errorCode) {
                super.onAdFailed(errorCode);
                mListener.onAdFailedToLoad();
            }
            @Override
            public void onAdLeave() {
                super.onAdLeave();
            }
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                mListener.onAdShowed();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mListener.onAdLoaded();
            }
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                mListener.onAdClicked();
            }
            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        };

        // The start-up callback can run later, so it holds this instance only weakly and returns
        // if the instance was collected or destroyed.
        final WeakReference<InterstitialHuawei> weak_instances = new WeakReference<>(this);
        String huaweiappid = activity.getString(R.string.huaweiappid);
        // A missing app id string fails here, before any SDK work.
        if (huaweiappid.equals("")) {
            throw new RuntimeException("Define a " + "huaweiappid" + " entrance in your app string file!");
        }
        HuaweiInitialization.initialize(activity.getApplication(), huaweiappid, new Runnable() {
            @Override
            public void run() {
                InterstitialHuawei huawei = weak_instances.get();
                if (huawei == null) return;
                if (huawei.destroyed == true) return;

                huawei.mInterstitialAd = new InterstitialAd(huawei.activity);
                huawei.mInterstitialAd.setAdId(huawei.unit_id);
                huawei.mInterstitialAd.setAdListener(huawei.mInterstitialAdListener);
                // Call loadAd() to load an interstitial ad.
                AdParam adParam = new AdParam.Builder().build();
                huawei.mInterstitialAd.loadAd(adParam);
            }
        });
    }

    @Override
    public boolean isReady() {
        // False until the start-up callback has created the ad and the SDK reports it loaded.
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    @Override
    public void show() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
        } else {
            // Showing before any ad exists is reported as a load failure instead of doing nothing.
            mListener.onAdFailedToLoad();
        }
    }

    @Override
    public void destroy() {
        // Set first, so a start-up callback still pending sees it and skips the load.
        destroyed = true;

        // Release the ad and its listener.
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdListener(null);
            mInterstitialAd = null;
            mInterstitialAdListener = null;
        }

        super.destroy();
    }
}
