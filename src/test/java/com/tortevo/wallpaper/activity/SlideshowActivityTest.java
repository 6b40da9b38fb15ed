/*
 * Runs the slideshow screen with three library photos, advancing the main looper's clock through
 * flip() so the ViewFlipper changes pictures. start() stores the duration and transition
 * preferences, then builds the activity. shownPhoto identifies the picture on screen by finding
 * its bitmap in the image loader's memory cache and reading the uuid from that cache key. Tests
 * cover the starting photo taken from AppState.imagePosition, wrapping from the last photo to the
 * first, the animations chosen per transition code, and that back, a tap, or leaving and returning
 * keep the photo that was shown.
 */
package com.tortevo.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.TestSupport;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.general.util.AnimationUtility;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SlideshowActivityTest.RealViewAnimator.class)
public class SlideshowActivityTest extends TestSupport {

    /**
     * Robolectric's own ViewAnimator shadow keeps a displayed index of its own, which removeViewAt
     * does not move as Android does; this shadow leaves ViewAnimator's real code in place.
     */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    /**
     * Slideshow index k shows LIBRARY[k], so expected photos are indexed from this array.
     */
    private static final String[] LIBRARY = {"a0001-01", "a0002-01", "a0000-01"};

    private ActivityController<SlideshowActivity> controller;

    @BeforeClass
    public static void markWindowsVisible() {
        // Robolectric marks windows visible only when asked; the flipper runs only in a visible one.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    }

    @AfterClass
    public static void unmarkWindowsVisible() {
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    @Before
    public void setUp() {
        TestSupport.addLibraryPhotos(LIBRARY);
    }

    private ViewFlipper start(String duration, String transition) {
        // Both values are strings, as a ListPreference stores them, and are committed before the
        // build so the activity reads them on create.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SettingsActivity.PREF_KEY_SLIDESHOW_DURATION, duration)
                .putString(SettingsActivity.PREF_KEY_SLIDESHOW_TRANSITION_TYPE, transition).commit();
        controller = Robolectric.buildActivity(SlideshowActivity.class).setup();
        return controller.get().findViewById(R.id.slideshow);
    }

    /**
     * The uuid of the photo on screen, found by its bitmap in the image loader's memory cache.
     */
    private static String shownPhoto(ViewFlipper flipper) {
        ImageView view = (ImageView) flipper.getCurrentView();
        // The loader sets the bitmap asynchronously; the cast assumes every slide holds a
        // BitmapDrawable.
        TestSupport.waitFor(() -> ((BitmapDrawable) view.getDrawable()).getBitmap() != null);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        // Matching is by identity, since the view should hold the very bitmap cached under a photo
        // URL. For a key whose path is /p/a0001-01/..., segment 1 is a0001-01. If no key matches,
        // null is returned, which fails the caller's assertEquals.
        for (String key : cache.keys()) {
            if (cache.get(key) == bitmap) {
                return Uri.parse(key).getPathSegments().get(1);
            }
        }
        return null;
    }

    private static void flip(int ms) {
        // idleFor runs every task due within the span, so flip(5000) against a 5000 ms interval
        // lets one flip come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startsAtLastShownPhotoWrapsAndBackStopsOnShownPhoto() {
        AppState.imagePosition.set(1);
        // Duration "5000" becomes a 5000 ms flip interval, and transition "3" selects the
        // slide-right pair of animations.
        ViewFlipper flipper = start("5000", "3");
        assertEquals(LIBRARY[1], shownPhoto(flipper));
        assertEquals(5000, flipper.getFlipInterval());
        assertSame(AnimationUtility.slide_in_right, flipper.getInAnimation());
        assertSame(AnimationUtility.slide_out_right, flipper.getOutAnimation());

        // Starting at index 1, k = 1..4 gives indices 2, 0, 1, 2, so the loop wraps once. The
        // flipper must hold at most three children throughout.
        for (int k = 1; k <= 4; k++) {
            flip(5000);
            assertEquals(LIBRARY[(1 + k) % 3], shownPhoto(flipper));
            assertTrue(flipper.getChildCount() <= 3);
        }

        // After four flips index 2 is on screen; back stops flipping and stores 2, and stopping
        // the activity afterwards must not overwrite it.
        controller.get().onBackPressed();
        assertFalse(flipper.isFlipping());
        assertEquals(2, AppState.imagePosition.get());
        controller.pause().stop();
        assertEquals(2, AppState.imagePosition.get());
    }

    @Test
    public void leftOnTheLastPhotoAndBackShowsItAgain() {
        // Starting at index 0 with a 2000 ms interval, two flips reach index 2, the last photo.
        ViewFlipper flipper = start("2000", "1");
        flip(2000);
        flip(2000);
        assertEquals(LIBRARY[2], shownPhoto(flipper));

        controller.pause().stop();
        controller.restart().resume();
        // The view is looked up again after restart rather than reusing the earlier reference. It
        // must show the same last photo, be flipping, and wrap to index 0 on the next flip.
        flipper = controller.get().findViewById(R.id.slideshow);
        assertEquals(LIBRARY[2], shownPhoto(flipper));
        assertTrue(flipper.isFlipping());
        flip(2000);
        assertEquals(LIBRARY[0], shownPhoto(flipper));
    }

    @Test
    public void otherTransitionFadesAndTapStopsOnShownPhoto() {
        // Transition "9" is none of the other codes tested here, and gets the fade pair of
        // animations.
        ViewFlipper flipper = start("2000", "9");
        assertSame(AnimationUtility.fade_in, flipper.getInAnimation());
        assertSame(AnimationUtility.fade_out, flipper.getOutAnimation());
        assertEquals(LIBRARY[0], shownPhoto(flipper));

        flip(2000);
        assertEquals(LIBRARY[1], shownPhoto(flipper));

        // A tap stops the show and records index 1, the photo on screen.
        flipper.performClick();
        assertFalse(flipper.isFlipping());
        assertEquals(1, AppState.imagePosition.get());
    }
}
