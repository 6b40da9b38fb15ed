/*
 * Common read-only view of an image size: width, height and size-name string.
 */
package com.tortevo.wallpaper.enums;

public interface ImageSizeInterface {
	public int getWidth();

	public int getHeight();

	public String getImageSizeName();
}
