/*
 * An abstract touch listener. onTouch feeds every event to a GestureDetector whose fling handler
 * works out the direction and calls the matching callback from ActivitySwipeInterface, which
 * subclasses implement.
 */
package com.tortevo.wallpaper.motion;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a fling on the view it listens to into one of the four swipe callbacks.
 */
public abstract class ActivitySwipeMotion implements View.OnTouchListener, ActivitySwipeInterface {

    /**
     * Both limits must be met on the dominant axis: a fling of at least 100 pixels at at least 100
     * pixels per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public ActivitySwipeMotion(Activity activity) {
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claims the gesture so the rest of it reaches this listener.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The detector can hand over a null start event; such flings are ignored.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // The larger displacement picks the axis, so dx=150, dy=-120 is horizontal; equal
                // displacements count as vertical.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_MIN_VELOCITY) {
                        return false;
                    }
                    // Positive dx means rightward, and since screen y grows downward, a positive
                    // dy is a swipe down.
                    if (dx > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                } else {
                    if (Math.abs(dy) < SWIPE_MIN_DISTANCE || Math.abs(velocityY) < SWIPE_MIN_VELOCITY) {
                        return false;
                    }
                    if (dy > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns whether the detector consumed the event; because onDown returns true, every
        // gesture that starts on the view is claimed.
        return gestureDetector.onTouchEvent(event);
    }
}
