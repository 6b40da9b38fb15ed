/*
 * Turns screen or component dimensions into size names of the form width x height, and sets a
 * downloaded image as the device wallpaper. bestMatch searches a table of landscape sizes built
 * once in the static block. bestMatchOrig and getSizeOfSquareImage instead walk the size enums in
 * declaration order and take the first size big enough. setImageAsWallPaper passes a URL to the
 * shared image loader and applies the bitmap in the loader's completion callback.
 */
package com.tortevo.wallpaper.general.util;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tortevo.core.ApplicationContext;
import com.tortevo.core.ImageLoaderX;
import com.tortevo.wallpaper.enums.HorizontalImageSize;
import com.tortevo.wallpaper.enums.SquareImageSize;
import com.tortevo.wallpaper.enums.VerticalImageSize;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageUtility {

    private static final String TAG = ImageUtility.class.getName();

    /**
     * Groups of landscape (width, height) pairs. Every pair in a group shares one width, and
     * groups are added in ascending width; bestMatch reads only a group's first pair to judge its
     * width.
     */
    private static List<List<Pair<Integer, Integer>>> availableSizes;

    /**
     * Creates the list when given null, appends the pair and returns that same list, so the static
     * block can chain calls to build a group with more than one height.
     */
    private static List<Pair<Integer, Integer>> addSize(List<Pair<Integer, Integer>> sameSize, int w, int h) {
        if (sameSize == null) {
            sameSize = new ArrayList<>();
        }
        Pair<Integer, Integer> p = new Pair<>(w,h);
        sameSize.add(p);
        return sameSize;
    }
    static {

        // Six groups; only the 1280, 1920 and 2560 widths hold two heights, a 16:9 one and a 16:10
        // one.
        availableSizes = new ArrayList<>();
        List<Pair<Integer, Integer>> sameSize = addSize(null, 480, 320);
        availableSizes.add(sameSize);
        sameSize = addSize(null, 800, 480);
        availableSizes.add(sameSize);
        sameSize = addSize(null, 960, 540);
        availableSizes.add(sameSize);
        sameSize = addSize(null, 1280, 720);
        sameSize = addSize(sameSize, 1280, 800);
        availableSizes.add(sameSize);
        sameSize = addSize(null, 1920, 1080);
        sameSize = addSize(sameSize, 1920, 1200);
        availableSizes.add(sameSize);
        sameSize = addSize(null, 2560, 1440);
        sameSize = addSize(sameSize, 2560, 1600);
        availableSizes.add(sameSize);
    }

    /**
     * Swaps so the longer side is the width, picks the group with the nearest width, then the pair
     * in it with the nearest height. Strict less-than keeps the earlier candidate on ties, so a
     * width of 1600, equally far from 1280 and 1920, goes to 1280. Example: 1440x900 is 160 from
     * 1280 and 480 from 1920, so group 1280; its heights are 180 and 100 away, giving 1280x800.
     */
    public static String bestMatch(int width, int height) {
        int landscapeWidth = width;
        int landscapeHeight = height;
        if (width < height) {
            landscapeWidth = height;
            landscapeHeight = width;
        }
        List<Pair<Integer, Integer>> match = null;
        // A group is taken only if its width lies within 32000 of the landscape width.
        int delta = 32000;

        for (List<Pair<Integer, Integer>> sameSize: availableSizes) {
            Pair<Integer, Integer> firstElement = sameSize.get(0);
            int difference  = landscapeWidth - firstElement.first;
            if (Math.abs(difference) < delta) {
                delta = Math.abs(difference);
                match = sameSize;
            }
        }
        Pair<Integer, Integer> matchSize = null;
        delta = 32000;

        for (Pair<Integer, Integer> size: match) {
            int difference  = landscapeHeight - size.second;
            if (Math.abs(difference) < delta) {
                delta = Math.abs(difference);
                matchSize = size;
            }
        }

        // Passes the original sides so a portrait request such as 1080x1920 is answered as
        // 1080x1920.
        return getImageSizeName(width, height, matchSize);
    }

    /**
     * Puts height first only when the request is portrait, so a square request keeps landscape
     * order. A null pair falls back to 1920x1080.
     */
    private static String getImageSizeName(int width, int height, Pair<Integer, Integer> matchSize) {
        if (matchSize == null) {
            matchSize = new Pair<>(1920, 1080);
        }
        String result = String.valueOf(matchSize.first) + "x" + String.valueOf(matchSize.second);
        if (width < height) {
            result = String.valueOf(matchSize.second) + "x" + String.valueOf(matchSize.first);
        }
        return result;
    }

    /**
     * Width greater than height uses the landscape search; square and portrait input use the
     * portrait search, which looks at the height alone.
     */
    public static String bestMatchOrig(int width, int height) {
        String result;
        if (width > height) {
            result = bestMatchLandscape(width, height);
        } else {
            result =  bestMatchPortrait(height);
        }
        return result;
    }

    /**
     * The first size at least as wide as the device fixes a candidate width and its name. The scan
     * then goes on only while the following sizes have that same width, taking the first that is
     * also tall enough. If none is wide enough, the result is the 2560x1600 constant.
     */
    private static String bestMatchLandscape(int deviceWidth, int deviceHeight) {
        String imageSize = "";
        Integer foundImageWidth = null;
        for (HorizontalImageSize imageSizes : HorizontalImageSize.values()) {
            if (imageSize.isEmpty()) {
                if (imageSizes.getWidth() >= deviceWidth) {
                    foundImageWidth = imageSizes.getWidth();
                    imageSize = imageSizes.getImageSizeName();
                    if(imageSizes.getHeight() >= deviceHeight) {
                        imageSize = imageSizes.getImageSizeName();
                        break;
                    }
                }
            } else {
                // Integer against int unboxes, so this compares numbers, not references.
                if (foundImageWidth != imageSizes.getWidth()) {
                    break;
                }
                if(imageSizes.getHeight() >= deviceHeight) {
                    imageSize = imageSizes.getImageSizeName();
                    break;
                }
            }
        }

        if (imageSize.isEmpty()) {
            imageSize = HorizontalImageSize.FULL_HORIZONTAL_2560x1600x.getImageSizeName();
        }

        return imageSize;
    }


    /**
     * First VerticalImageSize whose height is at least the given value, else the 1600x2560
     * constant.
     */
    private static String bestMatchPortrait(int imageHeight) {
        String imageSize = "";
        for (VerticalImageSize imageSizes : VerticalImageSize.values()) {
            if (imageSizes.getHeight() >= imageHeight) {
                imageSize = imageSizes.getImageSizeName();
                break;
            }
        }

        if (imageSize.isEmpty()) {
            imageSize = VerticalImageSize.FULL_VERTICAL_1600x2560x.getImageSizeName();
        }

        return imageSize;
    }

    /**
     * Same first-fit walk over SquareImageSize by height, falling back to the 206x206 constant.
     */
    public static String getSizeOfSquareImage(int componentHeight) {
        String imageSize = "";
        for (SquareImageSize imageSizes : SquareImageSize.values()) {
            if (imageSizes.getHeight() >= componentHeight) {
                imageSize = imageSizes.getImageSizeName();
                break;
            }
        }
        if (imageSize.isEmpty()) {
            imageSize = SquareImageSize.CROPPED_206x206.getImageSizeName();
        }

        return imageSize;
    }

    /**
     * Returns true as soon as the load is queued; the bitmap arrives later through the listener,
     * so the result does not show whether the wallpaper was set.
     */
    public boolean setImageAsWallPaper(String url) {
        ImageLoaderX.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(ApplicationContext.getContext());
                    // Clears the wallpaper, suggests the screen size, then sets the bitmap; an
                    // IOException from any step is only printed.
                    myWallpaperManager.clear();
                    myWallpaperManager.suggestDesiredDimensions(GraphicUtility.getDeviceScreenWidthInPixel(), GraphicUtility.getDeviceScreenHeightInPixel());
                    myWallpaperManager.setBitmap(loadedImage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        return true;
    }

    /**
     * Logs the MIME type and size read from the stream header without decoding pixels; the stream
     * is read but not closed here.
     */
    private static void printImageSize(InputStream is) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        //Return null, sets bounds if possible. No memory allocation.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        String imageType = options.outMimeType;
        Log.i(TAG, "ImageType: " + imageType + "\n" + "Width: " + imageWidth + "\n" + "Height: " + imageHeight);
    }

    /**
     * The sides are floats so the logged aspect ratio w/h is not cut off by integer division.
     */
    private static void dumpSizes() {

        for (HorizontalImageSize imageSize : HorizontalImageSize.values()) {
            float w = imageSize.getWidth();
            float h = imageSize.getHeight();
            Log.i(TAG, "w: " + w + "h: " + h + "a: " + (w/h));
        }

    }
}
