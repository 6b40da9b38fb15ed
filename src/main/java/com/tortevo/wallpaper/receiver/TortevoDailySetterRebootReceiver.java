/*
 * For any broadcast it receives, registers the daily photo schedule again through
 * TortevoDailyPhotoScheduler.
 */
package com.tortevo.wallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortevo.wallpaper.scheduler.TortevoDailyPhotoScheduler;

public class TortevoDailySetterRebootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        TortevoDailyPhotoScheduler.setDailyPhotoScheduler(context);
    }
}
