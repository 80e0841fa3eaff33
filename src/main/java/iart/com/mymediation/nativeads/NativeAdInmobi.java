package iart.com.mymediation.nativeads;

import android.app.Application;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;

import iart.com.mymediation.InmobiInitialization;
import iart.com.mymediation.R;

/**
 * Wraps one InMobi native ad and reports its rendered view or a failure through the NativeAd
 * listener. It handles taps itself so the bound views can report clicks.
 */
public class NativeAdInmobi extends NativeAd implements View.OnClickListener {
    private static String TAG = "NativeAdInmobi";
    private InMobiNative mInMobiNative;
    private FrameLayout myContainer;

    public NativeAdInmobi(final Application mApplication, final String unit_id, final int ad_type, final NativeAd.Listener mListener) {
        super(mApplication, unit_id, ad_type, mListener);

        final NativeAdEventListener mNativeAdEventListener = new NativeAdEventListener() {
            @Override
            public void onAdReceived(InMobiNative inMobiNative) {
                super.onAdReceived(inMobiNative);
            }

            @Override
            public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                super.onAdLoadSucceeded(inMobiNative);
                // The view is built only after the ad has loaded, so the title, description, icon
                // URL and CTA text are available to populate(). Only the banner format can be
                // built, so any other ad_type is reported as an error.
                if (ad_type != NATIVE_BANNER) {
                    mListener.onError();
                    return;
                }
                mListener.onAdLoaded(populate());
            }

            @Override
            public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdLoadFailed(inMobiNative, inMobiAdRequestStatus);
                Log.e(TAG, "Banner native ad failed to load: " + inMobiAdRequestStatus.getMessage());
                mListener.onError();
            }

            @Override
            public void onAdImpressed(InMobiNative inMobiNative) {
                super.onAdImpressed(inMobiNative);
                Log.d(TAG, "Native ad recorded an impression.");
            }

            @Override
            public void onAdClicked(InMobiNative inMobiNative) {
                super.onAdClicked(inMobiNative);
                Log.d(TAG, "Native ad recorded a click.");
            }
        };

        // mInMobiNative stays null until initialization runs this callback, so populate and
        // onClick depend on it having run.
        InmobiInitialization.initialize(mApplication, mApplication.getString(R.string.inmobi_account_id), new Runnable() {
            @Override
            public void run() {
                // An ad destroyed before the SDK was ready requests nothing.
                if (is_destroyed) return;
                Log.d(TAG, "Inmobi ad requested");
                // unit_id must be a numeric placement id. Long.parseLong throws
                // NumberFormatException for any other string.
                mInMobiNative = new InMobiNative(mApplication, Long.parseLong(unit_id), mNativeAdEventListener);
                mInMobiNative.load();
            }
        });
    }

    private View populate() {
        View adView;
        //Only the banner format (NATIVE_BANNER) is supported
        if (ad_type == NATIVE_BANNER) {
            adView = LayoutInflater.from(mApplication).inflate(R.layout.ad_inmobi_nativebanner, null);
        } else {
            // onAdLoadSucceeded reports any other ad_type as an error before calling this.
            throw new RuntimeException("This ad sources don't allow big format native ad");
        }

        ImageView icon = adView.findViewById(R.id.native_ad_icon);
        TextView title = adView.findViewById(R.id.native_ad_title);
        TextView body = adView.findViewById(R.id.native_ad_body);
        TextView action = adView.findViewById(R.id.native_ad_call_to_action);

        Glide.with(mApplication).load(mInMobiNative.getAdIconUrl()).into(icon);
        title.setText(mInMobiNative.getAdTitle());
        body.setText(mInMobiNative.getAdDescription());
        action.setText(mInMobiNative.getAdCtaText());

        // Taps on the icon, title, body and call-to-action all go through onClick.
        icon.setOnClickListener(this);
        title.setOnClickListener(this);
        action.setOnClickListener(this);
        body.setOnClickListener(this);

        myContainer = new FrameLayout(mApplication);
        // myContainer is passed as the parent for the primary view.
        View primaryView = mInMobiNative.getPrimaryViewOfWidth(mApplication, adView, myContainer, 25);
        ((RelativeLayout) adView.findViewById(R.id.primary_view)).addView(primaryView);

        // myContainer, which has no parent, is what the caller adds to its own layout.
        myContainer.addView(adView);

        return myContainer;
    }

    @Override
    public void onClick(View view) {
        mInMobiNative.reportAdClickAndOpenLandingPage();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mInMobiNative != null) mInMobiNative.destroy();
    }
}
