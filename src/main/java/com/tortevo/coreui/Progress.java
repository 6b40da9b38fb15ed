/*
 * Fades progress bars and buttons in and out over the platform's short animation time, setting the
 * final visibility only when the fade ends so views do not vanish mid-fade. postProgress shows a
 * bar and hides it after msec milliseconds through a Timer.
 */
package com.tortevo.coreui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class Progress {

	public static void postProgress(final Activity activity, final int progressId, int msec) {
		updateProgress(activity, progressId, true);
		class DelayedTask extends TimerTask {
			public void run() { 
				Runnable run = new Runnable() {
					@Override
					public void run() {
						updateProgress(activity, progressId, false);
					}
				};
				// The Timer runs this task on its own thread, and views may only be changed on the
				// UI thread.
				activity.runOnUiThread(run);
			} 
		}; 
		DelayedTask task = new DelayedTask();  
		Timer t = new Timer();
		t.schedule(task, msec);				
	}
	
	public static void updateProgress(Activity activity, final int progressId, final boolean show) {
		int shortAnimTime = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
		final ProgressBar pb = (ProgressBar)activity.findViewById(progressId);
		pb.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				pb.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	public static void showProgress(Activity activity, final int buttonId, final int progressId, final boolean show) {
		int shortAnimTime = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
		final Button b = (Button) activity.findViewById(buttonId);
		// The button and the bar move in opposite directions: show=true fades the button to 0 and
		// GONE, and the bar to 1 and VISIBLE.
		b.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				b.setVisibility(show ? View.GONE : View.VISIBLE);
			}
		});
		final ProgressBar pb = (ProgressBar)activity.findViewById(progressId);
		pb.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				pb.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}
	
}
