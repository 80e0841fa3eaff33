// Stand-in for Google Analytics: activity reports go to the log.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static final String TAG = "GoogleAnalytics";
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void reportActivityStop(Activity activity) {
        // This stub only logs; the real one feeds Analytics' activity reports.
        Log.d(TAG, "Activity stopped: " + activity.getClass().getName());
    }
}
