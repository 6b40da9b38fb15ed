/*
 * Hosts SettingsFragment as the whole screen and defines the preference keys that the detail and
 * slideshow activities read. Each time the screen resumes, it overwrites the live wallpaper on/off
 * preference with whether LiveWallpaperService is actually running. PhotoDetailActivity reads that
 * preference to decide whether to show its download icon.
 */
package com.tortevo.wallpaper.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.WindowManager;

import com.tortevo.core.ApplicationContext;
import com.tortevo.wallpaper.fragment.SettingsFragment;
import com.tortevo.wallpaper.service.LiveWallpaperService;

public class SettingsActivity extends Activity {
    private static final String TAG = SettingsActivity.class.getName();

    /**
     * These keys are public and static so the other activities read the same preference entries
     * this settings screen edits.
     */
    public static String PREF_KEY_LIVEWALLPAPER_ONOFF = "pref_key_livewallpaper_onoff";

    public static String PREF_KEY_LIVEWALLPAPER_DURATION = "pref_key_livewallpaper_duration";

    public static String PREF_KEY_SLIDESHOW_TRANSITION_TYPE = "pref_key_slideshow_transition";
    
    public static String PREF_KEY_SLIDESHOW_DURATION = "pref_key_slideshow_duration";

    public static String PREF_KEY_DAYDREAM_ONOFF = "pref_key_daydream_onoff";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Display the fragment as the main content.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The stored flag follows the real service state rather than the user's last choice, so
        // stale values are corrected whenever this screen resumes.
        boolean isLivewallpaperServiceRunning = isMyServiceRunning();

        SharedPreferences shardPref = PreferenceManager
                .getDefaultSharedPreferences(ApplicationContext.getContext());
        Editor editor = shardPref.edit();
        editor.putBoolean(PREF_KEY_LIVEWALLPAPER_ONOFF, isLivewallpaperServiceRunning);
        editor.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            // The action bar's up arrow, enabled in onCreate, behaves exactly like the back key.
            onBackPressed();
            ret = true;
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) ApplicationContext.getContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on the list, and the running services are matched by fully
        // qualified class name against LiveWallpaperService.
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (LiveWallpaperService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
