package com.tortevo.wallpaper.general.util;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.tortevo.wallpaper.task.SaveWallpaperTask;

/**
 * An ImageViewUtility class allows client to load an ImageView.
 * 
 */
public class ImageViewUtility {

    /**
     * The class' package and name; useful for logging.
     */
    private static final String TAG = ImageViewUtility.class.getName();

    /**
     * This method loads an ImageView with UrlImageViewHelper, saves image to local cache, and sets
     * up ImageView when loaded.
     * 
     * @param loadingImageResourceId A resource ID for image to display while loading an ImageView
     * @param imageViewToLoad The ImageView to be loaded
     * @param theURL The web address from which the image will be loaded into ImageView
     */
    public void loadImageView(final ImageView imageViewToLoad, final String theURL,
            final int loadingImageResourceId) {

        // Passing null for both views means the callback only logs, with no spinner or fade-in.
        loadImageView(imageViewToLoad, theURL, loadingImageResourceId, null, null);
    }

    /**
     * This method loads an ImageView with UrlImageViewHelper, saves image to local cache, and sets
     * up ImageView when loaded.
     * 
     * @param viewToMakeVisible For animation purposes, a view that fades in once loading complete
     * @param loadingImageResourceId A resource ID for image to display while loading an ImageView
     * @param imageViewToLoad The ImageView to be loaded
     * @param imageViewProgressBarSpinner The spinner that is visible while the imageView is loading
     * @param theURL The web address from which the image will be loaded into ImageView
     */
    public void loadImageView(final ImageView imageViewToLoad, final String theURL,
            final int loadingImageResourceId, final View viewToMakeVisible,
            final ImageView imageViewProgressBarSpinner) {

        // The callback runs once the image is set, whether it came from cache or the network, and
        // undoes the loading state shown below.
        UrlImageViewCallback callbackHandler = new UrlImageViewCallback() {
            @Override
            public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url,
                    boolean loadedFromCache) {
                if (loadedFromCache) {
                    Log.i(TAG, url + " loaded from cache.");
                }
                else {
                    Log.i(TAG, url + " loaded from URL.");
                }

                if (imageViewProgressBarSpinner != null) {
                    imageViewProgressBarSpinner.setVisibility(View.GONE);
                }

                if (viewToMakeVisible != null) {
                    viewToMakeVisible.setVisibility(View.VISIBLE);
                    // Raising the view keeps it above the image view and spinner once loading is
                    // done.
                    viewToMakeVisible.bringToFront();
                }
            }
        };

        // The spinner is shown before the request starts, because a cached image can trigger the
        // callback that hides it.
        if (imageViewProgressBarSpinner != null) {
            imageViewProgressBarSpinner.setVisibility(View.VISIBLE);
        }

        try {

            UrlImageViewHelper.setUrlDrawable(imageViewToLoad, theURL, loadingImageResourceId,
                    callbackHandler);
        }
        catch (OutOfMemoryError e) {

            Log.i(TAG, "First Out of Memory loading from UrlImageViewHelper");
            try {

                // Back off for one second before retrying, so memory can be reclaimed; an
                // interrupt here abandons the load without a retry.
                Thread.sleep(1000);

                // The retry passes 0 instead of the loading resource ID, so no placeholder image
                // is loaded that could use more memory.
                UrlImageViewHelper.setUrlDrawable(imageViewToLoad, theURL, 0, callbackHandler);
            }
            catch (InterruptedException e1) {

                Log.i(TAG, "Thread Sleep Interrupted");
            }
            catch (OutOfMemoryError e1) {

                Log.i(TAG, "Second Out of Memory loading from UrlImageViewHelper");
                try {

                    // The second back-off is twice the first; if this attempt also runs out of
                    // memory, the error propagates to the caller.
                    Thread.sleep(2000);

                    // This third attempt is the last; there is no catch for OutOfMemoryError at
                    // this level.
                    UrlImageViewHelper.setUrlDrawable(imageViewToLoad, theURL, 0, callbackHandler);
                }
                catch (InterruptedException e2) {

                    Log.i(TAG, "Thread Sleep Interrupted");
                }
            }
        }

    }

    /**
     * This method loads an imageView from a locally stored wallpaper file. If no local copy exists,
     * the image is saved in the background and the imageView is loaded from the given address instead.
     * This method is deprecated.
     * 
     * @param localImagePath The path of the image that needs to be loaded into imageView
     * @param imageView The imageView that will be loaded
     * @param reqWidth The required width of the loaded image
     * @param reqHeight The required height of the loaded image
     */
    @Deprecated
    public ImageView loadLocalImageView(final String localImagePath, ImageView imageView,
            int reqWidth, int reqHeight) {

        Bitmap bitmapFile = null;

        ExternalDirectoryUtility externalDirectoryUtility = new ExternalDirectoryUtility();

        bitmapFile = externalDirectoryUtility.getBitmapLocalWallpaperImageFile(localImagePath,
                reqWidth, reqHeight);

        // Both must be present to show the local copy; a null image view with an existing file
        // falls through without loading anything.
        if (bitmapFile != null && imageView != null) {

            imageView.setImageBitmap(bitmapFile);
            Log.i(TAG, "ImageView is set from local bitmap");

        }
        else {

            // The save task is started whenever no local bitmap exists, even when the image view
            // is null.
            if (bitmapFile == null) {

                // start new async thread to save image

                SaveWallpaperTask saveWallpaperAsyncTask = new SaveWallpaperTask();
                saveWallpaperAsyncTask.execute(localImagePath);

                // An empty path would give the helper no address to load from, so the view is left
                // unchanged; the log below still reports it as set from URL.
                if (!localImagePath.isEmpty()) {

                    Log.i(TAG, localImagePath + " is being set");

                    // The same string serves as both the local file key for the save task and the
                    // address loaded here.
                    UrlImageViewHelper.setUrlDrawable(imageView, localImagePath);
                }
            }

            Log.i(TAG, "ImageView is set from URL");
        }

        return imageView;
    }

}
