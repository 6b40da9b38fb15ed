/*
 * Drives the photo chooser, where a pack's pending photos are kept or discarded one at a time, in
 * onboarding, purchase and daily modes. Each test fills AppState with photos fetched from the
 * server and a current catalog, starts the activity, and waits for the first photo to load, since
 * the controls appear only then. Keeping is checked in FullAssetService, the thumbnail strip, the
 * library database and the analytics event store. The end screens are checked once the pending
 * list runs out, together with the download service started for kept photos.
 */
package com.tortevo.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.TestSupport;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.core.Settings;
import com.tortevo.wallpaper.db.TortevoLibraryDatabase;
import com.tortevo.wallpaper.general.util.Analytics;
import com.tortevo.wallpaper.general.util.TimeUtilities;
import com.tortevo.wallpaper.model.Asset;
import com.tortevo.wallpaper.model.Catalog;
import com.tortevo.wallpaper.rest.AssetsHandler;
import com.tortevo.wallpaper.service.FullAssetService;
import com.tortevo.wallpaper.service.WallpaperDownloadService;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoChooserActivityTest extends TestSupport {
    /**
     * Opened on the test's application to check which photos the chooser stored and under which
     * catalog.
     */
    private TortevoLibraryDatabase database;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn();
        database = new TortevoLibraryDatabase(RuntimeEnvironment.getApplication());
    }

    private static void choose(AppState.IMPORT_STATUS status, String catalogUuid, int photos) {
        // Asks the catalog's assets endpoint, with the uuid filled into its format, for page 1
        // holding the given count of photos.
        AppState.pendingAssets = new AssetsHandler().fetchAssets(String.format(Configuration.getAssetsEndPoint(), catalogUuid), 1, photos).getAssets();
        AppState.currentCatalog = new Catalog();
        AppState.currentCatalog.setUuid(catalogUuid);
        AppState.currentCatalog.setTitle("Pack " + catalogUuid);
        // The mode picks the overlay texts and the end screen that the tests check.
        AppState.importStatus = status;
    }

    private ActivityController<PhotoChooserActivity> start(AppState.IMPORT_STATUS status, String catalogUuid, int photos) {
        choose(status, catalogUuid, photos);
        ActivityController<PhotoChooserActivity> controller = Robolectric.buildActivity(PhotoChooserActivity.class).setup();
        shown(controller.get());
        return controller;
    }

    /** Waits until the photo on screen has loaded (the loader then shows the buttons). */
    private static PhotoChooserActivity shown(PhotoChooserActivity a) {
        TestSupport.waitFor(() -> a.findViewById(R.id.control_panel).getVisibility() == View.VISIBLE);
        return a;
    }

    private static void fling(PhotoChooserActivity a, boolean up) {
        View root = a.getWindow().getDecorView();
        // For a decor view 800 high, y is 400. An upward fling moves through 300 and ends at 200;
        // a downward one ends at 600.
        float x = root.getWidth() / 2f, y = root.getHeight() / 2f, to = up ? y - 200 : y + 200;
        long t = SystemClock.uptimeMillis();
        // Three events 10 ms apart make one vertical swipe. Up keeps the photo and down discards
        // it, as the counts in the first test show.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, (y + to) / 2, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, to, 0));
    }

    private static int thumbs(PhotoChooserActivity a) {
        // In these tests the strip holds one more child than the photos kept: 2 after one keep, 3
        // after two.
        return ((ViewGroup) a.findViewById(R.id.thumbLinearLayout)).getChildCount();
    }

    private static int circle(PhotoChooserActivity a, int i) {
        // Returns the resource id the indicator's drawable was created from, which tells the on
        // and off states apart.
        return shadowOf(((ImageView) ((ViewGroup) a.findViewById(R.id.statusIndicator)).getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    private static void assertText(PhotoChooserActivity a, int string, int view) {
        assertEquals(a.getString(string), ((TextView) a.findViewById(view)).getText().toString());
    }

    private static void assertShown(PhotoChooserActivity a, int view) {
        assertEquals(View.VISIBLE, a.findViewById(view).getVisibility());
    }

    private static String startedService(PhotoChooserActivity a) {
        Intent intent = shadowOf(a.getApplication()).getNextStartedService();
        // Null when no service was started, so assertNull can check that nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private void assertSaved(int rows, String catalogUuid) {
        // Saving happens in the background, so this waits for the row count before checking each
        // row's catalog.
        TestSupport.waitFor(() -> database.getAllAssets().size() == rows);
        for (Asset asset : database.getAllAssets()) {
            assertEquals(catalogUuid, asset.getCatalog_uuid());
        }
    }

    @Test
    public void keepAndDiscardThroughOnboardingPackToWelcome() {
        // Four photos of pack 0001 are pending. The count goes to 3 after the keep, 2 after the
        // fling up, 1 after the discard and 0 after the fling down.
        ActivityController<PhotoChooserActivity> controller = start(AppState.IMPORT_STATUS.ONBOARDING, "0001", 4);
        PhotoChooserActivity a = controller.get();
        String first = AppState.pendingAssets.get(0).getUuid();
        // Only the current photo sits in the flipper.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.imageFlipper)).getChildCount());
        assertEquals(R.drawable.onboarding_circle_off, circle(a, 1));

        // Help overlay: the question mark shows this mode's texts, a tap hides it.
        View overlay = a.findViewById(R.id.photoChooserOverlay);
        // A tap on the overlay hides it, as checked below; this one makes sure it is down before
        // the question mark brings it back.
        overlay.performClick();
        a.findViewById(R.id.photoChooserQuestion).performClick();
        assertShown(a, R.id.photoChooserOverlay);
        assertText(a, R.string.your_collection, R.id.overlayUpperContent);
        assertText(a, R.string.you_have, R.id.overlayMiddleContent);
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        a.findViewById(R.id.keepClickImage).performClick();
        // One keep adds the photo to FullAssetService and a thumbnail to the strip, turns the
        // second indicator on, and stores one row under 0001.
        assertEquals(1, FullAssetService.getInstance().getCount());
        assertEquals(2, thumbs(a));
        assertEquals(R.drawable.onboarding_circle_on, circle(a, 1));
        assertSaved(1, "0001");
        assertEquals(first, database.getAllAssets().get(0).getUuid());

        // Recreated (e.g. turned): the kept thumbnail comes back and the pack goes on.
        a = shown(controller.recreate().get());
        // The recreated instance rebuilds the strip from what was already kept.
        assertEquals(2, thumbs(a));
        // Dismisses the overlay on the new instance before flinging.
        a.findViewById(R.id.photoChooserOverlay).performClick();
        fling(a, true);
        assertEquals(2, FullAssetService.getInstance().getCount());
        assertEquals(3, thumbs(a));

        shown(a).findViewById(R.id.discardClickImage).performClick();
        assertEquals(1, AppState.pendingAssets.size());
        fling(shown(a), false);
        assertEquals(0, AppState.pendingAssets.size());
        assertEquals(2, FullAssetService.getInstance().getCount());
        // Discards change neither the kept count nor the strip.
        assertEquals(3, thumbs(a));
        assertSaved(2, "0001");

        // With the pack done and photos kept, the welcome screen shows with its "great" part and
        // the download service has been started.
        assertShown(a, R.id.welcome_onboarding);
        assertShown(a, R.id.great);
        assertEquals(WallpaperDownloadService.class.getName(), startedService(a));
        a.findViewById(R.id.start_button).performClick();
        assertEquals(LibraryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void endScreensOfPurchaseAndOfOnboardingWithNothingKept() {
        // One photo of pack 0002 in purchase mode, so keeping it ends the pack at once.
        PhotoChooserActivity a = start(AppState.IMPORT_STATUS.PURCHASE, "0002", 1).get();
        a.findViewById(R.id.photoChooserQuestion).performClick();
        assertText(a, R.string.amazing, R.id.overlayUpperContent);
        assertText(a, R.string.your_next, R.id.overlayMiddleContent);
        a.findViewById(R.id.photoChooserOverlay).performClick();
        a.findViewById(R.id.keepClickImage).performClick();
        assertSaved(1, "0002");
        // Finishing a purchase also stores the catalog itself.
        assertEquals("0002", database.getAllCatalogs().get(0).getUuid());
        assertShown(a, R.id.purchase_thankyou);
        assertEquals(WallpaperDownloadService.class.getName(), startedService(a));

        // Clears the statics between the two halves but leaves the database, which is why one row
        // is still there at the end.
        TestSupport.resetState();
        a = start(AppState.IMPORT_STATUS.ONBOARDING, "0001", 1).get();
        // Discarding the only photo ends onboarding with nothing kept. That means no "great" part,
        // the sorry text, a get-more button and no download service.
        a.findViewById(R.id.discardClickImage).performClick();
        assertShown(a, R.id.welcome_onboarding);
        assertEquals(View.GONE, a.findViewById(R.id.great).getVisibility());
        assertText(a, R.string.sorry_comeback, R.id.enjoy);
        assertText(a, R.string.get_more, R.id.start_button);
        assertEquals(1, database.getAllAssets().size());
        assertNull(startedService(a));
    }

    /** Titles of the kept photos in the analytics client's queue of events. */
    private static List<String> keptTitles() {
        List<String> titles = new ArrayList<>();
        File file = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel");
        // Opens the analytics client's own database read-only; the query walks its queued events.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor events = db.rawQuery("SELECT data FROM events", null)) {
            while (events.moveToNext()) {
                JSONObject event = new JSONObject(events.getString(0));
                // Only events named "Choose photo" carry a kept photo's title.
                if (event.getString("event").equals("Choose photo")) {
                    titles.add(event.getJSONObject("properties").getString("Photo Title"));
                }
            }
        } catch (SQLiteException e) {
            // not written yet
        } catch (JSONException e) {
            // Malformed event data fails the test rather than being skipped.
            throw new AssertionError(e);
        }
        return titles;
    }

    @Test
    public void keepingAPhotoTellsAnalyticsItsTitle() {
        Analytics.mixpanel = null; // one for this test's application
        PhotoChooserActivity a = start(AppState.IMPORT_STATUS.PURCHASE, "0002", 2).get();
        String title = AppState.pendingAssets.get(0).getTitle();
        a.findViewById(R.id.keepClickImage).performClick();
        // The event is written in the background, so the test waits until one shows up before
        // comparing the list.
        TestSupport.waitFor(() -> !keptTitles().isEmpty());
        assertEquals(List.of(title), keptTitles());
    }

    @Test
    public void swipesBeforeTheFirstPhotoHasLoadedKeepNothing() {
        choose(AppState.IMPORT_STATUS.PURCHASE, "0002", 2);
        String first = AppState.pendingAssets.get(0).getUuid();
        // With the image loader paused the first photo never loads, so the controls never appear
        // and the swipes have nothing to act on.
        ImageLoader.getInstance().pause();
        PhotoChooserActivity a = Robolectric.buildActivity(PhotoChooserActivity.class).setup().get();
        fling(a, true);
        fling(a, false);
        assertEquals(0, FullAssetService.getInstance().getCount());
        // Both photos are still pending and none is kept.
        assertEquals(2, AppState.pendingAssets.size());

        ImageLoader.getInstance().resume();
        shown(a).findViewById(R.id.keepClickImage).performClick();
        // After the resume, the first keep takes the first photo, so the early swipes skipped
        // nothing.
        assertEquals(first, FullAssetService.getInstance().getAsset(0).getUuid());
    }

    @Test
    public void dailyModeRecordsTodayAndPhotoInSettings() {
        // The first free photo from the daily fetch becomes today's photo.
        AppState.dailyAsset = new AssetsHandler().fetchDailyAsset().getFree().get(0);
        String uuid = AppState.dailyAsset.getUuid();
        AppState.importStatus = AppState.IMPORT_STATUS.DAILY;
        // No catalog is set for daily mode, yet the kept photo is saved under catalog 0000.
        PhotoChooserActivity a = shown(Robolectric.buildActivity(PhotoChooserActivity.class).setup().get());
        a.findViewById(R.id.photoChooserQuestion).performClick();
        assertText(a, R.string.enjoy_today, R.id.overlayMiddleContent);
        a.findViewById(R.id.photoChooserOverlay).performClick();

        a.findViewById(R.id.keepClickImage).performClick();
        // Keeping records today's date and the photo's uuid in Settings; a recorded date for today
        // makes the store answer a second daily request with a toast.
        assertEquals(TimeUtilities.getToday(), Settings.getDailyDate());
        assertEquals(uuid, Settings.getDailyUuid());
        assertShown(a, R.id.daily_photo_thankyou);
        assertSaved(1, "0000");
    }
}
