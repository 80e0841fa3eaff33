package iart.com.mymediation;

import android.app.Activity;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Loads and shows a single AdMob app open ad. loadAd fetches one ad at a time and keeps it for
 * four hours. showAdIfAvailable shows it only over whitelisted activities while no interstitial is
 * active. Each dismissal or show failure discards the ad and starts loading the next, and the
 * public flags let callers see whether a load or a show is in progress.
 */
public class MyMAppOpenAdManager {

    private static final String DEBUG_AD_UNIT_ID = "ca-app-pub-3940256099942544/3419835294";
    private static final String LOG_TAG = "AppOpenAdManager";
    /**
     * Replaced by the debug unit on the first load with a debugger attached, and it stays replaced
     * for the life of this instance.
     */
    private String ad_unit_id = "";

    public AppOpenAd appOpenAd = null;
    public boolean isLoadingAd = false;
    public boolean isShowingAd = false;

    /** Keep track of the time an app open ad is loaded to ensure you don't show
    an expired ad. */
    private long loadTime = 0;

    public MyMAppOpenAdManager(String unit_id) {
        ad_unit_id = unit_id;
    }

    /**
     * Utility method to check if ad was loaded more than n hours ago.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // The comparison is strict: with numHours 4, an ad loaded at 10:00 is fresh at 13:59 and
        // expired from 14:00. A loadTime of 0 makes the difference the whole epoch, so it never
        // counts as fresh.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    private boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    public void loadAd(Context context) {

        // Skips when a request is in flight or a fresh ad is held; an expired ad is replaced by
        // the next load.
        if (isLoadingAd || isAdAvailable()) return;

        //context can be activity or application context.
        if (Debug.isDebuggerConnected()) ad_unit_id = DEBUG_AD_UNIT_ID;

        // Set before the asynchronous load and cleared in both callbacks, so the guard above
        // blocks parallel requests.
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(
                context, ad_unit_id, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        isLoadingAd = false;
                        loadTime = (new Date()).getTime();

                        Log.d(LOG_TAG, "onAdLoaded.");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        isLoadingAd = false;
                        Log.d(LOG_TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                    }
                });
    }

    /**
     * Case-insensitive substring match: "ui.MainActivity" matches the entry "mainactivity". An
     * empty array never matches, while an empty entry matches every activity.
     */
    private boolean whiteListedActivity(String local_class_name, String[] activities_white_list)   {
        boolean is_whitelisted = false;
        for (String white_listed_local_class_name : activities_white_list)   {
            if (local_class_name.toUpperCase().contains(white_listed_local_class_name.toUpperCase()))   {
                is_whitelisted = true;
                break;
            }
        }
        return is_whitelisted;
    }

    public void showAdIfAvailable(final Activity activity, String[] activities_white_list){
        // Callers outside the class get a completion listener that does nothing.
        showAdIfAvailable(activity, activities_white_list, new OnShowAdCompleteListener() {
            @Override
            public void onShowAdComplete() {
            }
        });
    }

    private void showAdIfAvailable(final Activity activity, String[] activities_white_list, OnShowAdCompleteListener onShowAdCompleteListener) {

        // Checked first, so no app open ad is shown or loaded while an interstitial is on screen.
        if (MyMediation.is_showing_interstitial)    {
            /*
            * When not showing extra ads whether an interstitial is active don't load appOpen ads completely
            * */
            return;
        }

        if (isShowingAd) {
            Log.d(LOG_TAG, "The app open ad is already showing.");
            return;
        }

        if (whiteListedActivity(activity.getLocalClassName(), activities_white_list) == false)
        {
            Log.d(LOG_TAG, "Show appopenad foribdden. The activity isn't a whitelisted one. Could be it an interstitial ad? (" +
                    activity.getLocalClassName() + ")");
            return;
        }

        // The listener is told at once that the attempt is over, then a load starts so that a
        // later call can show an ad.
        if (!isAdAvailable()) {
            Log.d(LOG_TAG, "The app open ad is not ready yet.");
            onShowAdCompleteListener.onShowAdComplete();
            loadAd(activity);
            return;
        }

        Log.d(LOG_TAG, "Will show ad.");

        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {

                        // The ad object is single use, so it is dropped and a new one loaded after
                        // either dismissal or failure.
                        appOpenAd = null;
                        isShowingAd = false;

                        Log.d(LOG_TAG, "onAdDismissedFullScreenContent.");
                        onShowAdCompleteListener.onShowAdComplete();
                        loadAd(activity);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                        appOpenAd = null;
                        isShowingAd = false;

                        Log.d(LOG_TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                        onShowAdCompleteListener.onShowAdComplete();
                        loadAd(activity);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d(LOG_TAG, "onAdShowedFullScreenContent.");
                    }
                });
        // Marked as showing before show() so that calls made while it opens return early.
        isShowingAd = true;
        appOpenAd.show(activity);
    }

    /**
     * Interface definition for a callback to be invoked when an app open ad is complete.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }
}
