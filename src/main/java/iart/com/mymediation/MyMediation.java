/*
 * Static hub for mediation setup and ads. init downloads the ad configuration through
 * MyMediationDataParse, with a 15 s timeout, and stores the waterfall and cap data in mAdsJson and
 * cap_secs. Callers that arrive during a load wait in a queue and are all told the result at once.
 * startMoveToForegroundAd reads mAdsJson, so it has an effect only after a successful init, and it
 * shows an app-open ad each time the process comes to the foreground. The helpers also create
 * IronSource banners and store each unit's last request time. All state is in unsynchronised
 * static fields.
 */
package iart.com.mymediation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMediation {

    public interface InitListener {
        void onInitialized();

        void onFailed();
    }

    private static DefaultLifecycleObserver mDefaultLifecycleObserver;
    private static LinkedList<InitListener> queue = new LinkedList<>();
    public static boolean is_showing_interstitial = false;
    public static boolean initialized = false, initializing = false;
    public static boolean is_timed_out = false;
    private static String TAG = "MyMediation";
    public static JSONObject mAdsJson;
    public static JSONObject cap_secs;
    private static Handler timeout_handler;

    private static MyMAppOpenAdManager appOpenAdManager;
    private static Activity currentActivity;
    private static Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;
    private static IronSourceBannerLayout ironSourceBannerLayout;

    /**
     * Acts on the layout stored by the latest ironSourceBannerCreate callback, as only one banner
     * layout is tracked at a time.
     */
    public static void ironSourceBannerDestroy() {
        IronSource.destroyBanner(ironSourceBannerLayout);
    }

    /**
     * The banner is created only once IronsourceInitialization runs its callback. Until the banner
     * loads, the container shows an inflated placeholder. A successful load replaces it with the
     * banner, and a failed load hides the whole container.
     */
    public static void ironSourceBannerCreate(final Activity mActivity, final FrameLayout bcontainer, final String app_id) {
        BannerListener ironSourceBannerListener = new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                Log.d(TAG, "Banner ad is loaded and ready to be displayed!");

                // Clears the placeholder view added in the init callback, so the banner is the
                // container's only child.
                bcontainer.removeAllViews();
                bcontainer.addView(ironSourceBannerLayout);

            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                Log.e(TAG, "Banner native ad failed to load: " + ironSourceError.getErrorMessage());
                bcontainer.setVisibility(View.GONE);
            }

            @Override
            public void onBannerAdClicked() {
                Log.d(TAG, "Native ad clicked!");
            }

            @Override
            public void onBannerAdScreenPresented() {
                Log.d(TAG, "Banner ad is presented!");
            }

            @Override
            public void onBannerAdScreenDismissed() {
            }

            @Override
            public void onBannerAdLeftApplication() {
            }
        };
        IronsourceInitialization.initialize(mActivity, app_id, new Runnable() {
            @Override
            public void run() {
                // Overwrites the shared layout field, so ironSourceBannerDestroy afterwards acts
                // on this newest banner.
                ironSourceBannerLayout = IronSource.createBanner(mActivity, ISBannerSize.RECTANGLE);
                View view = LayoutInflater.from(mActivity).inflate(R.layout.ad_irounsource_natvebanner, null);
                bcontainer.addView(view);
                ironSourceBannerLayout.setBannerListener(ironSourceBannerListener);
                IronSource.loadBanner(ironSourceBannerLayout);
            }
        });
    }

    /**
     * Once init has succeeded, each later call reports success at once. Otherwise the listener is
     * queued, and only the first caller of a round starts the download and the timer. Callers
     * during the load just wait for the shared result.
     */
    public static void init(Application app_context, final InitListener mListener) {
        if (initialized) {
            mListener.onInitialized();
            return;
        }
        queue.addLast(mListener);
        if (initializing)
            return;
        initializing = true;
        // A new load after a timeout starts afresh: its result is reported as it is.
        is_timed_out = false;

        // A Handler built with no arguments uses the calling thread's Looper, so init must be
        // called on a thread that has one. The timeout then runs on that thread.
        timeout_handler = new Handler();
        // After 15000 ms (15 s) without a result, queued listeners fail, and is_timed_out stays
        // set until the next init, so a result arriving before then is also reported as a failure.
        timeout_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "MyMediation data loading timed out");
                // If a result came first, it already cancelled this callback. The check also stops
                // a late timer from failing an init that has succeeded.
                if (!initialized) {
                    is_timed_out = true;
                    initializing = false;
                    failed();
                }
            }
        }, 15000);
        myMediationDataParserInit(app_context);

    }

    /**
     * init runs only after AdMob initialization calls back, and it then takes the usual init path
     * with this listener.
     */
    public static void forceInitAdmob(Activity activity, final InitListener mListener) {
        final Application app = activity.getApplication();
        AdmobInitialization.initialize(activity, new Runnable() {
            @Override
            public void run() {
                init(app, mListener);
            }
        });
    }


    public static void launchAdmobMediationTestSuite(Context mContext) {
        MediationTestSuite.launch(mContext);
    }


    /**
     * Each queued listener gets onFailed once, and the queue ends empty, so the next init starts a
     * new round.
     */
    private static void failed() {
        while (queue.size() > 0) {
            queue.pollFirst().onFailed();
        }
        return;
    }

    private static void myMediationDataParserInit(Application app_context) {
        MyMediationDataParse myMediationParsing = new MyMediationDataParse(app_context, app_context.getPackageName(), new MyMediationDataParse.OnRemoteDownloadedListener() {
            @Override
            public void onSuccess(JSONObject json, JSONObject secs) {
                Log.d(TAG, "MyMediation parsing Success");
                // Cancels the pending timeout, so it cannot fail listeners after this result.
                if (timeout_handler != null) {
                    timeout_handler.removeCallbacksAndMessages(null);
                    timeout_handler = null;
                }
                // A result that arrives after the timeout is thrown away. mAdsJson stays unset and
                // initialized stays false, so the next init downloads again.
                if (is_timed_out) {
                    initialized = false;
                    initializing = false;
                    failed();
                    return;
                }
                mAdsJson = json;
                cap_secs = secs;
                initialized = true;
                initializing = false;
                // Listeners are told in the order they called init.
                while (queue.size() > 0) {
                    queue.pollFirst().onInitialized();
                }
            }

            @Override
            public void onFail() {
                Log.d(TAG, "MyMediation parsing failed");
                if (timeout_handler != null) {
                    timeout_handler.removeCallbacksAndMessages(null);
                    timeout_handler = null;
                }
                initializing = false;
                failed();
            }
        });
        Log.d(TAG, "Starting myMediationParsing async");
        myMediationParsing.execute();
    }

    public static ArrayMap<String, Long> last_request_timeseconds = new ArrayMap<>();

    /**
     * Returns 0 for a unit that has no stored value, and otherwise the value last passed to
     * setLastRequestTimeSecond.
     */
    public static Long getLastRequestTimeSecond(String unit_id) {
        return last_request_timeseconds.containsKey(unit_id)
                ? last_request_timeseconds.get(unit_id)
                : Long.valueOf(0);
    }

    public static void setLastRequestTimeSecond(String unit_id, Long timesecond) {
        last_request_timeseconds.put(unit_id, timesecond);
    }

    /**
     * Goes ahead only when the placement's first entry has type "network" and data.ad_network
     * "admob_app_open". Its data.unit_id becomes the app-open unit. A missing mAdsJson, placement
     * or key ends the method with no hooks registered.
     */
    public static void startMoveToForegroundAd(Application app_context, final String activities_white_list[], String ad_placement) {
        String unit_id = "";
        try {
            if (mAdsJson == null)
                return;
            JSONArray ads_arr = mAdsJson.getJSONArray(ad_placement);
            JSONObject ad_obj = ads_arr.getJSONObject(0);
            String type = ad_obj.getString("type");
            if (!type.equals("network"))
                return;
            JSONObject data = ad_obj.getJSONObject("data");
            String ad_network = data.getString("ad_network");
            if (!ad_network.equals("admob_app_open"))
                return;
            unit_id = data.getString("unit_id");
            Log.d(TAG, "Admob app open ad found!");
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            return;
        }

        // A repeated start replaces the earlier observer and callbacks rather than adding to them.
        stopMoveToForegroundAd(app_context);
        // ProcessLifecycleOwner calls onStart when the app as a whole comes to the foreground. The
        // ad is then offered to the most recently started activity, with the white list passed
        // through.
        mDefaultLifecycleObserver = new DefaultLifecycleObserver() {
            @Override
            public void onCreate(LifecycleOwner owner) {

            }

            @Override
            public void onStart(LifecycleOwner owner) {
                if (currentActivity != null)
                    appOpenAdManager.showAdIfAvailable(currentActivity, activities_white_list);
            }

            @Override
            public void onResume(LifecycleOwner owner) {

            }

            @Override
            public void onPause(LifecycleOwner owner) {

            }

            @Override
            public void onStop(LifecycleOwner owner) {

            }

            @Override
            public void onDestroy(LifecycleOwner owner) {

            }
        };

        mActivityLifecycleCallbacks =
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        // The tracked activity is frozen while an app-open ad is showing, so an
                        // activity started during the ad does not become the next target.
                        if (!appOpenAdManager.isShowingAd) {
                            currentActivity = activity;
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                };

        // The order matters. The manager must exist before the observer is added, because adding
        // an observer can call onStart at once if the process has already started. The check at
        // the top of onStart covers the case where no activity has been tracked yet.
        app_context.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        appOpenAdManager = new MyMAppOpenAdManager(unit_id);
        appOpenAdManager.loadAd(app_context);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(mDefaultLifecycleObserver);
    }

    /**
     * Removes both hooks if they are present. appOpenAdManager and currentActivity are kept, so a
     * new start replaces them.
     */
    public static void stopMoveToForegroundAd(Application app_context) {
        if (mDefaultLifecycleObserver != null) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(mDefaultLifecycleObserver);
            mDefaultLifecycleObserver = null;
        }
        if (mActivityLifecycleCallbacks != null) {
            app_context.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            mActivityLifecycleCallbacks = null;
        }
    }
}
