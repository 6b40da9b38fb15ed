/*
 * Holds the app's shared animations as static fields, each inflated once from its anim resource
 * when the class is first used.
 */
package com.tortevo.wallpaper.general.util;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tortevo.core.ApplicationContext;
import com.tortevo.wallpaper.R;

/**
 * Animations shared by the chooser and the slideshow, loaded once from the anim resources.
 */
public class AnimationUtility {

    /**
     * These initializers run at class load, so ApplicationContext must already return a context by
     * then; every view that uses a field shares the same Animation object.
     */
    public static Animation fade_in = load(R.anim.fade_in);
    public static Animation fade_out = load(R.anim.fade_out);
    public static Animation slide_in_left = load(R.anim.slide_in_left);
    public static Animation slide_out_left = load(R.anim.slide_out_left);
    public static Animation slide_in_right = load(R.anim.slide_in_right);
    public static Animation slide_out_right = load(R.anim.slide_out_right);
    public static Animation zoom_in = load(R.anim.zoom_in);
    public static Animation zoom_out = load(R.anim.zoom_out);
    public static Animation none = load(R.anim.none);
    public static Animation slide_up = load(R.anim.slide_up);
    public static Animation slide_down = load(R.anim.slide_down);

    private static Animation load(int id) {
        return AnimationUtils.loadAnimation(ApplicationContext.getContext(), id);
    }
}
