package com.tortevo.wallpaper.general.util;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

/**
 * Saves wallpapers into the public Pictures/Tortevo folder.
 */
public class ExternalDirectoryUtility {
    private static final String TAG = ExternalDirectoryUtility.class.getName();

    private static File getTortevoDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Tortevo");
    }

    /**
     * True when external storage is mounted and Pictures/Tortevo is there or could be made.
     */
    public static boolean isTortevoMediaExternalStorageAvailable() {
        // Anything but fully mounted, read-only included, counts as unavailable.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        File dir = getTortevoDirectory();
        // mkdirs also makes Pictures when it is missing; false if either cannot be made.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Saves the image at that address into Pictures/Tortevo, named after the address's last two
     * path segments (photo and size); a failed try is followed by one more.
     */
    public static void downloadWallpaperImageFile(String imageUrl, int tries) {
        List<String> segments = Uri.parse(imageUrl).getPathSegments();
        // Example: a path ending in "/abc/1080x1920" saves as "abc_1080x1920.jpg"; a one-segment
        // path saves under that segment alone.
        String name = segments.get(segments.size() - 1);
        if (segments.size() > 1) {
            name = segments.get(segments.size() - 2) + "_" + name;
        }
        File file = new File(getTortevoDirectory(), name + ".jpg");
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new URL(imageUrl).openStream();
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream; 0 bytes is not the end.
            while ((n = input.read(buffer)) >= 0) {
                output.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "cant save " + imageUrl + ": " + e);
            // The partial file is removed so a broken image is not left in Pictures.
            file.delete();
            if (tries < 1) {
                downloadWallpaperImageFile(imageUrl, tries + 1);
            }
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "cant close streams");
            }
        }
    }
}
