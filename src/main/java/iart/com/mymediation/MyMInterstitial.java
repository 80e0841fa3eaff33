package iart.com.mymediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import iart.com.mymediation.interstitialsads.InterstitialAdmob;
import iart.com.mymediation.interstitialsads.InterstitialAdmobAppOpen;
import iart.com.mymediation.interstitialsads.InterstitialAdmobRewarded;
import iart.com.mymediation.interstitialsads.InterstitialAdmobRewardedInterstitial;
import iart.com.mymediation.interstitialsads.InterstitialBase;
import iart.com.mymediation.interstitialsads.InterstitialDirectAds;
import iart.com.mymediation.interstitialsads.InterstitialFacebookAds;
import iart.com.mymediation.interstitialsads.InterstitialIronSource;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and shows one interstitial by walking a waterfall of ad sources listed under unit_id in
 * MyMediation.mAdsJson. requestOne applies a per-unit cap counted from the last show, then
 * requestNextNetwork builds an InterstitialBase for the current entry. Each failure reported
 * through the shared base listener advances to the next entry, until one loads or the list runs
 * out. An optional timeout marks the request as failed and causes any later load to be ignored.
 * show records the show time, which starts the next cap window, and raises
 * MyMediation.is_showing_interstitial until the ad closes.
 */
public class MyMInterstitial {
    private InterstitialBase mInterstitialInstance;
    private InterstitialBase.Listener mInterstitialBaseListener;
    /**
     * Position in the waterfall array; requestOne resets it to 0 and it advances once for each
     * entry tried.
     */
    private int adNetworkIndex;
    private Handler timeout_handler;
    private Activity activity;
    private String unit_id;
    private Listener requestListener;
    private AlertDialog alertDialog;
    /**
     * is_timedout stops further waterfall steps and discards a late load; is_failed ends the
     * search loop; is_loaded is true between a load and the next show.
     */
    private boolean is_timedout;
    private boolean is_failed;
    private boolean is_loaded;
    private static String TAG = "MyMInterstitial";

    public MyMInterstitial(Activity activity, String unit_id, Listener mListener) {
        this.activity = activity;
        this.is_timedout = this.is_failed = this.is_loaded = false;
        this.unit_id = unit_id;
        setAdListener(mListener);
    }

