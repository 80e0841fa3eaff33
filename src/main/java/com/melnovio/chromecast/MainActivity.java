/*
 * Walks the user through four full-screen views swapped into one activity: policy acceptance, an
 * ad-loading splash, an intro, and a Chromecast detection screen. onCreate inflates all four
 * layouts once. It then either shows the policy or, when acceptance is already stored, calls
 * startSplash directly. Acceptance, the notification-permission result, the interstitial callbacks
 * and the intro's next button each move the flow forward. startChromecastCheck sets up the Cast
 * context, route selector and CustomizedMediaRouteManager, and a delayed call shows the manager's
 * route status in a result card. onResume and onPause add and remove the router callback and
 * session listener when Cast setup succeeded.
 */
package com.melnovio.chromecast;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;

import iart.com.mymediation.MyMInterstitial;
import iart.com.mymediation.MyMNative;
import iart.com.mymediation.MyMediation;
import iart.com.mymediation.nativeads.NativeAd;

import java.lang.ref.WeakReference;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Key in the default shared preferences that records whether the rating card was shown; read
     * by getRateCardShowed and set by setAsRateCardShowed.
     */
    public static final String SHOWED_RATING_CARD = "showed_rating_card";
    /**
     * Request code passed with the notification permission request; onRequestPermissionsResult
     * does not compare it and continues the flow for any code.
     */
    public static final int PERMISSION_REQUEST_CODE = 436;
    /**
     * Screen ids accepted by showScreen; any other value leaves the current content view
     * unchanged.
     */
    public static final int ACCEPT_POLICY = 1;
    public static final int START_INSTERSTITAL_AD = 2;
    public static final int CHROMECAST_INTRO = 3;
    public static final int CHROMECAST_CHECK = 4;

    private MediaRouter mMediaRouter;
    private MediaRouteSelector mMediaRouteSelector;
    private CastSession mCastSession;
    private CastContext mCastContext;
    /**
     * Incremented for each route the router reports as added, and set back to 0 when any route is
     * removed.
     */
    private int mRouteCount = 0;

    public boolean paused = false;
    public boolean finishing = false;
    /**
     * Set by onPause and never cleared, so an interstitial that finishes loading after any pause
     * is skipped and the intro is shown instead.
     */
    public boolean interstitial_canceled = false;
    /**
     * True only when Play services report SUCCESS and the Cast objects in startChromecastCheck
     * were created without an exception; it guards the router and session-listener calls there and
     * in onResume and onPause.
     */
    private boolean chromecast_available;
    private MyMInterstitial mMyMInterstitial;
    private CustomizedMediaRouteManager mCustomizedMediaRouteManager;

    /**
     * Key in this activity's own preferences file (getPreferences), which is separate from
     * "file_pref" and from the default preferences.
     */
    private final String ACCEPTED_ADS = "ACCEPTED_ADS";
    /**
     * Each view is inflated once in onCreate and reused by showScreen, so a screen keeps its
     * widgets and listeners when it is shown again.
     */
    private View policy, loading_ad, info, check;



    /**
     * Replaces the whole content view, so findViewById afterwards finds only views of the chosen
     * layout; each start method therefore calls this before wiring its buttons.
     */
    private void showScreen(int screen){
        switch (screen){
            case ACCEPT_POLICY:
                setContentView(policy);
                break;
            case START_INSTERSTITAL_AD:
                setContentView(loading_ad);
                break;
            case CHROMECAST_INTRO:
                setContentView(info);
                break;
            case CHROMECAST_CHECK:
                setContentView(check);
                break;
        }
    }

    private void startSplash(){

        showScreen(START_INSTERSTITAL_AD);
        // Timestamps are in seconds. If the last run was at 1000 and now is 1005, the gap is 5,
        // which is not over 10, so the ad is skipped. A first run reads the default 0, so the gap
        // is large and the ad is attempted.
        SharedPreferences sharedPreferences = getSharedPreferences("file_pref", Context.MODE_PRIVATE);
        Long timestamp_last_app_run = sharedPreferences.getLong("last_run_timestamp", 0);
        Long current_timestamp = System.currentTimeMillis() / 1000L;

        boolean showInterstitial = (current_timestamp - timestamp_last_app_run) > 10;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The current time is stored before the decision is used, so a relaunch within 10 seconds
        // goes straight to the intro; commit writes synchronously.
        editor.putLong("last_run_timestamp", current_timestamp);
        editor.commit();

        if (!showInterstitial) startChromecastIntro();
        else
            loadAndShowInterstitial();
    }

    /**
     * Initialises the mediation library. On success it prepares a native ad and requests the
     * interstitial; on failure the flow goes directly to the intro.
     */
    private void loadAndShowInterstitial() {
        // The callbacks hold the activity weakly and return early if it is gone, destroyed or
        // finishing, so a late library callback does not touch a dead activity.
        final WeakReference<MainActivity> activityRef = new WeakReference<>(MainActivity.this);        
        MyMediation.init(getApplication(), new MyMediation.InitListener() {
            @Override
            public void onInitialized() {
                final MainActivity activity = activityRef.get();
                if(activity == null || activity.isDestroyed() || activity.isFinishing()) return;

                // Gets a MyMNative instance for the same placement name that nativeAdLoad later
                // uses on the check screen.
                MyMNative.getInstance(activity.getApplication(), "native_select_test", NativeAd.NATIVE_ADVANCED, 1);
                activity.loadInterstitial();
            }



            @Override
            public void onFailed() {
                MainActivity activity = activityRef.get();
                if(activity == null || activity.isDestroyed() || activity.isFinishing()) return;
                activity.startChromecastIntro();
            }
        });
    }

    /**
     * Creates the interstitial and requests one with an argument of 15. Each outcome ends in
     * startChromecastIntro: a load after a pause, a load failure, or closing a shown ad.
     */
    private void loadInterstitial() {
        final WeakReference<MainActivity> activityRef = new WeakReference<>(MainActivity.this);
        mMyMInterstitial = new MyMInterstitial(MainActivity.this, "post_splash", new MyMInterstitial.Listener() {
            @Override
            public void onAdLoaded() {
                MainActivity activity = activityRef.get();
                if(activity == null || activity.isDestroyed() || activity.isFinishing()) return;
                Log.d(TAG,"Interstitial ad Loaded");
                // When onPause ran since the flow began, the ad is not shown and the intro appears
                // instead.
                if (!interstitial_canceled) {
                    // Once the ad is shown, the flow continues only from onAdClosed.
                    if(mMyMInterstitial!=null) mMyMInterstitial.show();
                } else {
                    startChromecastIntro();
                }
            }

            @Override
            public void onAdFailedToLoad() {
                MainActivity activity = activityRef.get();
                if(activity == null || activity.isDestroyed() || activity.isFinishing()) return;
                Log.d(TAG,"Interstitial ad load failed");
                startChromecastIntro();
            }

            @Override
            public void onRewardedEarned() {

            }

            @Override
            public void onAdClosed() {
                MainActivity activity = activityRef.get();
                if(activity == null || activity.isDestroyed() || activity.isFinishing()) return;
                Log.d(TAG,"Interstitial ad closed");
                startChromecastIntro();
            }
        });

        Log.d(TAG,"Request one interstitial");

        if(mMyMInterstitial!=null) mMyMInterstitial.requestOneWithTimeout(15);
    }

    /**
     * Shows the intro layout and wires its next button to the detection screen; the listener is
     * set again each time this screen is shown.
     */
    private void startChromecastIntro(){
        showScreen(CHROMECAST_INTRO);

        final WeakReference<MainActivity> activityRef = new WeakReference<>(MainActivity.this);
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = activityRef.get();
                if(activity == null) return;
                startChromecastCheck();
            }
        });
    }

    /**
     * Sets up Cast when Play services are present and wires the test buttons. It registers for
     * route discovery and session events, resets the result card to a spinner, and one second
     * later shows the route manager's status.
     */
    private void startChromecastCheck(){
        showScreen(CHROMECAST_CHECK);

        // Stores this visit time in seconds; MainApp.getLastTimeDays reads it back.
        MainApp.lastTimeStampAccessUpdate(MainActivity.this);

        // A result other than SUCCESS, or any exception while the Cast objects are created, leaves
        // chromecast_available false, so the router and listener calls below and in the lifecycle
        // methods are skipped.
        chromecast_available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) ==
                ConnectionResult.SUCCESS;
        if (chromecast_available) {
         try {

             mCastContext = CastContext.getSharedInstance(this);
             // Discovery is limited to receivers that support the Cast application id in
             // R.string.app_id.
             mMediaRouteSelector = new MediaRouteSelector.Builder()
                     .addControlCategory(CastMediaControlIntent.categoryForCast(getString(R.string.app_id)))
                     .build();

             mMediaRouter = MediaRouter.getInstance(getApplicationContext());
             // The manager is created only on this path; when Play services are missing it stays
             // null and setChromecastDetectionBehaviour returns without updating the card.
             mCustomizedMediaRouteManager = new CustomizedMediaRouteManager(this);
             mCustomizedMediaRouteManager.setRouteSelector(mMediaRouteSelector);
         }
         catch (Exception ignored) {
             chromecast_available = false;
         }
        }

        final WeakReference<MainActivity> activityRef = new WeakReference<>(MainActivity.this);
        findViewById(R.id.btn_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = activityRef.get();
                if(activity == null) return;
                // Stop the current session, or open the media route dialog
                TextView test_button = (TextView) view;
                // The button label carries the state. Text equal to R.string.stop ends the current
                // session with false, which leaves the receiver app running. Any other text opens
                // the route dialog and switches the label to stop as soon as the dialog is shown.
                if (getString(R.string.stop).contentEquals(test_button.getText())) {
                    mCastContext.getSessionManager().endCurrentSession(false);
                    test_button.setText(getString(R.string.start));
                }
                else {
                    // A new ThemeableMediaRouteDialogFactory is set before every showDialog call.
                    mCustomizedMediaRouteManager.setDialogFactory(new ThemeableMediaRouteDialogFactory());
                    mCustomizedMediaRouteManager.showDialog();
                    test_button.setText(getString(R.string.stop));
                }
            }
        });

        // Opens ExternalWeb with the test URL and title from resources; this button does not
        // involve Cast.
        findViewById(R.id.btn_test_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = activityRef.get();
                if(activity == null) return;
                Intent intent = new Intent(activity, ExternalWeb.class);
                intent.putExtra("url", getString(R.string.test_url));
                intent.putExtra("title", getString(R.string.local_test_title));
                activity.startActivity(intent);
            }
        });

        // Shows the platform error dialog again when Play services are missing or need attention.
        checkGooglePlayServices();
        if (chromecast_available) {
            // Registered here as well as in onResume because this screen appears after the
            // activity has already resumed; onResume covers later returns from the background.
            mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
                    MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);

            mCastContext.getSessionManager().addSessionManagerListener(
                    mSessionManagerListener, CastSession.class);
            // Picks up a session that was already running before the listener was attached.
            if (mCastSession == null) {
                mCastSession = mCastContext.getSessionManager()
                        .getCurrentCastSession();
            }
        }

        // Puts the card into its checking state: spinner visible, texts cleared, and icon and test
        // button hidden until the delayed status update.
        findViewById(R.id.cv_down_linearlayout).setVisibility(View.GONE);
        findViewById(R.id.progress_wheel).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.check_title)).setText("");
        ((TextView)findViewById(R.id.check_description)).setText("");
        findViewById(R.id.check_icon).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_test).setVisibility(View.INVISIBLE);


        // Discovery, requested above, has run for 1000 ms before the route status is first read;
        // the Handler posts to the UI thread this runs on.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                setChromecastDetectionBehaviour();
            }
        }, 1000);
        // Must follow showScreen(CHROMECAST_CHECK) because the ad container is looked up in the
        // current content view.
        nativeAdLoad();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Verify that all required contexts are available.
        checkGooglePlayServices();

        policy = getLayoutInflater().inflate(R.layout.screen_app_policy, null);
        loading_ad = getLayoutInflater().inflate(R.layout.screen_app_loadinginterstitial, null);
        info = getLayoutInflater().inflate(R.layout.screen_app_info, null);
        check = getLayoutInflater().inflate(R.layout.screen_app_detectchromecast, null);

        // The editor is captured by the accept listener below, which writes the flag through it
        // when clicked.
        SharedPreferences prfs = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prfs.edit();
        boolean accepted = prfs.getBoolean(ACCEPTED_ADS, false);
        if (accepted) {
            startSplash();
        } else {
            showScreen(ACCEPT_POLICY);

            // Acceptance is stored before any permission prompt, so the policy screen is not shown
            // again on later launches whatever the prompt's result.
            findViewById(R.id.accept_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editor.putBoolean(ACCEPTED_ADS, true);
                    editor.commit();
                    // From Android 13 (TIRAMISU), notifications need a runtime permission. When it
                    // is missing, the request is made and the flow resumes in
                    // onRequestPermissionsResult; otherwise startSplash runs at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                            ContextCompat.checkSelfPermission(getApplicationContext(),
                                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        try {
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                    PERMISSION_REQUEST_CODE);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                    else {
                        startSplash();
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues to the splash whether or not the permission was granted.
        startSplash();
    }

    /**
     * Reads the default shared preferences; false until setAsRateCardShowed has run.
     */
    public boolean getRateCardShowed() {
        SharedPreferences sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sharedPref.getBoolean(SHOWED_RATING_CARD, false);
    }

    private void setAsRateCardShowed() {
        SharedPreferences sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(SHOWED_RATING_CARD, true);
        editor.commit();
    }

    /**
     * Shows the result card of the Chromecast detection.
     */
    private void update_chromecast_found_card(boolean found) {
        // The bottom container is hidden while its contents change and made visible again at the
        // end.
        findViewById(R.id.cv_down_linearlayout).setVisibility(View.INVISIBLE);
        findViewById(R.id.progress_wheel).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.check_title)).setText(getString(found?R.string.found:R.string.not_found));
        ((TextView)findViewById(R.id.check_description)).setText(getString(found?R.string.test_definition:R.string.check_chromecast));
        // The description is visible only in the not-found case; when found it gets the
        // test_definition text but stays hidden.
        findViewById(R.id.check_description).setVisibility((!found)? View.VISIBLE: View.GONE);
        ((ImageView)findViewById(R.id.check_icon)).setImageResource(found?R.drawable.sucess:R.drawable.warning);
        findViewById(R.id.check_icon).setVisibility(View.VISIBLE);
        // The cast test button appears only when a route was found; INVISIBLE keeps its space in
        // the layout.
        findViewById(R.id.btn_test).setVisibility(found? View.VISIBLE:View.INVISIBLE);
        findViewById(R.id.cv_down_linearlayout).setVisibility(View.VISIBLE);
    }



    /**
     * Shows the manager's current status once, then lets the manager push later changes through a
     * callback, which onDestroy detaches. Does nothing when the manager was never created.
     */
    private void setChromecastDetectionBehaviour() {
        if (mCustomizedMediaRouteManager == null) return;
        update_chromecast_found_card(mCustomizedMediaRouteManager.getChromecastStatus());

        mCustomizedMediaRouteManager.setChangeStatusCallback(new CustomizedMediaRouteManager.MediaRouteManagerCallback() {
            @Override
            public void onThereIsRoute() {
                update_chromecast_found_card(true);
            }

            @Override
            public void onThereIsNotRoute() {
                update_chromecast_found_card(false);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Takes back what onPause removed.
        if (chromecast_available) {
            mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
                    MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
            mCastContext.getSessionManager().addSessionManagerListener(
                    mSessionManagerListener, CastSession.class);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Any pause marks the interstitial as canceled; see interstitial_canceled.
        interstitial_canceled = true;
        // Listeners are removed while paused so no route or session events reach a backgrounded
        // activity; onResume adds them back.
        if (chromecast_available) {
            mCastContext.getSessionManager().removeSessionManagerListener(
                    mSessionManagerListener, CastSession.class);
            mMediaRouter.removeCallback(mMediaRouterCallback);
        }
    }

    @Override
    protected void onStop() {
        // Reports the activity stop to Google Analytics before the superclass stop runs.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The route manager's callback is detached so it cannot call update_chromecast_found_card
        // on this destroyed activity.
        finishing = true;
        mCastContext = null;
        mCastSession = null;
        mMediaRouter = null;
        mMediaRouteSelector = null;

        if (mMyMInterstitial!=null) {
            // Lets the mediation library release the interstitial before the reference is dropped.
            mMyMInterstitial.destroy();
            mMyMInterstitial = null;
        }

        if (mCustomizedMediaRouteManager != null) {
            mCustomizedMediaRouteManager.setChangeStatusCallback(null);
            mCustomizedMediaRouteManager = null;
        }

        super.onDestroy();
    }




    /**
     * Takes the banner native ad for the placement and puts its view into the check screen's card
     * container.
     */
    private void nativeAdLoad() {

        final MyMNative native_ad = MyMNative.getInstance(getApplication(), "native_select_test", NativeAd.NATIVE_BANNER);
        View ad = native_ad.getAd().getAdView();
        FrameLayout viewer = findViewById(R.id.cv_cardview_native_ad);

        // Clearing first keeps repeated visits to the check screen from stacking ad views.
        viewer.removeAllViews();
        viewer.addView(ad);
    }




    // verify that Google Play services is available.
    private boolean checkGooglePlayServices() {
        // Any code other than SUCCESS shows the platform error dialog, when the code has one, and
        // returns false. Cancelling the dialog finishes this activity.
        final int googlePlayServicesCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        switch (googlePlayServicesCheck) {
            case ConnectionResult.SUCCESS:
                return true;
            default:
                Dialog errorDialog =
                        GoogleApiAvailability.getInstance().getErrorDialog(this, googlePlayServicesCheck, 0);
                // An error the user cannot resolve has no dialog.
                if (errorDialog == null) break;
                errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MainActivity.this.finish();
                    }
                });
                errorDialog.show();
        }
        return false;
    }

    /**
     * Registered with discovery in startChromecastCheck and onResume. It only changes mRouteCount
     * and logs selection; the found and not-found card is driven by the route manager's callback.
     */
    private final MediaRouter.Callback mMediaRouterCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, final MediaRouter.RouteInfo route) {
            mRouteCount++;
        }

        @Override
        public void onRouteRemoved(MediaRouter router, final MediaRouter.RouteInfo route) {
            mRouteCount = 0;
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteSelected");
            CastDevice castDevice = CastDevice.getFromBundle(info.getExtras());
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
        }
    };


    /**
     * Tracks the current CastSession: a started or resumed session replaces mCastSession, and the
     * end of that same session runs cleanupSession. Other session events are ignored.
     */
    private SessionManagerListener<CastSession> mSessionManagerListener =
            new SessionManagerListener<CastSession>() {
                @Override
                public void onSessionStarted(CastSession session, String sessionId) {
                    Log.d(TAG, "Session started");
                    mCastSession = session;


                }

                @Override
                public void onSessionStarting(CastSession session) { }

                @Override
                public void onSessionStartFailed(CastSession session, int error) { }

                @Override
                public void onSessionEnding(CastSession session) {
                }

                @Override
                public void onSessionEnded(CastSession session, int error) {
                    Log.d(TAG, "Session ended");
                    // Compares by reference, so an end reported for another session leaves
                    // mCastSession unchanged.
                    if (session == mCastSession) {
                        cleanupSession();
                    }

                }

                @Override
                public void onSessionResuming(CastSession session, String sessionId) { }

                @Override
                public void onSessionResumed(CastSession session, boolean wasSuspended) {
                    Log.d(TAG, "Session resumed");
                    mCastSession = session;

                }

                @Override
                public void onSessionResumeFailed(CastSession session, int error) { }

                @Override
                public void onSessionSuspended(CastSession session, int reason) { }
            };


    private void cleanupSession() {
    }


}
