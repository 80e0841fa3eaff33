/*
 * Robolectric checks of the messaging service: a RESCUE data message posts its text only when
 * whole days since the last access reach the message's threshold and then resets that time, a
 * notification payload posts its body with a tap back into MainActivity, and a new token
 * subscribes to offset, install-day and all topics.
 */
package com.melnovio.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private static final long DAY = 24 * 60 * 60;
    private final Context context = RuntimeEnvironment.getApplication();

    private void deliver(Intent intent) {
        // Creates the service with the intent and delivers it through onStartCommand.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private Intent message() {
        return new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "/topics/all");
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    private void lastAccessSecondsAgo(long seconds) {
        context.getSharedPreferences(MainApp.LOCAL_DATA, Context.MODE_PRIVATE).edit()
                .putString(MainApp.LAST_ACCESS_CURRENT_TIME,
                        Long.toString(System.currentTimeMillis() / 1000L - seconds)).commit();
    }

    private Intent rescue() {
        // A data message: label RESCUE marks the rescue notice, and last_access_days is its
        // threshold in days.
        return message().putExtra("label", "RESCUE").putExtra("message", "Come back")
                .putExtra("last_access_days", "3");
    }

    @Test
    public void rescuePostsOnceTheDaysSinceLastAccessReachTheThresholdAndRefreshesAccess() {
        lastAccessSecondsAgo(3 * DAY - 60);
        deliver(rescue());
        assertTrue("2 whole days are under 3", posted().isEmpty());

        // Exactly 3 days reaches the threshold, so the notice posts and the access time is reset
        // to now, leaving 0 days.
        lastAccessSecondsAgo(3 * DAY);
        deliver(rescue());
        assertEquals("Come back", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, MainApp.getLastTimeDays(context));

        deliver(rescue());
        assertEquals("the access time was refreshed, so no second notice", 1, posted().size());
    }

    @Test
    public void notificationPayloadPostsItsBodyAndTapOpensMainActivity() {
        deliver(message().putExtra("gcm.notification.body", "Hello"));
        Notification notification = posted().get(0);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("push_notification", tap.getStringExtra("source"));
    }

    @Test
    public void newTokenSubscribesToOffsetDayAndAllTopics() {
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));

        String prefix = context.getPackageName();
        // Raw offset in whole hours, daylight saving excluded: +3600000 ms gives 1.
        int offset = TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60;
        Set<String> topics = FirebaseMessaging.getInstance().getTopics();
        assertTrue(topics.contains(prefix + "_mGMTOffset_" + offset));
        // The install day is the day of month when the token arrives, here the day the test runs.
        assertTrue(topics.contains(prefix + "_monthDayInstalled_" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        assertTrue(topics.contains(prefix + "_all"));
    }
}
