/*
 * Drives the catalog store screen against the photo server from TestSupport, signed in before each
 * test. It checks which packs the store lists and how each row shows its cover and price state. It
 * checks when a click on a paid pack loads its photos and opens the chooser, and that a refused
 * token sends the user back to sign in. It also checks which packs drop out once stored or owned,
 * and that the daily pack loads at most once a day. Tests set static flags such as
 * Configuration.DEBUG or IabHelper ownership, which resetState or tearDown put back.
 */
package com.tortevo.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.TestSupport;
import com.tortevo.wallpaper.billing.util.IabHelper;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.core.Settings;
import com.tortevo.wallpaper.db.TortevoLibraryDatabase;
import com.tortevo.wallpaper.general.util.TimeUtilities;
import com.tortevo.wallpaper.model.Catalog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CatalogStoreActivityTest extends TestSupport {

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn();
    }

    /**
     * Both packs go back to unowned, so the next test's store lists them again.
     */
    @After
    public void tearDown() {
        IabHelper.setOwned("pack_mountain", false);
        IabHelper.setOwned("free_pack", false);
    }

    /** Opens the store; its rows by title, taken right after the list's layout pass. */
    private static Map<String, View> openStore() {
        CatalogStoreActivity activity = Robolectric.buildActivity(CatalogStoreActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listOfCatalogs);
        // The test waits for the adapter instead of assuming setup() has already set it.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Robolectric does no layout on its own; populateItems makes the list create its row views
        // so that getChildAt can reach them.
        shadowOf(list).populateItems();
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are keyed by title, so two packs with the same title would leave only the later
            // row.
            rows.put(((TextView) row.findViewById(R.id.catalogTitle)).getText().toString(), row);
        }
        return rows;
    }

    private static String todaysDailyUuid() {
        // Today's daily photo rotates through three uuids by epoch day: day 20000 gives 20000 % 3
        // = 2, plus 1, so "a0000-03".
        return String.format("a0000-%02d", LocalDate.now().toEpochDay() % 3 + 1);
    }

    @Test
    public void listsEachGroupsFirstPackWithCoverAndPriceState() {
        Map<String, View> rows = openStore();
        // The keys keep the list's order because openStore fills a LinkedHashMap.
        assertEquals(List.of("Free Pack", "Mountain Pack", "Ocean Pack", "Daily Photo"), new ArrayList<>(rows.keySet()));
        Adapter adapter = ((ListView) rows.get("Free Pack").getParent()).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Catalog catalog = (Catalog) adapter.getItem(i);
            ImageView cover = rows.get(catalog.getTitle()).findViewById(R.id.catalogImageView);
            // A cover counts as loaded only once its catalog has a first photo and the view holds
            // a bitmap drawable with a bitmap in it.
            TestSupport.waitFor(() -> catalog.getFirstAsset() != null && cover.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) cover.getDrawable()).getBitmap() != null);
        }
        // Item 3 is the Daily Photo row, whose first photo must follow the same day rule as
        // todaysDailyUuid.
        assertEquals(todaysDailyUuid(), ((Catalog) adapter.getItem(3)).getFirstAsset().getUuid());

        View free = rows.get("Free Pack");
        assertEquals("FREE", ((TextView) free.findViewById(R.id.catalogPrice)).getText().toString());
        assertEquals(View.GONE, free.findViewById(R.id.comingSoon).getVisibility());
        TextView paidPrice = rows.get("Mountain Pack").findViewById(R.id.catalogPrice);
        assertEquals(paidPrice.getContext().getString(R.string.catalog_price), paidPrice.getText().toString());
        assertEquals(View.VISIBLE, paidPrice.getVisibility());
        View pending = rows.get("Ocean Pack");
        assertEquals(View.VISIBLE, pending.findViewById(R.id.comingSoon).getVisibility());
        assertEquals(View.GONE, pending.findViewById(R.id.catalogPrice).getVisibility());
    }

    @Test
    public void paidPackLoadsOnlyWhenOwnedOrInDebug() {
        Application app = RuntimeEnvironment.getApplication();
        View price = openStore().get("Mountain Pack").findViewById(R.id.catalogPrice);

        // The pack is neither owned nor in debug, so the click must start nothing, queue no photos
        // and show no dialog. finishTasks lets any background work the click began finish before
        // the checks.
        price.performClick();
        TestSupport.finishTasks();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(AppState.pendingAssets.isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        IabHelper.setOwned("pack_mountain", true);
        price.performClick();
        // An owned pack is confirmed with this dialog and then loaded at no charge.
        assertEquals("No charge, already purchased.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertLoadsMountainPack(app);

        IabHelper.setOwned("pack_mountain", false);
        // Emptied so that the size check in assertLoadsMountainPack counts only this second load.
        AppState.pendingAssets = new ArrayList<>();
        Configuration.DEBUG = true;
        price.performClick();
        assertLoadsMountainPack(app);
    }

    private static void assertLoadsMountainPack(Application app) {
        // Cleared first, so the wait below sees the PURCHASE this load sets and not one left from
        // an earlier load.
        AppState.importStatus = AppState.IMPORT_STATUS.NONE;
        TestSupport.waitFor(() -> AppState.importStatus == AppState.IMPORT_STATUS.PURCHASE);
        // Four photos are pending, and the first of them belongs to catalog 0002.
        assertEquals(4, AppState.pendingAssets.size());
        assertEquals("0002", AppState.pendingAssets.get(0).getCatalog_uuid());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoChooserActivity.class.getName(), chooser.getComponent().getClassName());
        // The chooser must be started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void packWhosePhotosAreRefusedSignsInAgainAndOpensNoChooser() {
        Configuration.DEBUG = true;
        View price = openStore().get("Mountain Pack").findViewById(R.id.catalogPrice);
        // Lets the cover loads begun by openStore finish under the good token before it is swapped
        // for one the server never issued.
        TestSupport.finishTasks();
        Settings.setAuthToken("token-never-issued");
        // Tasks run right here, so a crash in one fails this test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        price.performClick();
        // Runs what the tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Exactly one activity is started, the sign-in screen, with no chooser after it.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(AppState.pendingAssets.isEmpty());
    }

    @Test
    public void storedOrOwnedPacksLeaveTheStore() {
        Configuration.DEBUG = true;
        openStore().get("Mountain Pack").findViewById(R.id.catalogPrice).performClick();
        TestSupport.waitFor(() -> AppState.importStatus == AppState.IMPORT_STATUS.PURCHASE);
        // Storing the loaded catalog in the library takes Mountain Pack off the next store
        // listing.
        new TortevoLibraryDatabase(RuntimeEnvironment.getApplication()).addCatalog(AppState.currentCatalog);
        assertEquals(List.of("Free Pack", "Ocean Pack", "Daily Photo"), new ArrayList<>(openStore().keySet()));

        IabHelper.setOwned("free_pack", true);
        // Owning the free pack takes it off as well.
        assertEquals(List.of("Ocean Pack", "Daily Photo"), new ArrayList<>(openStore().keySet()));
    }

    @Test
    public void dailyPackLoadsTodaysPhotoOnceADay() {
        View daily = openStore().get("Daily Photo");

        // Tapping the daily cover loads today's photo into AppState.dailyAsset.
        daily.findViewById(R.id.catalogImageView).performClick();
        TestSupport.waitFor(() -> AppState.dailyAsset != null);
        assertEquals(todaysDailyUuid(), AppState.dailyAsset.getUuid());

        AppState.dailyAsset = null;
        // With today's date recorded as fetched, a second click only shows a toast and loads
        // nothing.
        Settings.setDailyDate(TimeUtilities.getToday());
        daily.findViewById(R.id.catalogPrice).performClick();
        TestSupport.waitFor(() -> "We have this photo already...".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppState.dailyAsset);
    }
}
