/*
 * Receives push messages and token refreshes from Firebase Cloud Messaging. Data messages labelled
 * RESCUE and any notification payload become a system notification that opens MainActivity, built
 * by generateNotification on a per-package channel. On each new token the device subscribes to
 * topics built from its time zone's raw UTC offset, the current day of the month and a catch-all
 * name. It also subscribes to a debug topic when a debugger is attached.
 */
package com.melnovio.chromecast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * A single fixed ID means each notification posted here replaces the previous one instead of
     * stacking.
     */
    private static final int NOTIFICATION_ID = 146;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Only data payloads that carry a label are acted on; a message with neither a label nor a
        // notification only produces log output.
        if (remoteMessage.getData().get("label") != null) {
            String label = remoteMessage.getData().get("label");
            String message = remoteMessage.getData().get("message");
            String last_access_days = remoteMessage.getData().get("last_access_days");
            Log.d(TAG, "Message Data Label: " + label);

            switch (label) {
                case "RESCUE":
                    // Notifies only when the day count from MainApp has reached the payload's
                    // threshold: with a threshold of "7", a count of 9 posts and a count of 3 does
                    // nothing. The stored access time is refreshed before the notification is
                    // sent.
                    if (MainApp.getLastTimeDays(this) >= Integer.valueOf(last_access_days)) {
                        MainApp.lastTimeStampAccessUpdate(this);
                        generateNotification(message, getString(R.string.app_name));
                    }
                    break;

                default:
                    Log.d(TAG, "Label don't expected");
                    break;
            }
        }

        // A message can carry both a data label and a notification body; both branches then post,
        // and the second replaces the first because they share one ID.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            generateNotification(remoteMessage.getNotification().getBody(), getString(R.string.app_name));
        }
    }

    public void generateNotification(String info, String title)   {

        long when = System.currentTimeMillis();

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("source", "push_notification");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
        // extras; Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String CHANNEL_ID = getPackageName() + "_our_channel";
        // Channels exist only from API 26; creating a channel whose ID already exists does not add
        // a second one, so this can run before every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notfications_channel_name);
            String description = getString(R.string.notfications_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            mNotificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setSmallIcon(R.drawable.ic_launcher_notifications)
                        .setContentTitle(title)
                        .setContentText(info)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true);

        Notification messageNotification = mBuilder.build();
        messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(NOTIFICATION_ID, messageNotification);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d("NEW_TOKEN",token);

        Log.d(TAG, "Refreshed token: " + token);

        Calendar cal = new GregorianCalendar();
        TimeZone tz = cal.getTimeZone();

        // The raw offset is in milliseconds, ignores daylight saving and is truncated to whole
        // hours: UTC+5:30 gives 19800000 ms and so 5, while UTC-3 gives -3.
        int mGMTOffset = tz.getRawOffset()/1000/60/60;

        String mGMTOffsetTopic = getPackageName() + "_mGMTOffset_" + Integer.toString(mGMTOffset);
        FirebaseMessaging.getInstance().subscribeToTopic(mGMTOffsetTopic);

        // Day of the month, 1 to 31, on the date the token is issued.
        String monthDayInstalledTopic = getPackageName() + "_monthDayInstalled_" + cal.get(Calendar.DAY_OF_MONTH);
        FirebaseMessaging.getInstance().subscribeToTopic(monthDayInstalledTopic);

        FirebaseMessaging.getInstance().subscribeToTopic(getPackageName() + "_all");

        if (Debug.isDebuggerConnected())   {
            FirebaseMessaging.getInstance().subscribeToTopic(getPackageName() + "_debug_devices");
        }
    }
}
