/*
 * Checks the reminder alarm through Robolectric's AlarmManager and NotificationManager shadows.
 * setAlarm schedules a wakeup alarm carrying the message and id. Firing it posts a notification on
 * channel td_notif that opens RootActivity with the id.
 */
package com.norrivik.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norrivik.engine.AppTest;
import com.norrivik.engine.EngineGlobals;
import com.norrivik.engine.RootActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

public class AlarmReceiverTest extends AppTest {
    private final Context context = EngineGlobals.ApplicationInstance;
    private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    @Test
    public void setAlarmSchedulesOneAlarmPerIdWithTheLatestMessage() {
        long now = System.currentTimeMillis();
        AlarmReceiver.setAlarm("daily", "Come back", 3600);
        // The second call for the same id replaces the first, so one alarm remains, with the later
        // message and delay.
        AlarmReceiver.setAlarm("daily", "Your towers wait", 60);

        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The delay is in seconds: 60 gives a trigger 60000 ms after now, with 5 s allowed for the
        // time the calls take.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 60000)) < 5000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Your towers wait", intent.getStringExtra(AlarmReceiver.ALARM_MSG));
        assertEquals("daily", intent.getStringExtra(AlarmReceiver.ALARM_ID));
    }

    @Test
    public void firedAlarmShowsTheReminderAndIsCancelled() {
        AlarmReceiver.setAlarm("daily", "Come back", 60);

        // Fires the scheduled PendingIntent, which hands the saved Intent to AlarmReceiver; the
        // idle lets its work finish before the notification is read.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(AlarmReceiver.NOTIFICATION_ID);
        assertEquals("td_notif", notification.getChannelId());
        assertTrue(notifications.getNotificationChannel("td_notif") != null);
        assertEquals("Toy Defense", shadowOf(notification).getContentTitle().toString());
        assertEquals("Come back", shadowOf(notification).getContentText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RootActivity.class.getName(), opens.getComponent().getClassName());
        // The notification's Intent carries the alarm id on to RootActivity, and no alarm stays
        // scheduled after firing.
        assertEquals("daily", opens.getStringExtra(AlarmReceiver.ALARM_ID));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}
