/*
 * Off the main thread, fetches the image at the first address through RestClient and hands it to
 * WallpaperManager. Back on the main thread, it shows a short toast only when that worked.
 */
package com.tortevo.wallpaper.task;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.core.RestClient;

import java.io.IOException;

/**
 * Loads the image at the given address, screen-sized, and sets it as the wallpaper.
 */
public class SetWallpaperTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = SetWallpaperTask.class.getName();

    /**
     * Held for the task's whole run, since it serves both the wallpaper call and the toast.
     */
    private final Context context;

    public SetWallpaperTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Only params[0] is read; any further addresses are ignored.
            Bitmap bitmap = RestClient.getInstance().loadImage(params[0]);
            // A missing image and an IOException both end as false, so onPostExecute stays silent
            // rather than report a change.
            if (bitmap == null) {
                return false;
            }
            WallpaperManager.getInstance(context).setBitmap(bitmap);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cant set wallpaper: " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        if (changed) {
            Toast.makeText(context, R.string.wallpaper_changed, Toast.LENGTH_SHORT).show();
        }
    }
}
