/*
 * Schedules and shows local reminder notifications. setAlarm registers an AlarmManager broadcast
 * for now plus a delay in seconds, carrying a message and an id. When that broadcast arrives,
 * onReceive posts the message through sendNotification and then cancels the alarm for that id. The
 * id's hash code is the broadcast request code, so each id has its own alarm slot. Tapping the
 * notification opens RootActivity with the id attached.
 */
package com.norrivik.reminder;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norrivik.engine.EngineGlobals;
import com.norrivik.engine.Log;
import com.norrivik.engine.R;
import com.norrivik.engine.RootActivity;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver
{
    static public final String ALARM_MSG = "AlarmMessageExt";
    static public final String ALARM_ID = "AlarmMessageId";
    static public final int NOTIFICATION_ID = 5678646;
    private static final String CLASS_TAG = "AlarmReceiver";
    @Override
    public void onReceive(Context context, Intent intent)
    {

        // Both extras come from setAlarm. The id is required, because its hash is used below.
        Bundle extras = intent.getExtras();
        String notifyMsg = extras.getString(ALARM_MSG);
        String notifyId = extras.getString(ALARM_ID);
        Log.d(CLASS_TAG, String.format("sendNotification(%s)", notifyMsg));
        sendNotification(context, notifyMsg, notifyId);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This intent has no extras, but PendingIntent matching ignores extras. With the same
        // class and request code it therefore refers to the alarm that setAlarm registered for
        // this id, and that alarm is cancelled.
        Intent intentReminder = new Intent(context, AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, notifyId.hashCode(), intentReminder, 0);
        am.cancel(pi);
    }

    private void sendNotification(Context context, String message, String notifyId)
    {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, RootActivity.class);
        intent.putExtra(AlarmReceiver.ALARM_ID, notifyId);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent. Its id extra is replaced by the latest one.
        PendingIntent contentIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Resources rs = context.getResources();
        String header = rs.getString(R.string.notification_title);
        // An empty title string falls back to the app name.
        if (header.isEmpty())
            header = context.getResources().getString(R.string.app_name);

        try
        {
           final NotificationCompat.Builder builder =
                     new NotificationCompat.Builder(context, "td_notif")
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setContentTitle(header)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message);

            builder.setContentIntent(contentIntent);
            // Because NOTIFICATION_ID is fixed, a new reminder replaces one that is still shown.
            notificationManager.notify(NOTIFICATION_ID, builder.build());
            Log.d(CLASS_TAG, "Notification sent");
        }
        catch (Exception ex1)
        {
            // If Crashlytics itself is unavailable, the error is only logged.
            try
            {
                FirebaseCrashlytics.getInstance().recordException(ex1);
            }
            catch (Exception ex2)
            {
                Log.e(CLASS_TAG, "Crashlytics not initialized");
            }
        }
    }


    public static void setAlarm(String notifyId, String ntfMessage, int ntfDelay)
    {
        Context context = EngineGlobals.ApplicationInstance;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar alarmStartTime = Calendar.getInstance();
        alarmStartTime.setTimeInMillis(System.currentTimeMillis());
        // ntfDelay is in seconds: a delay of 3600 gives a trigger time 3,600,000 ms after now.
        alarmStartTime.add(Calendar.SECOND, ntfDelay);
        long triggerTimeMs = alarmStartTime.getTimeInMillis();
        // A negative time is only logged, and the alarm is still set.
        if (triggerTimeMs < 0)
            Log.d(CLASS_TAG, String.format("setAlarm - cant set2: %d", ntfDelay));

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(ALARM_MSG, ntfMessage);
        intent.putExtra(ALARM_ID, notifyId);
        // The same id hash combined with FLAG_UPDATE_CURRENT means a second call for one id
        // replaces the earlier alarm and its message rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, triggerTimeMs, pendingIntent);
        Log.d(CLASS_TAG, String.format("setAlarm - delay: %d", ntfDelay));
    }
}
