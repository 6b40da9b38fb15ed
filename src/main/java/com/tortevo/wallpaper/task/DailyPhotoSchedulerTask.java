/*
 * Checks once per run whether a new free daily photo should be fetched, and if so preloads its
 * image at screen size. The hour gate, then the stored date, then the stored uuid decide whether
 * to continue. Settings' date and uuid are only read here. After a successful load the asset goes
 * into AppState.dailyAsset, a notification is sent, and a BaseActivity context is asked to post
 * its badge on the UI thread. Configuration.alwaysDaily forces one fetch past the date and uuid
 * checks and is reset before loading.
 */
package com.tortevo.wallpaper.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tortevo.core.Clogger;
import com.tortevo.core.ImageLoaderX;
import com.tortevo.wallpaper.activity.BaseActivity;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.core.Settings;
import com.tortevo.wallpaper.general.util.GraphicUtility;
import com.tortevo.wallpaper.general.util.ImageUtility;
import com.tortevo.wallpaper.general.util.NotificationUtility;
import com.tortevo.wallpaper.general.util.TimeUtilities;
import com.tortevo.wallpaper.model.Asset;
import com.tortevo.wallpaper.model.DailyAsset;
import com.tortevo.wallpaper.rest.AssetsHandler;
import com.tortevo.wallpaper.scheduler.TortevoDailyPhotoScheduler;

import org.acra.util.Installation;

public class DailyPhotoSchedulerTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = DailyPhotoSchedulerTask.class.getName();
    /**
     * Skips only the hour check; the same-day and uuid checks still apply.
     */
    boolean ignoreTime;
    /**
     * When today is already done, a toast is shown instead of stopping silently. This branch comes
     * first, so it wins even when alwaysDaily is set.
     */
    boolean showFeedback;
    Context context;
    /**
     * Both are set in doInBackground, and freeDailyAsset is read later by the loader callbacks.
     */
    private String today;
    private Asset freeDailyAsset;

    public DailyPhotoSchedulerTask(Context context, boolean ignoreTime, boolean showFeedback) {
        this.context = context;
        this.ignoreTime = ignoreTime;
        this.showFeedback = showFeedback;
    }

    /**
     * Acts only for a BaseActivity context. runOnUiThread makes the badge call run on the UI
     * thread whatever thread calls this method.
     */
    private void postBadge() {
        if (context instanceof BaseActivity) {
            final BaseActivity ba = (BaseActivity) context;
            ba.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ba.postBadge();
                }
            });
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Logs the installation id before the task starts.
        Clogger.info(TAG, Installation.id(context));
        Clogger.info(TAG, "start task");


        // Runs only from the daily hour onward unless ignoreTime is set, so early calls do nothing.
        if (TimeUtilities.getHour() >= TortevoDailyPhotoScheduler.DAILY_HOUR || ignoreTime) {
            Clogger.info(TAG, "past 10");

            //have we already done today?

            today = TimeUtilities.getToday();

            // A null stored date never matches, so on a first run the code goes on to fetch.
            String lastToday = Settings.getDailyDate();
            String lastDailyPhotoUuid = Settings.getDailyUuid();

            // Stored date equal to today with showFeedback true: the toast is shown and nothing is
            // fetched.
            if (lastToday != null && today.equals(lastToday) && showFeedback) {
                if (context instanceof BaseActivity) {
                    final BaseActivity ba = (BaseActivity) context;

                    ba.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ba, "We have this photo already...", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else if (lastToday != null && today.equals(lastToday) && !Configuration.alwaysDaily) {
                Clogger.info(TAG, "have this day already");
                Clogger.post();
            } else {
                Clogger.info(TAG, "getting today:" + today);

                AssetsHandler assetHandler = new AssetsHandler();

                DailyAsset dailyAsset = assetHandler.fetchDailyAsset();

                // A null answer or an empty free list ends the run with nothing logged.
                if (dailyAsset != null && dailyAsset.getFree().size() > 0) {
                    freeDailyAsset = dailyAsset.getFree().get(0);

                    if (freeDailyAsset != null) {
                        String dailyPhotoUuid = freeDailyAsset.getUuid();
                        Clogger.info(TAG, "uuid:" + dailyPhotoUuid);

                        // Stored uuid "a" and fetched uuid "a" skip loading, as does a null
                        // fetched uuid. alwaysDaily overrides both cases.
                        if ((dailyPhotoUuid != null && !dailyPhotoUuid.equals(lastDailyPhotoUuid)) || Configuration.alwaysDaily) {

                            // Cleared before loading, so the override covers a single run.
                            Configuration.alwaysDaily = false;

                            // Same screen-based size choice as the slideshow and share code.
                            String size = ImageUtility.bestMatch(GraphicUtility.getDeviceScreenWidthInPixel(), GraphicUtility.getDeviceScreenHeightInPixel());

                            String url = freeDailyAsset.getShort_url() + "/" + size;

                            Clogger.info(TAG, "loading");
                            Clogger.post();

                            // loadImage returns at once, so doInBackground finishes before either
                            // callback runs. The bitmap is only loaded, not shown.
                            ImageLoaderX.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                                public void onLoadingComplete(String imageUri, View v, Bitmap bmp) {
                                    // The app state, notification and badge change only after a
                                    // successful load.
                                    AppState.dailyAsset = freeDailyAsset;
                                    Clogger.info(TAG, "onLoadingComplete");
                                    Clogger.post();
                                    NotificationUtility.sendNotification("Tortevo Daily Free Photo", "New photo! " + freeDailyAsset.getTitle());
                                    postBadge();
                                }

                                // A failure is only logged, so a later run sees the same stored
                                // uuid and may try again.
                                public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                                    Clogger.info(TAG, "onLoadingFailed");
                                    Clogger.post();
                                }
                            });

                        }
                    }
                }
            }
        }

        return null;
    }

}
