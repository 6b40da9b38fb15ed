/*
 * Downloads each given wallpaper spec in turn on a background thread through
 * ExternalDirectoryUtility, passing 0 as the second argument.
 */
package com.tortevo.wallpaper.task;

import android.os.AsyncTask;

import com.tortevo.wallpaper.general.util.ExternalDirectoryUtility;

public class SaveWallpaperTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {
        for (String wallpaperSpecs : params) {
            ExternalDirectoryUtility.downloadWallpaperImageFile(wallpaperSpecs, 0);
        }

        return null;
    }
}
