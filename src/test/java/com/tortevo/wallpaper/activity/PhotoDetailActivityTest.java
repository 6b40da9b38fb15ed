/*
 * Drives the photo detail screen under Robolectric with three library photos inserted in setUp,
 * checking paging and the info panel, zoom blocking swipes, setting the wallpaper, sharing, and
 * deleting. Each test builds the activity with setup(), which takes it through create, start and
 * resume, then works its views by clicks and the pager. TestSupport.waitFor covers work that
 * finishes after the click returns. AppState.imagePosition is shared static state: a test sets it
 * before building the activity to choose the first page, and paging writes it back. loadedPage
 * reads the pager's static currentView, so it only makes sense once an activity is built.
 */
package com.tortevo.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tortevo.coreui.BaseViewPager;
import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.TestSupport;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.db.TortevoLibraryDatabase;
import com.tortevo.wallpaper.general.util.ExternalDirectoryUtility;
import com.tortevo.wallpaper.model.Asset;
import com.tortevo.wallpaper.rest.AssetsHandler;
import com.tortevo.wallpaper.service.FullAssetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

@RunWith(RobolectricTestRunner.class)
public class PhotoDetailActivityTest extends TestSupport {

    @Before
    public void setUp() throws Exception {
        // Signed in, with three photos as the stand-in serves them (titles, vendors) in the library.
        TestSupport.signIn();
        // Each uuid is formatted into the asset endpoint, fetched through AssetsHandler and stored
        // under its catalog uuid. The delete test's remaining list shows that positions 0, 1 and 2
        // follow this insert order.
        TortevoLibraryDatabase database = new TortevoLibraryDatabase(RuntimeEnvironment.getApplication());
        for (String uuid : new String[] {"a0001-01", "a0002-01", "a0000-01"}) {
            Asset asset = new AssetsHandler().fetchAsset(String.format(Configuration.getAssetEndPoint(), uuid));
            database.insertAsset(asset.getCatalog_uuid(), asset);
        }
        // Runs after all three inserts, so the service sees every row before any activity is
        // built.
        FullAssetService.getInstance().synchWithLocalDatabase();
    }

    /**
     * The current page's ImageViewTouch, once its photo has loaded.
     */
    private static ImageViewTouch loadedPage() {
        // Both conditions are needed because pages load their photo asynchronously: before that,
        // currentView may not be an ImageViewTouch yet, or may have no drawable to measure.
        TestSupport.waitFor(() -> BaseViewPager.currentView instanceof ImageViewTouch
                && ((ImageViewTouch) BaseViewPager.currentView).getDrawable() != null);
        return (ImageViewTouch) BaseViewPager.currentView;
    }

    /**
     * Converts the CharSequence to a String so assertEquals compares text content rather than
     * span-bearing objects.
     */
    private static String text(PhotoDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAtLastPositionAndPagingUpdatesPositionAndInfo() {
        // Set before the build so the activity opens on page 1 instead of page 0.
        AppState.imagePosition.set(1);
        PhotoDetailActivity activity = Robolectric.buildActivity(PhotoDetailActivity.class).setup().get();
        BaseViewPager pager = activity.findViewById(R.id.detail_view_pager);
        View infoPanel = activity.findViewById(R.id.info_panel);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, infoPanel.getVisibility());
        // Once loaded, page 1's photo is drawn on the page, not off to its right.
        ImageViewTouch page = loadedPage();
        // The drawable's bounds are mapped through the image matrix into view coordinates. The
        // photo counts as on the page if it overlaps 0..width; for example, a left edge of 350 on
        // a 320-wide page fails.
        RectF drawn = new RectF(page.getDrawable().getBounds());
        page.getImageMatrix().mapRect(drawn);
        assertTrue(drawn + " on a page " + page.getWidth() + " wide", drawn.left < page.getWidth() && drawn.right > 0);

        activity.findViewById(R.id.display_info).performClick();
        assertEquals(View.VISIBLE, infoPanel.getVisibility());
        assertEquals("Alpine Lake", text(activity, R.id.title));
        assertEquals("\u00a9 Peak Photo Co", text(activity, R.id.copyright));

        // Paging while the panel is open must write the new position to AppState and refresh both
        // texts in place.
        pager.setCurrentItem(0);
        assertEquals(0, AppState.imagePosition.get());
        assertEquals("Morning Fog", text(activity, R.id.title));
        assertEquals("\u00a9 Tortevo Studio", text(activity, R.id.copyright));

        // A second click on the same button hides the panel again.
        activity.findViewById(R.id.display_info).performClick();
        assertEquals(View.GONE, infoPanel.getVisibility());
    }

