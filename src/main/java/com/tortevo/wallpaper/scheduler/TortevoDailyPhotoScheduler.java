/*
 * Schedules a repeating wake-up alarm that broadcasts to TortevoDailyReceiver once a day at
 * DAILY_HOUR local time.
 */
package com.tortevo.wallpaper.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tortevo.wallpaper.receiver.TortevoDailyReceiver;

import java.util.Calendar;

/**
 * Sets the daily alarm that wakes TortevoDailyReceiver at 10:00 every day.
 */
public class TortevoDailyPhotoScheduler {

    public static final int DAILY_HOUR = 10;

    /**
     * Setting it again replaces the earlier alarm, since the PendingIntent is the same.
     */
    public static void setDailyPhotoScheduler(Context context) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, DAILY_HOUR);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // If today's 10:00 has passed or is now, the first trigger moves to tomorrow: called at
        // 14:30, it first fires at 10:00 the next day; called at 09:00, at 10:00 today.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent intent = new Intent(context, TortevoDailyReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP follows wall-clock time and wakes the device; the alarm then repeats every
        // INTERVAL_DAY from the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