    public void setAdListener(Listener mListener) {
        this.requestListener = mListener;
        // Every network instance this object creates shares this base listener, which reads
        // requestListener on each event, so replacing the caller's listener also reaches an
        // instance that is already loading.
        this.mInterstitialBaseListener = new InterstitialBase.Listener() {
            @Override
            public void onAdLoaded() {
                // A load cancels the pending timeout; if the timeout has already fired, the caller
                // has been told of the failure, so the load is not reported.
                if (timeout_handler!=null) timeout_handler.removeCallbacksAndMessages(null);
                if (is_timedout) return;

                is_loaded = true;
                if (requestListener != null) requestListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad() {
                // Moves on to the next waterfall entry from where the search stopped.
                requestNextNetwork();
            }

            @Override
            public void onAdClosed() {
                // Clearing the shared flag lets app open ads show again.
                MyMediation.is_showing_interstitial = false;

                if (requestListener != null) requestListener.onAdClosed();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdShowed() {
            }

            @Override
            public void onRewardedEarned() {
                if (requestListener != null) requestListener.onRewardedEarned();
            }
        };
    }

    /*
     * Request the next ad network of the data returned at the init json function.
     * */
    private void requestNextNetwork() {
        if (is_timedout) return;

        InterstitialBase interstitialInstance = null;

        // Loops until an entry yields an instance or something marks the search as failed. An
        // entry with an unrecognised ad_network leaves the instance null, so the loop tries the
        // next index. Stepping past the end of the array makes getJSONObject throw, which ends the
        // search as failed.
        while (interstitialInstance == null && is_failed == false) {
            try {
                if (MyMediation.mAdsJson == null) {
                    is_failed = true;
                } else {
                    JSONArray nets = MyMediation.mAdsJson.getJSONArray(unit_id);
                    JSONObject net = nets.getJSONObject(adNetworkIndex);

                    /*
                     * Load network
                     * */
                    if (net.getString("type").equals("network")) {
                        JSONObject net_data = net.getJSONObject("data");

                        if (net_data.getString("ad_network").equals("facebook_interstitial")) {
                            interstitialInstance = new InterstitialFacebookAds(activity, net_data.getString("unit_id"), mInterstitialBaseListener);
                            Log.d(TAG, "Trying to load facebook adnetwork");
                        } else if (net_data.getString("ad_network").equals("admob")) {
                            interstitialInstance = new InterstitialAdmob(activity, net_data.getString("unit_id"), mInterstitialBaseListener);
                        } else if (net_data.getString("ad_network").equals("admob_app_open")) {
                            interstitialInstance = new InterstitialAdmobAppOpen(activity, net_data.getString("unit_id"), mInterstitialBaseListener);
                        } else if (net_data.getString("ad_network").equals("admob_rewarded")) {
                            interstitialInstance = new InterstitialAdmobRewarded(activity, net_data.getString("unit_id"), mInterstitialBaseListener);
                        } else if (net_data.getString("ad_network").equals("admob_rewarded_interstitial")) {
                            interstitialInstance = new InterstitialAdmobRewardedInterstitial(activity, net_data.getString("unit_id"), mInterstitialBaseListener);
                        } else if (net_data.getString("ad_network").equals("ironsource_interstitial")) {
                            interstitialInstance = new InterstitialIronSource(activity, net_data.getString("unit_id"), mInterstitialBaseListener);
                        }
                        /*
                         * Load direct campaign
                         * */
                    } else if (net.getString("type").equals("direct")) {
                        // Direct entries hold a list of campaigns, and one is picked at random
                        // with equal odds: three campaigns give each a one-in-three chance.
                        JSONArray net_data = net.getJSONArray("data");

                        if (net_data.length() > 0) {
                            Random rand = new Random();
                            int random_index = rand.nextInt(net_data.length());
                            interstitialInstance = new InterstitialDirectAds(activity, (JSONObject) net_data.get(random_index), mInterstitialBaseListener);
                        } else {
                            Log.d(TAG, "Empty direct campaigns");
                            is_failed = true;
                        }
                    } else {
                        Log.d(TAG, "Empty data. No network neither direct");
                        is_failed = true;
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                is_failed = true;
            }
            // Advanced for every entry tried, including one that produced an instance, so a later
            // failure from that network resumes at the following entry.
            adNetworkIndex++;
        }

        // The previous network instance is destroyed before the new one takes its place and starts
        // its request.
        if (interstitialInstance != null) {
            if (mInterstitialInstance != null) mInterstitialInstance.destroy();
            mInterstitialInstance = interstitialInstance;
            interstitialInstance.requestOne();
        }

        // Failure is reported once the waterfall has nothing left to try, and the timeout is
        // cancelled so that it does not report again.
        if (is_failed) {
            if (timeout_handler!=null) timeout_handler.removeCallbacksAndMessages(null);
            requestListener.onAdFailedToLoad();
        }

    }

    public void requestOne() {
        // A unit missing from cap_secs, or a cap_secs that is not loaded, leaves the cap at 0, so
        // the request is not held back.
        int interstitialCapSecs = 0;

        try {
            interstitialCapSecs = MyMediation.cap_secs.getInt(unit_id);
        } catch (JSONException | NullPointerException e) {
        }

        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        long lastResquestTimeSeconds = MyMediation.getLastRequestTimeSecond(unit_id);
        long diffLastResquestSecs = currentTimeSeconds - lastResquestTimeSeconds;

        // With a cap of 60 s and a last show at 1000 s, a request at 1030 s gives a diff of 30, so
        // it fails. At 1070 s the diff is 70 and loading starts.
        if (diffLastResquestSecs < interstitialCapSecs) {
            Log.d(TAG, "Cap time " + interstitialCapSecs + " applied(diff:" + diffLastResquestSecs + "). Don't loaded ad");
            // The failure is reported here, once, so a pending timeout is cancelled.
            if (timeout_handler!=null) timeout_handler.removeCallbacksAndMessages(null);
            requestListener.onAdFailedToLoad();
        } else {
            Log.d(TAG, "Cap time " + interstitialCapSecs + " don't applied(diff:" + diffLastResquestSecs + "), loading ad");
            // Each request restarts the waterfall from the first entry, clear of an earlier
            // request's failure or timeout.
            adNetworkIndex = 0;
            is_failed = is_timedout = false;
            requestNextNetwork();
        }
    }

    public boolean isLoaded() {
        // Both the load flag and the network's own readiness must hold.
        return is_loaded && mInterstitialInstance.isReady();
    }

    public void show() {
        show(false);
    }

    public void show(boolean pauseNeeded) {
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        // Recorded at show time rather than load time, so the cap counts from the last ad shown.
        MyMediation.setLastRequestTimeSecond(unit_id, currentTimeSeconds);
        MyMediation.is_showing_interstitial = true;
        // With pauseNeeded, a non-cancelable progress dialog is shown for 3 seconds before the ad.
        if (pauseNeeded){
            showAlertDialogWithAutoDismiss();
        }else{
            mInterstitialInstance.show();
            is_loaded = false;
        }

    }

    public void showAlertDialogWithAutoDismiss(){
        if(mInterstitialInstance==null){
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.show_interstitial_progress_dialog).setCancelable(false);
        alertDialog = builder.show();
        alertDialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                // Skips the ad if destroy ran during the pause, because destroy clears the
                // instance and dismisses the dialog.
                if(mInterstitialInstance==null){
                    return;
                }
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    show(false);
                }
            }
        }, 3000);
    }

    public void requestOneWithTimeout(int timeoutSeconds) {

        // The timer runs on the main looper and is started before requestOne; the flag reset
        // inside requestOne leaves it running. A value of 5 seconds posts after 5000 ms.
        timeout_handler = new Handler(Looper.getMainLooper());
        timeout_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                is_timedout = true;
                is_failed = true;
                Log.d(TAG, "Interstitial loading timed out");
                requestListener.onAdFailedToLoad();
            }
        }, timeoutSeconds*1000);

        requestOne();
    }

    /**
     * Dismisses the pause dialog, cancels any pending timeout and destroys the current network
     * instance.
     */
    public void destroy() {
        if(alertDialog!=null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }
        if(timeout_handler!=null){
            timeout_handler.removeCallbacksAndMessages(null);
            timeout_handler = null;
        }
        if(mInterstitialInstance!=null){
            mInterstitialInstance.destroy();
            mInterstitialInstance = null;
        }
        if(mInterstitialBaseListener!=null){
            mInterstitialBaseListener = null;
        }
    }

    public interface Listener {
        void onAdLoaded();

        void onAdFailedToLoad();

        void onAdClosed();

        void onRewardedEarned();
    }
}
