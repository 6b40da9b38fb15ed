package com.tortevo.core;

import org.acra.ACRA;

public class Clogger  {

	public static void info(String package_, String event) {
		track(package_, event);
	}

	public static void post() {
		ACRA.getErrorReporter().handleSilentException(null);
	}

	private static void track(String package_, String event) {
		// Key joins the package name and the current time in milliseconds, so repeated events
		// rarely overwrite each other.
		ACRA.getErrorReporter().putCustomData(package_ + ":" + System.currentTimeMillis(), event);
	}
	
}
