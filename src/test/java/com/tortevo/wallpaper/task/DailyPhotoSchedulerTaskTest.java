package com.tortevo.wallpaper.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.TestSupport;
import com.tortevo.wallpaper.activity.LibraryActivity;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.core.Settings;
import com.tortevo.wallpaper.general.util.GraphicUtility;
import com.tortevo.wallpaper.general.util.ImageUtility;
import com.tortevo.wallpaper.general.util.TimeUtilities;

import org.acra.ACRA;
import org.acra.util.Installation;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DailyPhotoSchedulerTaskTest extends TestSupport {
    private static final String TAG = DailyPhotoSchedulerTask.class.getName();
    private final long since = System.currentTimeMillis();
    private int seen;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn();
    }

    /** The stand-in's photo of the day: index epochDay % 3 of the daily catalog. */
    private static String todaysUuid() {
        return "a0000-0" + (LocalDate.now().toEpochDay() % 3 + 1);
    }

    /** The task's Clogger events that reached ACRA's custom data since the last call, in order. */
    private List<String> newEvents() {
        List<String> events = new ArrayList<>();
        for (long t = since; t <= System.currentTimeMillis() + 100; t++) {
            String event = ACRA.getErrorReporter().getCustomData(TAG + ":" + t);
            if (event != null) {
                events.add(event);
            }
        }
        List<String> fresh = new ArrayList<>(events.subList(seen, events.size()));
        seen = events.size();
        return fresh;
    }

    /** A run's events: the installation id, "start task", then the given ones. */
    private static List<String> run(String... events) {
        List<String> all = new ArrayList<>(List.of(Installation.id(RuntimeEnvironment.getApplication()), "start task"));
        all.addAll(List.of(events));
        return all;
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void libraryAfterTenFetchesPreloadsNotifiesAndShowsBadge() {
        TestSupport.setLocalHour(15);
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        ViewGroup navBar = (ViewGroup) library.findViewById(R.id.store_button).getParent();
        ImageView badge = (ImageView) navBar.getChildAt(navBar.getChildCount() - 1);

        TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);

        assertEquals(todaysUuid(), AppState.dailyAsset.getUuid());
        String url = AppState.dailyAsset.getShort_url() + "/" + ImageUtility.bestMatch(
                GraphicUtility.getDeviceScreenWidthInPixel(), GraphicUtility.getDeviceScreenHeightInPixel());
        assertNotNull("preloaded " + url, ImageLoader.getInstance().getDiskCache().get(url));
        Notification notification = notifications().get(0);
        assertEquals("New photo! " + AppState.dailyAsset.getTitle(), shadowOf(notification).getContentText());
        assertEquals(LibraryActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(run("past 10", "getting today:" + TimeUtilities.getToday(), "uuid:" + todaysUuid(), "loading",
                "onLoadingComplete"), newEvents());
    }

    /** doInBackground runs here on the test thread, so a run's events are all logged when it returns. */
    @Test
    public void skipsBeforeTenSameUuidAndSameDayUnlessAlwaysDaily() {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.setLocalHour(5);
        new DailyPhotoSchedulerTask(app, false, false).doInBackground();
        assertEquals(run(), newEvents());

        String fetched = "getting today:" + TimeUtilities.getToday();
        Settings.setDailyUuid(todaysUuid());
        new DailyPhotoSchedulerTask(app, true, false).doInBackground();
        assertEquals(run("past 10", fetched, "uuid:" + todaysUuid()), newEvents());

        Settings.setDailyDate(TimeUtilities.getToday());
        new DailyPhotoSchedulerTask(app, true, false).doInBackground();
        assertEquals(run("past 10", "have this day already"), newEvents());

        Configuration.alwaysDaily = true;
        new DailyPhotoSchedulerTask(app, true, false).doInBackground();
        assertEquals(run("past 10", fetched, "uuid:" + todaysUuid(), "loading"), newEvents());
        assertFalse(Configuration.alwaysDaily);
        TestSupport.waitFor(() -> !notifications().isEmpty());
        assertEquals(todaysUuid(), AppState.dailyAsset.getUuid());
    }
}
