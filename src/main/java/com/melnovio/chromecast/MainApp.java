/*
 * Installs MultiDex when the base context is attached. It also offers two static helpers over the
 * "local_data" preferences: one stores the current time in seconds as a string, and the other
 * reads it back as whole days elapsed.
 */
package com.melnovio.chromecast;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.android.gms.analytics.Tracker;

public class MainApp extends Application {

    public static final String TAG = "com.melnovio.chromecast";

    public static final String LOCAL_DATA = "local_data";
    public static final String LAST_ACCESS_CURRENT_TIME = "last_access_current_time";

    public static final String NOTIFICATION_CHANNEL_ID_SUFFIX = "our_channel";

    private Tracker mTracker;

    public static void lastTimeStampAccessUpdate(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_DATA, Context.MODE_PRIVATE).edit();
        Long current_timestamp = System.currentTimeMillis() / 1000L;

        // Stored as a decimal string, so getLastTimeDays parses it with Long.valueOf.
        editor.putString(LAST_ACCESS_CURRENT_TIME,current_timestamp.toString());
        editor.commit();
        Log.d(TAG,"lastTimeStampAccessUpdated: "+current_timestamp.toString());

    }
    public static int getLastTimeDays(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_DATA, Context.MODE_PRIVATE);
        Long current_timestamp = System.currentTimeMillis() / 1000L;
        // With nothing stored, the default is the current time, which gives 0 days.
        Long accessStamp = Long.valueOf(sharedPreferences.getString(LAST_ACCESS_CURRENT_TIME,current_timestamp.toString()));

        // Integer division truncates: 86,399 seconds gives 0 days, and 172,800 gives 2.
        int days = (int)((current_timestamp - accessStamp)/(60*60*24));
        Log.d(TAG,"getLastAccessTimeDays: "+Integer.toString(days));
        return days;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so secondary dex files are loadable before onCreate and any
        // later code.
        MultiDex.install(this);
    }
}
