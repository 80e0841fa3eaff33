/*
 * Serves an in-house ad whose data is already in hand. requestOne marks it ready and reports it
 * loaded synchronously, and show opens DirectAdInterstitialActivity with the ad's JSON passed as a
 * string extra.
 */
package iart.com.mymediation.interstitialsads;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public class InterstitialDirectAds extends InterstitialBase {

    private static String TAG = "LoadInterstitialAd";

    /**
     * Static, so it holds the callback of the most recently constructed instance. destroy sets it
     * to null.
     */
    public static Listener mStaticListener = null;

    private boolean is_ready = false;
    private JSONObject ad_data;

    public InterstitialDirectAds(final Activity context, final JSONObject ad_data, final Listener callback) {
        super(context, "", callback);
        mStaticListener = callback;
        this.ad_data = ad_data;
    }

    @Override
    public void requestOne() {
        is_ready = true;
        mListener.onAdLoaded();
    }

    @Override
    public boolean isReady() {
        return is_ready;
    }

    @Override
    public void show() {
        // show throws until requestOne has run at least once.
        if(is_ready == false)throw new RuntimeException("Call request method and check if ad is ready before try showing");
        Intent intent = new Intent(activity, DirectAdInterstitialActivity.class);
                // CLEAR_TOP together with SINGLE_TOP brings back an existing
                // DirectAdInterstitialActivity in the task, removes the activities above it and
                // delivers this intent to it, rather than creating a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(ad_data != null) intent.putExtra("ad_data", ad_data.toString());
        activity.startActivity(intent);

    }

    @Override
    public void destroy() {
        mStaticListener = null;
        super.destroy();
    }

}
