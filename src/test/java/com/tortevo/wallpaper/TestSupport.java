package com.tortevo.wallpaper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.tortevo.core.ApplicationContext;
import com.tortevo.core.ImageLoaderX;
import com.tortevo.photoserver.PhotoServer;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.core.Settings;
import com.tortevo.wallpaper.db.TortevoLibraryDatabase;
import com.tortevo.wallpaper.model.Asset;
import com.tortevo.wallpaper.rest.TokensHandler;
import com.tortevo.wallpaper.service.FullAssetService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that use the photo-server stand-in: starts it on 127.0.0.1:80 for the class
 * (the hosts file maps the app's server names there), resets the app's static state before each
 * test, and waits for background work.
 */
public abstract class TestSupport {
    private static PhotoServer server;
    /**
     * Read once when the class loads, before any test moves the zone, so restoreZone always goes
     * back to the JVM's own zone.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @BeforeClass
    public static void startServer() throws IOException {
        // The field is static, so a server still set from earlier is reused rather than started a
        // second time on the same port.
        if (server == null) {
            server = PhotoServer.start(new File("stubs/data"), "127.0.0.1", 80);
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @Before
    public void resetApp() {
        resetState();
    }

    /**
     * Undoes setLocalHour.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    /**
     * Signs in with the service account, as WelcomeActivity does.
     */
    public static void signIn() throws Exception {
        Settings.setAuthToken(TokensHandler.createToken("service-account@mail.example", "YOUR_PASSWORD", null).getToken());
    }

    /**
     * The app keeps state in statics that outlive one test's application. Tasks an earlier test left
     * in the app's serial AsyncTask queue finish first (they share RestClient's single response),
     * and what they started is dropped.
     */
    public static void resetState() {
        // Earlier tasks run to the end first, so none of them writes into the fresh state set
        // below.
        finishTasks();
        // Each call removes one recorded start. The loop empties the list, so later checks see
        // only this test's starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
        AppState.importStatus = AppState.IMPORT_STATUS.NONE;
        AppState.dailyAsset = null;
        AppState.currentCatalog = null;
        // New lists rather than clear(), so a list an earlier object still holds is not the one
        // this test sees.
        AppState.pendingAssets = new ArrayList<>();
        AppState.downloadAssets = new ArrayList<>();
        AppState.usedCatalogs = new ArrayList<>();
        AppState.imagePosition.set(0);
        AppState.slideshowPosition.set(0);
        Configuration.DEBUG = false;
        Configuration.alwaysDaily = false;
        FullAssetService.getInstance().clear();
        ImageLoaderX.getInstance().resetImageLoader();
    }

    /**
     * Waits until the tasks queued so far in the app's serial AsyncTask queue have run.
     */
    public static void finishTasks() {
        AtomicBoolean drained = new AtomicBoolean();
        // The serial executor runs tasks in queue order, so this marker runs only after every task
        // queued before it. Tasks sent to other executors are not waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
        waitFor(drained::get);
    }

    /**
     * Runs the main looper until the condition holds, while background threads work.
     */
    public static void waitFor(BooleanSupplier condition) {
        // A 15-second deadline. fail throws, which ends the loop and the test.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Runs posted main-thread work, such as onPostExecute, then sleeps so background
            // threads can go on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last pass runs what was posted while the condition was becoming true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts the stand-in's photos of these uuids in the library (catalog 0001), as the app keeps them.
     */
    public static void addLibraryPhotos(String... uuids) {
        TortevoLibraryDatabase database = new TortevoLibraryDatabase(ApplicationContext.getContext());
        for (String uuid : uuids) {
            Asset asset = new Asset();
            asset.setUuid(uuid);
            asset.setShort_url("http://app.photoserver.example/p/" + uuid);
            database.insertAsset("0001", asset);
        }
        // The service's copy is refreshed from the database, which was just written behind its
        // back.
        FullAssetService.getInstance().synchWithLocalDatabase();
    }

    /**
     * Sets the JVM's default time zone to one whose local hour now is the given hour, until the
     * test ends.
     */
    public static void setLocalHour(int hour) {
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // The offset always lies in -12..+11. For example, hour 3 at UTC 20 gives floorMod(3 - 20
        // + 12, 24) - 12 = 19 - 12 = 7, so GMT+07:00, and 20 + 7 = 27 wraps to 3.
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        // %+03d always writes a sign and two digits, as in GMT+07:00 or GMT-05:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }
}
