/*
 * Base class for the network-specific native ads: it stores the application, placement unit id, ad
 * type and listener that subclasses pass from their constructor arguments. destroy() sets
 * is_destroyed, drops the application and swaps the stored listener for one whose methods do
 * nothing.
 */
package iart.com.mymediation.nativeads;

import android.app.Application;
import android.view.View;

public class NativeAd {
    /**
     * Values for ad_type; NativeAdBuilder inflates the folded placeholder for NATIVE_BANNER and
     * the unfolded one for NATIVE_ADVANCED.
     */
    public final static int NATIVE_BANNER = 1;
    public final static int NATIVE_ADVANCED = 2;

    private final String TAG = NativeAd.class.getSimpleName();

    protected Application mApplication;
    protected String unit_id;
    protected int ad_type;
    protected boolean is_destroyed = false;

    private Listener mListener;

    public NativeAd(Application application, String unit_id, int ad_type, Listener listener) {
        this.mApplication = application;
        this.mListener = listener;
        this.unit_id = unit_id;
        this.ad_type = ad_type;
    }

    public void destroy() {
        is_destroyed = true;
        mApplication = null;
        mListener = new Listener() {
            @Override
            public void onError() {

            }

            @Override
            public void onAdLoaded(View ad_view) {

            }

            @Override
            public void onAdClicked() {

            }
        };
    }

    public interface Listener {
        void onError();
        void onAdLoaded(View ad_view);
        void onAdClicked();
    }
}
