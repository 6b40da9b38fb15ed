package com.tortevo.wallpaper.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortevo.core.ApplicationContext;
import com.tortevo.wallpaper.TestSupport;
import com.tortevo.wallpaper.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest extends TestSupport {

    private static boolean loaded(String uuid) {
        for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
            if (key.startsWith("http://app.photoserver.example/p/" + uuid + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Visible: the first photo, the next after the chosen duration, then the first again; hidden:
     * no more. Drawing itself is not seen: the engine has no window here, so lockCanvas gives null.
     */
    @Test
    public void engineCyclesLibraryPhotosWhileVisible() {
        TestSupport.addLibraryPhotos("a0001-01", "a0001-02");
        PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getContext()).edit()
                .putString(SettingsActivity.PREF_KEY_LIVEWALLPAPER_DURATION, "10000").commit();
        LiveWallpaperService.PhotoEngine engine = (LiveWallpaperService.PhotoEngine)
                Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();

        engine.onVisibilityChanged(true);
        TestSupport.waitFor(() -> loaded("a0001-01"));
        assertEquals(1, engine.position);
        assertFalse(loaded("a0001-02"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999));
        assertEquals(1, engine.position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        TestSupport.waitFor(() -> loaded("a0001-02"));
        assertEquals(2, engine.position);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(1, engine.position);

        engine.onVisibilityChanged(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(1, engine.position);
    }
}
