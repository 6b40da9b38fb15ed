/*
 * Exercises the library screen: the grid of kept photos and its empty state, and the daily photo
 * frame with its badge. It covers the nav bar's store, settings, help and slideshow buttons, the
 * back-press confirmation, and the rating and survey prompts shown at start. Tests build the
 * activity through Robolectric and read the intents it starts instead of opening other screens;
 * the survey test also runs SurveyActivity. State the library reads, such as the photo database
 * and AppState.dailyAsset, is set before start or between a pause and a resume.
 */
package com.tortevo.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.TestSupport;
import com.tortevo.wallpaper.activities.SurveyActivity;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.core.Settings;
import com.tortevo.wallpaper.db.TortevoLibraryDatabase;
import com.tortevo.wallpaper.general.util.TimeUtilities;
import com.tortevo.wallpaper.model.Asset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest extends TestSupport {

    @Before
    public void setUp() {
        // Today's daily photo counts as fetched, so onResume's scheduler task fetches nothing.
        Settings.setDailyDate(TimeUtilities.getToday());
        // Robolectric's package has lastUpdateTime 0, which would ask for the survey on every start.
        installedDaysAgo(0);
    }

    /**
     * Moves the package's lastUpdateTime back by whole days; for days = 4 it goes back 345,600,000
     * ms. The 24L keeps the product in long, since in int it would overflow past about 24.8 days
     * (2^31 ms).
     */
    private static void installedDaysAgo(int days) {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.lastUpdateTime = System.currentTimeMillis() - days * 24L * 3600 * 1000;
    }

    private static Asset asset(String uuid) {
        Asset asset = new Asset(uuid, uuid, null, null);
        // Points the asset at the server's photo path for its uuid.
        asset.setShort_url("http://app.photoserver.example/p/" + uuid);
        return asset;
    }

    private static LibraryActivity start() {
        // setup() runs create, start, postCreate and resume and makes the window visible, so any
        // prompt shown at start is up when this returns.
        return Robolectric.buildActivity(LibraryActivity.class).setup().get();
    }

    /** Dialog buttons hand their click to the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextAppStart() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View badge(Activity activity) {
        // The badge is taken to be the last child of the frame holding the store button, so this
        // depends on that layout's child order.
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.store_button).getParent();
        return frame.getChildAt(frame.getChildCount() - 1);
    }

    @Test
    public void gridShowsKeptPhotosAndTapOpensDetailAtThatPosition() {
        TestSupport.addLibraryPhotos("a0001-01", "a0001-02", "a0001-03");
        LibraryActivity activity = start();
        GridView grid = activity.findViewById(R.id.vfs_grid_view);
        // Without an explicit measure and layout the grid creates no child views; 1080 by 4000
        // pixels leaves room for all three cells.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);

        // There is one cell per kept photo. With no daily asset set, neither the empty message,
        // the daily frame nor the badge shows.
        assertEquals(3, grid.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_image_message).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.free_daily_image).getVisibility());
        assertEquals(View.GONE, badge(activity).getVisibility());

        // The third cell has position 2, which the tap stores in AppState.imagePosition.
        grid.getChildAt(2).performClick();
        assertEquals(2, AppState.imagePosition.get());
        // This start is read from the application's queue, while the nav-bar clicks below are read
        // from the activity's.
        assertEquals(PhotoDetailActivity.class.getName(), nextAppStart().getComponent().getClassName());

        // The nav bar: store, settings and a mail to the feedback address.
        activity.findViewById(R.id.store_button).performClick();
        assertEquals(CatalogStoreActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.setting_button).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.help_button).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The mail's address is the part after "mailto:", which must equal the feedback_email
        // string.
        assertEquals(activity.getString(R.string.feedback_email), mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void emptyLibraryShowsMessageAndSlideshowToastsUntilPhotosAreKept() {
        // The controller is kept so the activity can be paused and resumed later, as when the user
        // comes back to it.
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        LibraryActivity activity = controller.get();
        View message = activity.findViewById(R.id.empty_image_message);
        GridView grid = activity.findViewById(R.id.vfs_grid_view);

        assertEquals(View.VISIBLE, message.getVisibility());
        // With nothing kept, the slideshow button only shows a toast and starts no activity.
        activity.findViewById(R.id.slideshow_button).performClick();
        assertEquals(activity.getString(R.string.slideshow_add_image), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Back from keeping a photo: the grid shows it and the message goes.
        TestSupport.addLibraryPhotos("a0001-01");
        // A pause and resume is enough for the screen to pick up the photo just added to the
        // database.
        controller.pause().resume();
        assertEquals(View.GONE, message.getVisibility());
        assertEquals(1, grid.getAdapter().getCount());

        // Back from deleting it: the message again, and no grid left over.
        new TortevoLibraryDatabase(activity).clear();
        controller.pause().resume();
        assertEquals(View.VISIBLE, message.getVisibility());
        assertNull(grid.getAdapter());
    }

    @Test
    public void dailyFrameShowsTodaysPhotoAndOpensChooserInDailyModeUntilKept() {
        // Set before the activity is built, so the frame and badge are decided with a daily photo
        // waiting.
        AppState.dailyAsset = asset("a0000-02");
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        LibraryActivity activity = controller.get();

        View frame = activity.findViewById(R.id.free_daily_image);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(View.VISIBLE, badge(activity).getVisibility());
        // The stand-in serves only one-slash addresses; the loaded photo lands in the disk cache.
        String url = "http://app.photoserver.example/p/a0000-02/480x320";
        // waitFor fails after 15 seconds if the photo never reaches the image loader's disk cache.
        TestSupport.waitFor(() -> DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) != null);

        // Tapping the frame switches the import to DAILY mode and opens the chooser.
        frame.performClick();
        assertEquals(AppState.IMPORT_STATUS.DAILY, AppState.importStatus);
        assertEquals(PhotoChooserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Kept in the chooser, then back: neither the frame nor the badge offers it again.
        AppState.dailyAsset = null;
        controller.pause().resume();
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(View.GONE, badge(activity).getVisibility());
    }

    @Test
    public void backOnceDoesNothingTwiceAsksToCloseAndOkGoesHome() {
        LibraryActivity activity = start();

        // The first back press only arms the prompt: no dialog shows and the activity is not
        // finishing.
        activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent home = shadowOf(activity).getNextStartedActivity();
        // The positive button starts the home screen, as ACTION_MAIN with CATEGORY_HOME.
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void ratingPromptEitherAnswerTurnsItOff() {
        // Each answer turns the prompt off, so both flags are set again and a fresh activity is
        // started for each button.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Settings.activateRateApp(true);
            Settings.setRatedApp(false);
            LibraryActivity activity = start();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.rate_our_app), shadowOf(dialog).getTitle().toString());

            press(dialog, button);
            // Either button leaves rateApp false and hasRatedApp true, so the prompt is not
            // offered again.
            assertFalse(Settings.rateApp());
            assertTrue(Settings.hasRatedApp());
        }
    }

    @Test
    public void surveyYesPicksAccountAndOpensSurveyForIt() {
        // Four days since the last update makes the survey dialog show at start, where setUp's
        // zero days does not.
        installedDaysAgo(4);
        LibraryActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Survey", shadowOf(dialog).getTitle().toString());

        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // Yes opens the system account picker, not the survey itself.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.accounts.ChooseTypeAndAccountActivity", chooser.getComponent().getClassName());

        // The chosen account name comes back in the result and is passed on to SurveyActivity
        // under kAccountName.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "jane.doe@mail.example"));
        Intent survey = shadowOf(activity).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals("jane.doe@mail.example", survey.getStringExtra("kAccountName"));

        SurveyActivity surveyActivity = Robolectric.buildActivity(SurveyActivity.class, survey).setup().get();
        WebView webView = surveyActivity.findViewById(R.id.webView1);
        // The survey address carries the account as an email query parameter, with the @ encoded
        // as %40.
        assertEquals("http://app.photoserver.example/survey?email=jane.doe%40mail.example",
                shadowOf(webView).getLastLoadedUrl());
        // The close button finishes the survey activity.
        surveyActivity.findViewById(R.id.surveyCloseButton).performClick();
        assertTrue(surveyActivity.isFinishing());
    }
}
