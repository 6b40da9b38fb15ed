/*
 * Wraps a Mixpanel client in static state for app-wide event and people tracking. init creates the
 * client and caches its distinct id once; the helper methods funnel into track, which adds device
 * memory data, identifies with that id and records the event. Every public method does nothing
 * while Configuration.DEBUG is true. track, flush and the people methods also skip when init has
 * not created the client.
 */
package com.tortevo.wallpaper.general.util;

import android.app.ActivityManager;
import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.tortevo.core.ApplicationContext;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.core.Settings;
import com.tortevo.wallpaper.service.FullAssetService;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {
	public static MixpanelAPI mixpanel = null;

	private static String distinct_id = null;

	private static boolean test = false;

	public static void init(Context context) {
		// If DEBUG is on when init runs, no client is created, so the null-checked methods stay
		// no-ops even if DEBUG is turned off later.
		if ( !Configuration.DEBUG ) {
			if ( mixpanel == null )
				mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");

			// Cached once, so every later identify call uses the same id.
			if (  distinct_id == null  )
				distinct_id = mixpanel.getDistinctId();
		}
	}

	public static void viewScreen ( String screen ) {
		track ( "View screen", "Screen", screen );
	}

	public static void previewPack ( String packName ) {
		track ( "Preview pack", "Pack Name", packName );
	}

	public static void startPack ( String pack ) {
		track ( "Start pack", "Pack", pack );
	}

	public static void finishPack ( String pack ) {
		track ( "Finish pack", "Pack", pack );
	}

	public static void event ( String event ) {
		// Passes no property key, so the event carries only the added test and memory fields.
		track ( event, null, null);
	}

	public static void sharePhoto (String destination) {
		track ( "Share photo", "Destination", destination);
	}

	public static void keptImage ( String packTitle, String photoTitle ) {
		if ( !Configuration.DEBUG ) {
			JSONObject props = new JSONObject();

			try {
				props.put("Pack Name", packTitle);
				props.put("Photo Title", photoTitle);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			mixpanel.track("Choose photo", props);
		}
	}

	public static void track ( String event, String key, String value ) {
		if ( !Configuration.DEBUG ) {
			JSONObject props = new JSONObject();

			try {
				if ( key != null )
					props.put(key, value);

				if ( test )
					props.put("test", "test");

				// Memory fields are added only when the application context is set; getMemoryClass
				// gives the per-app heap limit in megabytes.
				if ( ApplicationContext.getContext() != null ) {
					ActivityManager am = (ActivityManager)ApplicationContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);

					int memoryMB = am.getMemoryClass();
					props.put("memory_class", memoryMB);
					props.put("memory_category", Settings.getMemoryCategory());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if ( mixpanel != null ) {
				// Identifies before each track so the event is tied to the id cached in init.
				mixpanel.identify ( distinct_id );
				mixpanel.track ( event, props );
			}
		}
	}

	public static void flush () {
		if ( !Configuration.DEBUG )
			if ( mixpanel != null )
				mixpanel.flush();
	}

	public static void galleryPhotoPurchase() {
		if ( !Configuration.DEBUG )
			if ( mixpanel != null ) {
				mixpanel.getPeople().identify ( distinct_id );
				// Sets, rather than increments, the profile's gallery photo count to the current
				// FullAssetService total.
				mixpanel.getPeople().set("Gallery Photos", FullAssetService.getInstance ().getCount () );
		}
	}

	public static void purchasedPacks() {
		if ( !Configuration.DEBUG )
			if ( mixpanel != null ) {
				mixpanel.getPeople().identify ( distinct_id );
				// Adds one to the profile's purchased pack count on each call.
				mixpanel.getPeople().increment ("Purchased Packs", 1 );
			}
	}

	public static void createProfile() {
		if ( !Configuration.DEBUG )
			if ( mixpanel != null ) {
				mixpanel.getPeople().identify ( distinct_id );
				// Properties prefixed with "$" are Mixpanel's special profile fields; created gets
				// the current time in ISO 8601 form.
				mixpanel.getPeople().set("$created", TimeUtilities.getCurrentTimeInISO8601 () );
				mixpanel.getPeople().set("$uuid", Settings.getDeviceUuid () );
			}
	}
}
