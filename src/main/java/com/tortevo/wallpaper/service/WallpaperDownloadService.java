/*
 * Builds one download address per photo queued in AppState.downloadAssets, made of the photo's
 * short address plus a size chosen for this screen. It then empties that queue, hands the
 * addresses to SaveWallpaperTask and stops itself.
 */
package com.tortevo.wallpaper.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.general.util.GraphicUtility;
import com.tortevo.wallpaper.general.util.ImageUtility;
import com.tortevo.wallpaper.model.Asset;
import com.tortevo.wallpaper.task.SaveWallpaperTask;

/**
 * Saves the kept photos waiting in AppState.downloadAssets, at the screen's size.
 */
public class WallpaperDownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String size = ImageUtility.bestMatch(GraphicUtility.getDeviceScreenWidthInPixel(),
                GraphicUtility.getDeviceScreenHeightInPixel());
        String[] urls;
        // Copying and clearing under the list's own lock means that, for code locking the same
        // list, a photo it adds lands either in this batch or in the next one.
        synchronized (AppState.downloadAssets) {
            urls = new String[AppState.downloadAssets.size()];
            for (int i = 0; i < urls.length; i++) {
                Asset asset = AppState.downloadAssets.get(i);
                urls[i] = asset.getShort_url() + "/" + size;
            }
            AppState.downloadAssets.clear();
        }
        new SaveWallpaperTask().execute(urls);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, never bound.
        return null;
    }
}
