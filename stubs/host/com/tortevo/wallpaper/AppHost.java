/*
 * Stand-in for the Android device in the README's run command: it starts the photo-server
 * stand-in with its sample data, then starts the app under Robolectric the way Android does (the
 * manifest's launcher intent to WelcomeActivity, WallpaperApplication first), lets start-up finish,
 * presses Get started, and prints each screen with what it shows.
 */
package com.tortevo.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tortevo.photoserver.PhotoServer;
import com.tortevo.wallpaper.activity.LibraryActivity;
import com.tortevo.wallpaper.activity.PhotoChooserActivity;
import com.tortevo.wallpaper.activity.WelcomeActivity;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.service.FullAssetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        PhotoServer server = PhotoServer.start(new File("stubs/data"), "127.0.0.1", 80);
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.tortevo.wallpaper", WelcomeActivity.class.getName());
            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
            View getStarted = welcome.findViewById(R.id.get_started_button);
            long end = System.currentTimeMillis() + 30000;
            while (getStarted.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("Screen: Welcome (Get started " + (getStarted.getVisibility() == View.VISIBLE ? "shown" : "not shown") + ")");
            if (getStarted.getVisibility() != View.VISIBLE) {
                return;
            }

            getStarted.performClick();
            Intent next = shadowOf(welcome).getNextStartedActivity();
            String screen = next.getComponent().getClassName();
            if (screen.equals(PhotoChooserActivity.class.getName())) {
                Robolectric.buildActivity(PhotoChooserActivity.class, next).setup();
                System.out.println("Screen: Photo chooser (" + AppState.importStatus + ", "
                        + AppState.pendingAssets.size() + " photos waiting)");
            } else if (screen.equals(LibraryActivity.class.getName())) {
                Robolectric.buildActivity(LibraryActivity.class, next).setup();
                System.out.println("Screen: Library (" + FullAssetService.getInstance().getCount() + " photos)");
            } else {
                System.out.println("Screen: " + screen);
            }
        } finally {
            server.stop();
        }
    }
}
