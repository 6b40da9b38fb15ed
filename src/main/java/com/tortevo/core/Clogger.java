package com.tortevo.core;

import org.acra.ACRA;

public class Clogger  {

	public static void info(String package_, String event) {
		track(package_, event);
	}

	public static void post() {
		ACRA.getErrorReporter().handleSilentException(null);
	}

	private static long lastTime;

	private static synchronized void track(String package_, String event) {
		// Key joins the package name and the time in milliseconds, moved past the previous
		// event's, so events in the same millisecond do not overwrite each other.
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		ACRA.getErrorReporter().putCustomData(package_ + ":" + lastTime, event);
	}
	
}
