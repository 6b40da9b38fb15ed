/*
 * Reacts to every broadcast it receives by creating a DailyPhotoSchedulerTask with both flags
 * false and executing it with a single null argument.
 */
package com.tortevo.wallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortevo.wallpaper.task.DailyPhotoSchedulerTask;

public class TortevoDailyReceiver extends BroadcastReceiver
{
    private static final String TAG = TortevoDailyReceiver.class.getName();

    @Override
    public void onReceive(Context appcontext, Intent intent) {
        DailyPhotoSchedulerTask task = new DailyPhotoSchedulerTask(appcontext, false, false);
        task.execute((Void)null);
    }
}
