/*
 * Hosts the app-open ad that is held in InterstitialAdmobAppOpen's static field. onCreate closes
 * at once when no ad is set. Otherwise it hides the status bar and action bar, attaches a content
 * callback and shows the ad over this activity. Both dismissal and a failed show report onAdClosed
 * to the static listener, clear the stored ad and finish, so the ad is shown at most once.
 */
package iart.com.mymediation.interstitialsads;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import iart.com.mymediation.R;

@SuppressWarnings("FieldCanBeLocal")
public class AdmobAppOpenAdActivity extends Activity {

    private static final String TAG = "AdmobAppOpenAdActivity";

    private FrameLayout adFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "AdPresentationActivity.onCreate");
        super.onCreate(savedInstanceState);
        // The ad reaches this activity only through the static field, so with none set there is
        // nothing to show and no layout is inflated.
        if (InterstitialAdmobAppOpen.appOpenAd == null) {
            finish();
            return;
        }
        setContentView(R.layout.ad_admob_app_open);
        View decorView = getWindow().getDecorView();
        // Hide the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        adFrame = findViewById(R.id.ad_frame);
        adFrame.removeAllViews();
        // The callback is set before show(), so that dismissal and failure events reach it.
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // A failed show is reported as a close. Clearing the static field means a
                        // failed ad is not shown again.
                        InterstitialAdmobAppOpen.mStaticListener.onAdClosed();
                        InterstitialAdmobAppOpen.appOpenAd = null;
                        finish();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.w("AppOpenDemo", "onAppOpenAdClosed");
                        InterstitialAdmobAppOpen.mStaticListener.onAdClosed();

                        // Only dismissal clears the listener, after calling it. A failed show
                        // calls the listener but keeps it.
                        InterstitialAdmobAppOpen.mStaticListener = null;
                        InterstitialAdmobAppOpen.appOpenAd = null;
                        finish();
                    }
                };
        InterstitialAdmobAppOpen.appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // The ad is given this activity to present over. The frame stays empty.
        InterstitialAdmobAppOpen.appOpenAd.show(this);
    }

    @Override
    protected void onDestroy() {
        // Dropping the view reference lets the layout be collected after the activity ends.
        adFrame = null;
        Log.d(TAG, "AdPresentationActivity.onDestroy");
        super.onDestroy();
    }
}
