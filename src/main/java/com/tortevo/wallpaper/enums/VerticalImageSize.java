/*
 * Lists portrait image sizes for ImageSizeInterface, each with a pixel width, a pixel height and a
 * name string built as width, x, height, x. Height exceeds width in every constant. Declaration
 * order is not ascending by width, since 768 comes before 720.
 */
package com.tortevo.wallpaper.enums;

public enum VerticalImageSize implements ImageSizeInterface {

	FULL_VERTICAL_480x800x ( 480,800, "480x800x"),
	FULL_VERTICAL_768x1184x ( 768,1184, "768x1184x"),
	FULL_VERTICAL_720x1280x ( 720,1280, "720x1280x"),
	FULL_VERTICAL_1080x1776x ( 1080,1776, "1080x1776x"),
	FULL_VERTICAL_1200x1824x ( 1200,1824, "1200x1824x"),
	FULL_VERTICAL_1080x1920x ( 1080,1920, "1080x1920x"),
	FULL_VERTICAL_1600x2560x ( 1600,2560, "1600x2560x");

	private final int width;
	private final int height;
	private final String imageSizeName;

	private VerticalImageSize ( int width, int height, String imageSizeName ) {
		this.width = width;
		this.height = height;
		this.imageSizeName = imageSizeName;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public String getImageSizeName() {
		return imageSizeName;
	}
}
