/*
 * Callbacks for the four swipe directions an activity can react to.
 */
package com.tortevo.wallpaper.motion;

public interface ActivitySwipeInterface {
    public void onSwipeRight();
    public void onSwipeLeft();
    public void onSwipeDown();
    public void onSwipeUp();
}
