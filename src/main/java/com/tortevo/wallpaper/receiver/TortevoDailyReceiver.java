package com.tortevo.wallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortevo.core.ApplicationContext;
import com.tortevo.wallpaper.task.DailyPhotoSchedulerTask;

public class TortevoDailyReceiver extends BroadcastReceiver
{
    private static final String TAG = TortevoDailyReceiver.class.getName();

    /**
     * The context check has an empty body, so the task always runs with whatever context arrives.
     */
    @Override
    public void onReceive(Context appcontext, Intent intent) {
        if (ApplicationContext.getContext() == null && appcontext != null) {
        }

        // Runs the daily photo task asynchronously because onReceive must return quickly.
        DailyPhotoSchedulerTask task = new DailyPhotoSchedulerTask(appcontext, false, false);
        task.execute((Void)null);
    }
}
