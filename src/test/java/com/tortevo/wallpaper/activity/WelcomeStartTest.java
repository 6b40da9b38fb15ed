/*
 * Follows two launches of the welcome screen against the same preferences and database. The first
 * launch stores the device id and an auth token, imports one catalog with ten pending assets,
 * schedules a daily alarm and opens the photo chooser. The second, after static state is reset,
 * keeps the token and opens the library. The other test seeds a token that start-up answers with
 * an error, and expects it cleared and the welcome screen started again. start() only waits for
 * the button; startAndGetStarted also clicks it and returns the class name of the next screen.
 */
package com.tortevo.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings.Secure;
import android.view.View;

import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.TestSupport;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.core.Settings;
import com.tortevo.wallpaper.db.TortevoLibraryDatabase;
import com.tortevo.wallpaper.receiver.TortevoDailyReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelcomeStartTest extends TestSupport {

    /** Starts WelcomeActivity from the launcher and waits until start-up shows Get started. */
    private static View start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.tortevo.wallpaper", WelcomeActivity.class.getName());
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        View getStarted = activity.findViewById(R.id.get_started_button);
        TestSupport.waitFor(() -> getStarted.getVisibility() == View.VISIBLE);
        return getStarted;
    }

    private static String startAndGetStarted() {
        start().performClick();
        // The next started activity is read from the application's shadow and reduced to its class
        // name, for comparison with the expected screen.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartLoadsFreePackThenSecondStartKeepsTokenAndOpensLibrary() {
        // a device has an ANDROID_ID; Robolectric has none until one is put
        Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // With the free pack still pending, Get started leads to the photo chooser rather than the
        // library.
        assertEquals(PhotoChooserActivity.class.getName(), startAndGetStarted());
        String token = Settings.getAuthToken();
        assertNotNull(token);
        // The stored device uuid must equal the ANDROID_ID put above.
        assertEquals("a1b2c3d4e5f60718", Settings.getDeviceUuid());
        List<com.tortevo.wallpaper.model.Catalog> catalogs =
                new TortevoLibraryDatabase(RuntimeEnvironment.getApplication()).getAllCatalogs();
        assertEquals(1, catalogs.size());
        assertEquals("0001", catalogs.get(0).getUuid());
        // All ten assets of catalog 0001 wait in AppState, starting with a0001-01, and the import
        // runs in ONBOARDING mode.
        assertEquals(10, AppState.pendingAssets.size());
        assertEquals("a0001-01", AppState.pendingAssets.get(0).getUuid());
        assertEquals(AppState.IMPORT_STATUS.ONBOARDING, AppState.importStatus);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm must fire the daily receiver and repeat every INTERVAL_DAY.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(TortevoDailyReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // second start (a new process: statics reset, same prefs and database), nothing pending
        TestSupport.resetState();
        // With nothing pending, Get started opens the library. The same token and a single catalog
        // show that no second registration or import took place.
        assertEquals(LibraryActivity.class.getName(), startAndGetStarted());
        assertEquals(token, Settings.getAuthToken());
        assertEquals(1, new TortevoLibraryDatabase(RuntimeEnvironment.getApplication()).getAllCatalogs().size());
    }

    @Test
    public void errorAnswerClearsTokenAndOpensWelcomeAgain() {
        // Seeded before start so start-up sends this token and receives the error answer.
        Settings.setAuthToken("token-never-issued");
        start();

        // By the time start() returns, with the button visible, the token is already cleared and
        // the welcome screen has been started again.
        assertNull(Settings.getAuthToken());
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), again.getComponent().getClassName());
    }
}
