/*
 * Lists square cropped sizes for ImageSizeInterface: in each constant width equals height, and the
 * name string repeats both numbers with a trailing x, so 92 gives 92x92x.
 */
package com.tortevo.wallpaper.enums;

public enum SquareImageSize implements ImageSizeInterface {
	CROPPED_92x92 (92, 92, "92x92x"),
	CROPPED_138x138 (138, 138, "138x138x"),
	CROPPED_206x206 (206, 206, "206x206x");
   private final int width;
   private final int height;
   private final String imageSizeName;
   
   private SquareImageSize(int width, int height, String imageSizeName){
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