    @Test
    public void zoomedPhotoBlocksPaging() {
        PhotoDetailActivity activity = Robolectric.buildActivity(PhotoDetailActivity.class).setup().get();
        BaseViewPager pager = activity.findViewById(R.id.detail_view_pager);
        ImageViewTouch page = loadedPage();
        // One ACTION_DOWN at (100,100) is reused for all three checks; the pager accepting it
        // while unzoomed is the baseline.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0);
        assertTrue(pager.onTouchEvent(down));

        // Zooming with a duration of 0 may still apply on a later pass, hence the wait. While the
        // photo is zoomed, the pager must neither intercept nor consume the touch, so the gesture
        // stays with the image.
        page.zoomTo(page.getMaxScale(), 0);
        TestSupport.waitFor(() -> page.getScale() > page.getMinScale());
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));

        // Back at minimum scale, the pager takes the same touch again.
        page.zoomTo(page.getMinScale(), 0);
        TestSupport.waitFor(() -> page.getScale() <= page.getMinScale());
        assertTrue(pager.onTouchEvent(down));
    }

    @Test
    public void downloadSetsWallpaperAndHidesWhileLiveWallpaperIsOn() {
        // The controller is kept so the test can later pause and resume the same activity.
        ActivityController<PhotoDetailActivity> controller = Robolectric.buildActivity(PhotoDetailActivity.class).setup();
        PhotoDetailActivity activity = controller.get();
        View download = activity.findViewById(R.id.download_image);
        assertEquals(View.VISIBLE, download.getVisibility());

        // The wallpaper is set after the click returns; the toast with the wallpaper_changed text
        // marks completion before the shadow's system bitmap is read.
        download.performClick();
        String changed = activity.getString(R.string.wallpaper_changed);
        TestSupport.waitFor(() -> changed.equals(ShadowToast.getTextOfLatestToast()));
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Robolectric's 320x470 screen best matches 320x480, the size the stand-in serves.
        assertEquals("320x480", wallpaper.getWidth() + "x" + wallpaper.getHeight());

        // commit() writes synchronously, so the pause/resume that follows reads the new value.
        // While live wallpaper is on, the button is INVISIBLE (still taking space) rather than
        // GONE, and it is VISIBLE again once the setting is off.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(SettingsActivity.PREF_KEY_LIVEWALLPAPER_ONOFF, true).commit();
        controller.pause().resume();
        assertEquals(View.INVISIBLE, download.getVisibility());
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(SettingsActivity.PREF_KEY_LIVEWALLPAPER_ONOFF, false).commit();
        controller.pause().resume();
        assertEquals(View.VISIBLE, download.getVisibility());
    }

    @Test
    public void shareSavesImageAndStartsChooser() {
        // Storage must report mounted, or the share cannot write its copy to the public Pictures
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(ExternalDirectoryUtility.isTortevoMediaExternalStorageAvailable());
        File shared = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Tortevo/shared.jpg");
        // A first share can come before the folder is there.
        assertTrue(shared.getParentFile().delete());
        // Position 2 opens the third photo, whose title is long enough to be cut in the subject.
        AppState.imagePosition.set(2);
        PhotoDetailActivity activity = Robolectric.buildActivity(PhotoDetailActivity.class).setup().get();

        activity.findViewById(R.id.share_info).performClick();
        // peek waits without consuming the intent; getNextStartedActivity then takes it for
        // inspection.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT. Its stream must be a file
        // Uri for the saved copy, and that file must be non-empty.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(shared.length() > 0);
        String title = "Sunrise over the quiet harbour while the fishing boats wait for the morning tide";
        // The title runs past 75 characters, so the subject is its first 75 characters plus "...",
        // 78 in all.
        assertEquals(title.substring(0, 75) + "...", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // EXTRA_TEXT is a Spanned; turning it back into HTML lets the test check that the link
        // wraps the full, uncut title.
        assertTrue(Html.toHtml((Spanned) send.getCharSequenceExtra(Intent.EXTRA_TEXT)).contains(
                "<a href=\"http://www.tortevo.com/photos/daily/sunrise-over-the-quiet-harbour\">" + title + "</a>"));
    }

    @Test
    public void deleteAsksAndNoKeepsYesRemovesAndReturnsToLibrary() {
        AppState.imagePosition.set(1);
        PhotoDetailActivity activity = Robolectric.buildActivity(PhotoDetailActivity.class).setup().get();
        // Opened separately to read the rows the activity's delete acts on.
        TortevoLibraryDatabase database = new TortevoLibraryDatabase(activity);

        activity.findViewById(R.id.delete).performClick();
        // Choosing No must leave all three rows in place and start no other screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(3, database.getAllAssets().size());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.delete).performClick();
        // Choosing Yes deletes page 1's photo, possibly after the click returns, hence the wait.
        // The library screen then starts, and the two other photos remain in their original order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LibraryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("[a0001-01, a0000-01]", database.getAllAssets().stream().map(a -> a.getUuid()).toList().toString());
    }
}
