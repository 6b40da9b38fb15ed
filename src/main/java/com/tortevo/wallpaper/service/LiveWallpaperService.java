/*
 * A live wallpaper whose engine cycles through the library photos held by FullAssetService.
 * Becoming visible posts showNext at once. Each run picks the next position, asks ImageLoaderX to
 * load that photo at the screen's best-matching size, draws it when loading completes, and
 * reschedules itself while still visible, using the duration from the default shared preferences.
 * Hiding, surface loss and engine destruction each remove the pending callback, so at most one run
 * is queued at a time.
 */
package com.tortevo.wallpaper.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tortevo.core.ImageLoaderX;
import com.tortevo.wallpaper.activity.SettingsActivity;
import com.tortevo.wallpaper.general.util.GraphicUtility;
import com.tortevo.wallpaper.general.util.ImageUtility;

/**
 * A live wallpaper that shows the library's photos one after another, changing at the live
 * wallpaper duration chosen in settings.
 */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new PhotoEngine();
    }

    class PhotoEngine extends Engine {
        /**
         * The Handler is bound to the thread that creates the engine, so every showNext run
         * happens on that thread's looper.
         */
        private final Handler handler = new Handler();
        private boolean visible = false;
        /**
         * Library position of the next photo to show.
         */
        int position = 0;

        private final Runnable showNext = new Runnable() {
            @Override
            public void run() {
                showNextPhoto();
            }
        };

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Removing before posting keeps at most one pending run, even when visibility is
            // reported true twice in a row.
            handler.removeCallbacks(showNext);
            if (visible) {
                handler.post(showNext);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // A lost surface is treated as hidden, which stops the cycle so no draw is attempted
            // without a surface.
            onVisibilityChanged(false);
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            handler.removeCallbacks(showNext);
            super.onDestroy();
        }

        private void showNextPhoto() {
            FullAssetService fullAssetService = FullAssetService.getInstance();
            // An empty in-memory list is refilled from the library database before any photo is
            // picked.
            if (fullAssetService.getCount() == 0) {
                fullAssetService.synchWithLocalDatabase();
            }
            if (fullAssetService.getCount() > 0) {
                // Wraps to the start when the end is reached or the library has shrunk: with 5
                // photos, positions run 0 to 4 and then back to 0.
                if (position >= fullAssetService.getCount()) {
                    position = 0;
                }
                // The size suffix is recomputed on every run, so a change in screen metrics
                // affects the next photo requested.
                String url = fullAssetService.getUrl(position++, "/" + ImageUtility.bestMatch(
                        GraphicUtility.getDeviceScreenWidthInPixel(), GraphicUtility.getDeviceScreenHeightInPixel()));
                // Loading is asynchronous, and the next run is scheduled below without waiting for
                // it.
                ImageLoaderX.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        drawPhoto(loadedImage);
                    }
                });
            }
            // No rescheduling once hidden; onVisibilityChanged restarts the cycle.
            if (visible) {
                handler.postDelayed(showNext, getDuration());
            }
        }

        /**
         * Draws the photo centre-cropped over the whole surface.
         */
        private void drawPhoto(Bitmap bitmap) {
            SurfaceHolder holder = getSurfaceHolder();
            // A load that finishes after the wallpaper has hidden or lost its surface is dropped.
            if (!visible || !holder.getSurface().isValid()) {
                return;
            }
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                // The larger ratio makes the photo cover the whole canvas and crops the overflow:
                // a 1000x1000 photo on a 1080x1920 canvas scales by 1.92 to 1920x1920 and shifts
                // 420 pixels left to stay centred.
                float scale = Math.max((float) canvas.getWidth() / bitmap.getWidth(),
                        (float) canvas.getHeight() / bitmap.getHeight());
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                matrix.postTranslate((canvas.getWidth() - bitmap.getWidth() * scale) / 2,
                        (canvas.getHeight() - bitmap.getHeight() * scale) / 2);
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(bitmap, matrix, null);
            } finally {
                // Posting in finally unlocks the surface even if drawing throws.
                holder.unlockCanvasAndPost(canvas);
            }
        }

        private long getDuration() {
            // The preference is stored as a string of milliseconds; with nothing stored, the
            // default of 30000 means 30 seconds.
            return Long.parseLong(PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this)
                    .getString(SettingsActivity.PREF_KEY_LIVEWALLPAPER_DURATION, "30000"));
        }
    }
}
