/*
 * Declares an empty public class with no fields or methods.
 */
package com.tortevo.wallpaper.activity.common.action;

public class ActivityCommonAction {
}
