/*
 * Starts the welcome screen from a launcher intent, with state cleared by TestSupport.resetState
 * and no free pack arriving. It checks that Get started appears, that the first-start flag stays
 * set, and that the button opens the library. The class does not extend TestSupport, so setUp
 * calls resetState itself.
 */
package com.tortevo.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.TestSupport;
import com.tortevo.wallpaper.core.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        TestSupport.resetState();
    }

    @Test
    public void startsWithoutServerStaysFirstStartAndGetStartedOpensLibrary() {
        // Built as a launcher would send it: ACTION_MAIN with CATEGORY_LAUNCHER, aimed at this
        // activity's class.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.tortevo.wallpaper", WelcomeActivity.class.getName());
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
        WelcomeActivity activity = controller.get();
        View getStarted = activity.findViewById(R.id.get_started_button);

        // The button becomes visible only after start-up work ends, so Settings is read only after
        // this wait.
        TestSupport.waitFor(() -> getStarted.getVisibility() == View.VISIBLE);
        // No free pack came, so the next start asks for it again.
        assertTrue(Settings.isFirstTimeOnTortevo());
        getStarted.performClick();

        assertEquals(LibraryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
