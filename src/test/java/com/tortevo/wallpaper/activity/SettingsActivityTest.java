/*
 * Checks the preferences screen: list summaries, enabling of the live wallpaper entries, the live
 * wallpaper switch, the quality checkbox, and the hidden debug switch on the version entry. open()
 * builds the activity through resume and finds the PreferenceFragment placed in
 * android.R.id.content. pref() needs that fragment, so each test calls open() only after seeding
 * the preferences or library photos it depends on. Preference writes use commit(), so the screen
 * sees them when it is built.
 */
package com.tortevo.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.tortevo.core.ApplicationContext;
import com.tortevo.wallpaper.TestSupport;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.core.RestClient;
import com.tortevo.wallpaper.core.Settings;
import com.tortevo.wallpaper.general.util.GraphicUtility;
import com.tortevo.wallpaper.general.util.ImageUtility;
import com.tortevo.wallpaper.service.LiveWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends TestSupport {
    /**
     * Set by open() and kept so a test can pause and resume the same activity.
     */
    private ActivityController<SettingsActivity> controller;
    private PreferenceFragment fragment;

    private void open() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        fragment = (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    private Preference pref(String key) {
        return fragment.findPreference(key);
    }

    /** Each list shows its chosen entry, a change updates it; an empty library greys out the live wallpaper. */
    @Test
    public void listsShowChosenEntriesAndEmptyLibraryDisablesLiveWallpaper() {
        // The transition is seeded with "6" before open, so its summary shows the stored entry
        // from the start; the two duration lists are not seeded and show their defaults.
        PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getContext()).edit()
                .putString(SettingsActivity.PREF_KEY_SLIDESHOW_TRANSITION_TYPE, "6").commit();
        open();

        assertEquals("30 seconds", pref(SettingsActivity.PREF_KEY_LIVEWALLPAPER_DURATION).getSummary());
        assertEquals("Zoom", pref(SettingsActivity.PREF_KEY_SLIDESHOW_TRANSITION_TYPE).getSummary());
        assertEquals("3 seconds", pref(SettingsActivity.PREF_KEY_SLIDESHOW_DURATION).getSummary());
        for (String key : new String[] {SettingsActivity.PREF_KEY_LIVEWALLPAPER_DURATION,
                SettingsActivity.PREF_KEY_SLIDESHOW_TRANSITION_TYPE, SettingsActivity.PREF_KEY_SLIDESHOW_DURATION}) {
            // Choosing entry 2 in each list checks that the summary follows a change, not just the
            // value present at start.
            ListPreference list = (ListPreference) pref(key);
            list.setValue(list.getEntryValues()[2].toString());
            assertEquals(list.getEntries()[2], list.getSummary());
        }
        // This test adds no photos, so the library is empty and both live wallpaper entries must
        // be disabled.
        assertFalse(pref(SettingsActivity.PREF_KEY_LIVEWALLPAPER_ONOFF).isEnabled());
        assertFalse(pref(SettingsActivity.PREF_KEY_LIVEWALLPAPER_DURATION).isEnabled());
    }

    /** On opens the system chooser for our live wallpaper; off sets the first library photo. */
    @Test
    public void liveWallpaperSwitchOpensChooserOrSetsFirstPhoto() throws IOException {
        // Two photos make the library non-empty, which enables the switch. Their order matters
        // because turning the switch off must set the first one.
        TestSupport.addLibraryPhotos("a0001-01", "a0001-02");
        open();
        CheckBoxPreference onOff = (CheckBoxPreference) pref(SettingsActivity.PREF_KEY_LIVEWALLPAPER_ONOFF);
        assertTrue(onOff.isEnabled());

        // Checking the box starts the system live wallpaper chooser, with this app's
        // LiveWallpaperService passed as the component to preselect.
        onOff.setChecked(true);
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(controller.get(), LiveWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // Unchecking sets the wallpaper after the call returns, so the test waits until the shadow
        // holds a bitmap.
        onOff.setChecked(false);
        WallpaperManager manager = WallpaperManager.getInstance(controller.get());
        TestSupport.waitFor(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        // The expected bitmaps are fetched with the size suffix bestMatch picks for this screen.
        // This lets sameAs compare them pixel for pixel with what was set, telling the first photo
        // from the second.
        String size = "/" + ImageUtility.bestMatch(GraphicUtility.getDeviceScreenWidthInPixel(),
                GraphicUtility.getDeviceScreenHeightInPixel());
        Bitmap first = RestClient.getInstance().loadImage("http://app.photoserver.example/p/a0001-01" + size);
        Bitmap second = RestClient.getInstance().loadImage("http://app.photoserver.example/p/a0001-02" + size);
        assertTrue(first.sameAs(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM)));
        assertFalse(second.sameAs(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM)));
        assertEquals("Wallpaper changed", ShadowToast.getTextOfLatestToast());
        // Turning the switch off must not start any other screen.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    /** The checkbox mirrors the memory category and sets it to "large" or "small". */
    @Test
    public void bestQualitySetsMemoryCategory() {
        // Seeded as "large" before open, so the checkbox starts checked.
        Settings.setMemoryCategory("large");
        open();
        CheckBoxPreference bestQuality = (CheckBoxPreference) pref("pref_best_quality");
        assertTrue(bestQuality.isChecked());

        // Each toggle writes the category at once: unchecked gives "small", checked gives "large".
        bestQuality.setChecked(false);
        assertEquals("small", Settings.getMemoryCategory());
        bestQuality.setChecked(true);
        assertEquals("large", Settings.getMemoryCategory());
    }

    /** The version entry shows 1.0; the tenth tap in one visible session turns debugging on. */
    @Test
    public void tenthTapOnVersionTurnsDebugOn() {
        open();
        Preference version = pref("app_version");
        assertEquals("1.0", version.getSummary());

        // Five taps followed by pause/resume, then nine more, leave debugging off even though the
        // total is 14. This shows the count restarts when the screen comes back, so only the tenth
        // tap after resume turns debugging on and shows the toast.
        for (int i = 0; i < 5; i++) {
            version.performClick(fragment.getPreferenceScreen());
        }
        controller.pause().resume();
        for (int i = 0; i < 9; i++) {
            version.performClick(fragment.getPreferenceScreen());
        }
        assertFalse(Configuration.DEBUG);
        assertNull(ShadowToast.getTextOfLatestToast());

        version.performClick(fragment.getPreferenceScreen());
        assertTrue(Configuration.DEBUG);
        assertEquals("Stop Clicking!", ShadowToast.getTextOfLatestToast());
    }
}
