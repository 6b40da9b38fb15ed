/*
 * ViewPager that blocks swiping while the shared current page's ImageViewTouch is zoomed in, so
 * drags pan the image instead of turning pages. Before handling or intercepting each touch, it
 * recomputes the enabled flag from that view's scale.
 */
package com.tortevo.coreui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class BaseViewPager extends ViewPager {
	
	private boolean enabled = true;
	/**
	 * Set by other code to the page on screen; it is static, so every pager shares it.
	 */
	public static View currentView = null;

	public BaseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		postZoomed();
		if(enabled) {
			return super.onTouchEvent(event);
		} else {
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		postZoomed();
    	if(enabled) {
    		return super.onInterceptTouchEvent(event);
    	} else {
    		return false;
    	}
	}
	
	public void setPagingEnabled(boolean enabled) {
	    this.enabled = enabled;
	}

	private void postZoomed() {
		View v = BaseViewPager.currentView;
		// When currentView is not an ImageViewTouch, the flag keeps its last value, including one
		// set by setPagingEnabled.
		if(v instanceof ImageViewTouch) {
			ImageViewTouch ivt = (ImageViewTouch)v;
			if(ivt.getScale() > ivt.getMinScale()) { // zoomed in; mUserScaled is not public
				enabled = false;
			} else {
				enabled = true;
			}
		}
	}
	
}
