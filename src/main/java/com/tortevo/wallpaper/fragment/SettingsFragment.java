/*
 * Builds the app's preference screen from an XML resource and keeps it in step with app state and
 * system settings. onCreate loads the preferences, wires the daydream entry or removes it below
 * SDK 18, fills in the version and log-sharing labels, and disables live-wallpaper controls when
 * FullAssetService holds no assets. While resumed, the fragment turns shared-preference changes
 * into actions: opening the live-wallpaper picker or setting a static wallpaper, refreshing list
 * summaries, switching the memory category, or clearing image caches. The listener is registered
 * in onResume and removed in onPause, so changes made while paused are not handled here.
 */
package com.tortevo.wallpaper.fragment;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortevo.core.ApplicationContext;
import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.activity.SettingsActivity;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.core.Settings;
import com.tortevo.wallpaper.general.util.Analytics;
import com.tortevo.wallpaper.general.util.GraphicUtility;
import com.tortevo.wallpaper.general.util.ImageUtility;
import com.tortevo.wallpaper.service.FullAssetService;
import com.tortevo.wallpaper.service.LiveWallpaperService;
import com.tortevo.wallpaper.task.SetWallpaperTask;

import org.acra.util.Installation;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Counts taps on the version entry; onResume resets it, so the ten taps must happen within one
	 * visible session.
	 */
	private int debugClicked = 0;
	
	@Override
	public void onCreate ( Bundle savedInstanceState ) {
		super.onCreate ( savedInstanceState );

		// Load the preferences from an XML resource
		addPreferencesFromResource ( R.xml.tortevo_settings );

		// Runs after the XML load because each setup step looks preferences up by key and would
		// get null before it.
		setupDayDreamConfigurationClick ();

		displaySystem ();

		disableControlWithoutImage ();
	}

	/**
	 *  Disable livewallpaper control when no image
	 */
	private void disableControlWithoutImage () {
		// Only when the asset count is zero are the toggle and its duration disabled; otherwise
		// they keep the enabled state given in the XML.
		if ( FullAssetService.getInstance ().getCount () == 0 ) {
			Preference livewallpaperOnOffPreference = findPreference ( SettingsActivity.PREF_KEY_LIVEWALLPAPER_ONOFF );
			livewallpaperOnOffPreference.setEnabled ( false );

			Preference livewallpaperDurationPreference = findPreference ( SettingsActivity.PREF_KEY_LIVEWALLPAPER_DURATION );
			livewallpaperDurationPreference.setEnabled ( false );
		}
	}

	private void displaySystem () {
		// Stays empty when the package lookup fails, leaving the version summary blank.
		String version = "";
		PackageInfo pInfo;

		try {
			pInfo = ApplicationContext.getContext ().getPackageManager ().getPackageInfo ( ApplicationContext.getContext ().getPackageName (), 0 );
			version = pInfo.versionName;
		} catch ( PackageManager.NameNotFoundException e ) {
			e.printStackTrace ();
		}

		Preference appVersionPreference = findPreference ( "app_version" );
		appVersionPreference.setSummary ( version );

		appVersionPreference.setOnPreferenceClickListener ( new Preference.OnPreferenceClickListener () {
			@Override
			public boolean onPreferenceClick ( Preference preference ) {
				debugClicked++;
				// Fires exactly on the tenth tap; later taps go past 10 and show nothing more.
				// Setting Configuration.DEBUG also makes every Analytics method skip its work,
				// since each one checks it.
				if ( debugClicked == 10 ) {
					Configuration.DEBUG = true;
					Toast.makeText ( ApplicationContext.getContext (), "Stop Clicking!", Toast.LENGTH_SHORT ).show ();
				}

				// Returning false leaves the click unconsumed, so default preference handling
				// still runs.
				return false;
			}
		});

		CheckBoxPreference pref = ( CheckBoxPreference ) findPreference ( "pref_best_quality" );
		// Mirrors the memory category: checked only when it is exactly "large". The change handler
		// writes it back as "large" or "small".
		pref.setChecked ( Settings.getMemoryCategory ().equals ( "large" ) );

		CheckBoxPreference sendLogsPreference = ( CheckBoxPreference ) findPreference ( "acra.enable" );
		String id = Installation.id ( ApplicationContext.getContext () );
		// Shows the last four characters of the install id in the title; the id must be at least
		// four characters long or substring throws.
		String sub = id.substring( id.length() - 4 );
		sendLogsPreference.setTitle("Send Logs to Support (" + sub + ")");
	}

	private void setupDayDreamConfigurationClick () {
		// The dream-settings action needs SDK 18; on older levels the whole daydream category is
		// removed from the root screen instead.
		if ( Build.VERSION.SDK_INT >= 18 ) {
			Preference daydreamSwitch = findPreference ( SettingsActivity.PREF_KEY_DAYDREAM_ONOFF );
			daydreamSwitch.setOnPreferenceClickListener ( new Preference.OnPreferenceClickListener () {
				@SuppressLint ( "InlinedApi" )
				@Override
				public boolean onPreferenceClick ( Preference preference ) {
					Intent intent;
					
					if ( Build.VERSION.SDK_INT >= 18 )
						intent = new Intent ( android.provider.Settings.ACTION_DREAM_SETTINGS ); 
					else
						intent = new Intent ( android.provider.Settings.ACTION_DISPLAY_SETTINGS );
					
					startActivity ( intent );
					return false;
				}
			});
		} else {
			PreferenceScreen preference = ( PreferenceScreen ) findPreference (
					"tortevo_preference_key" );
			preference.removePreference ( findPreference ( "pref_key_daydream_category" ) );
		}
	}

	/**
	 *  Apply a changed preference.
	 */
	@Override
	public void onSharedPreferenceChanged ( SharedPreferences sharedPreferences, String key ) {
		// Runs only between onResume and onPause, while the fragment is registered. Keys are
		// matched in order, and an unknown key does nothing.
		if ( key.equals ( SettingsActivity.PREF_KEY_LIVEWALLPAPER_ONOFF ) ) {
			// Defaults to true if the key is absent.
			boolean livewallpaperOn = sharedPreferences.getBoolean ( key, true );

			if ( livewallpaperOn ) {
				Analytics.event("Set live wallpaper");

				// Opens the system live-wallpaper preview with LiveWallpaperService preselected.
				Intent intent = new Intent ( WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER );
				intent.putExtra ( WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(ApplicationContext.getContext (), LiveWallpaperService.class));
				startActivity ( intent );
			} else {
				// Set an image as the wallpaper
				if ( FullAssetService.getInstance ().getCount () > 0 ) {
					SetWallpaperTask wallpaperTask = new SetWallpaperTask ( ApplicationContext.getContext () );
					// Passes one path: the first asset's short URL, a slash, then
					// ImageUtility.bestMatch for the screen width and height in pixels. With no
					// assets, nothing is set and the current wallpaper stays.
					wallpaperTask.execute ( new String [] { FullAssetService.getInstance ().getAsset ( 0 ).getShort_url () + "/" + ImageUtility.bestMatch ( GraphicUtility.getDeviceScreenWidthInPixel(), GraphicUtility.getDeviceScreenHeightInPixel() )});
				}
			}
		} 

		else if ( key.equals ( SettingsActivity.PREF_KEY_LIVEWALLPAPER_DURATION ) ) {
			ListPreference listPreference = ( ListPreference ) findPreference ( key );
			// getEntry returns the label of the newly selected value, so the summary shows the
			// chosen label rather than the stored value.
			listPreference.setSummary ( listPreference.getEntry () );
		} 

		else if ( key.equals ( SettingsActivity.PREF_KEY_SLIDESHOW_TRANSITION_TYPE ) ) {
			ListPreference listPreference = ( ListPreference ) findPreference ( key );
			listPreference.setSummary ( listPreference.getEntry () );
		} 

		else if ( key.equals ( SettingsActivity.PREF_KEY_SLIDESHOW_DURATION ) ) {
			ListPreference listPreference = ( ListPreference ) findPreference ( key );
			listPreference.setSummary ( listPreference.getEntry () );
		}

		else if ( key.equals ( "pref_best_quality" ) ) {
			CheckBoxPreference pref = ( CheckBoxPreference ) findPreference ( key );
			// Unchecking stores "small", so the round trip with displaySystem only tells "large"
			// apart from everything else.
			if ( pref.isChecked () )
				Settings.setMemoryCategory ( "large" );
			else
				Settings.setMemoryCategory ( "small" );
		}

		else if ( key.equals ( "pref_clear_cache") ) {
			// Runs on any change of this key's value and clears both the in-memory and the on-disk
			// caches of the shared ImageLoader.
			ImageLoader.getInstance ().clearMemoryCache ();
			ImageLoader.getInstance ().clearDiskCache ();
		}
	}

	@Override
	public void onResume () {
		super.onResume ();

		// Restarts the hidden debug tap count each time the screen returns.
		debugClicked = 0;

		// Pairs with the unregister call in onPause; both must stay matched or callbacks would
		// reach a paused fragment.
		getPreferenceManager ().getSharedPreferences ().registerOnSharedPreferenceChangeListener ( this );

		// Show the selected entries as summaries
		ListPreference livewallpaperDurationList = ( ListPreference ) findPreference ( SettingsActivity.PREF_KEY_LIVEWALLPAPER_DURATION );
		// Change events only cover later edits, so the current selections are copied into the
		// summaries here.
		livewallpaperDurationList.setSummary ( livewallpaperDurationList.getEntry () );

		ListPreference slideshowTransitionList = ( ListPreference ) findPreference ( SettingsActivity.PREF_KEY_SLIDESHOW_TRANSITION_TYPE );
		slideshowTransitionList.setSummary ( slideshowTransitionList.getEntry () );

		ListPreference slideshowDurationList = ( ListPreference ) findPreference ( SettingsActivity.PREF_KEY_SLIDESHOW_DURATION );
		slideshowDurationList.setSummary ( slideshowDurationList.getEntry () );
	}

	@Override
	public void onPause () {
		getPreferenceManager ().getSharedPreferences ().unregisterOnSharedPreferenceChangeListener ( this );
        super.onPause ();
    }
	
	@Override
	public void onStop () {
		// Sends queued analytics events, such as the live-wallpaper event above, when the screen
		// stops.
		Analytics.flush ();
		super.onStop ();
	}
}
