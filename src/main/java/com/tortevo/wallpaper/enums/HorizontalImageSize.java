/*
 * Lists landscape image sizes, each constant fixing a pixel width, a pixel height and a size-name
 * string that callers read through ImageSizeInterface alongside the square and vertical sets. In
 * every constant the width exceeds the height, and the name spells both numbers as width, x,
 * height, then a trailing x.
 */
package com.tortevo.wallpaper.enums;

public enum HorizontalImageSize implements ImageSizeInterface {
	FULL_HORIZONTAL_480x267x (480, 267, "480x267x"),
	FULL_HORIZONTAL_720x427x (720, 427, "720x427x"),
	FULL_HORIZONTAL_768x427x (768, 427, "768x427x"),
	FULL_HORIZONTAL_800x480x (800, 480, "800x480x"),
	FULL_HORIZONTAL_1080x592x (1080, 592, "1080x592x"),
	FULL_HORIZONTAL_1080x640x (1080, 640, "1080x640x"),
	FULL_HORIZONTAL_1196x768x (1196, 768, "1196x768x"),
	FULL_HORIZONTAL_1200x608x (1200, 608, "1200x608x"),
	FULL_HORIZONTAL_1280x720x (1280, 720, "1280x720x"),
	FULL_HORIZONTAL_1600x854x (1600, 854, "1600x854x"),
	FULL_HORIZONTAL_1794x1080x (1794, 1080, "1794x1080x"),
	FULL_HORIZONTAL_1920x1080x (1920, 1080, "1920x1080x"),
	FULL_HORIZONTAL_1920x1104x (1920, 1104, "1920x1104x"),
	FULL_HORIZONTAL_2560x1600x (2560, 1600, "2560x1600x"),
	/**
	 * Its identifier drops the trailing x the others carry, but its name string keeps the same
	 * pattern.
	 */
	IPAD_1024x768(1024, 768, "1024x768x");

    private final int width;
    private final int height;
    private final String imageSizeName;

    private HorizontalImageSize(int width, int height, String imageSizeName){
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
