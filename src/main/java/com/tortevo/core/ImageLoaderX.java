/*
 * Wraps the Universal Image Loader singleton, configuring it from the stored memory category
 * before first use. Images go to a view with an optional placeholder resource, a loading view that
 * is hidden when the load completes, and a view that is then shown and raised. A failed load or
 * postLowMemory sets the category to "small" and re-initializes the library, so later decodes use
 * RGB_565. getInstance runs the setup once before publishing the wrapper, and every re-setup
 * destroys the library first.
 */
package com.tortevo.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tortevo.wallpaper.core.Settings;

public class ImageLoaderX{
	
	private static volatile ImageLoaderX instance = null;

	/**
	 * Shared by all loads and post-incremented into the toast, so the first failure reads (1) and
	 * the next (2).
	 */
	private static int imageFailures = 1;

	public static ImageLoaderX getInstance() {
		// Double-checked locking: the volatile field makes the unlocked check safe, and the
		// recheck inside the lock stops two threads from both creating a loader.
		if (instance == null) {
			synchronized (ImageLoaderX.class) {
				if (instance == null) {
					ImageLoaderX loader = new ImageLoaderX();
					// Configured before it is published, so no caller gets a loader that is not
					// set up yet.
					loader.setupImageLoader();
					instance = loader;
				}
			}
		}
		return instance;
	}
	
	protected ImageLoaderX() {
		// Exists to defeat instantiation.
	}	

	public void loadImage(String imageUrl, ImageLoadingListener imageLoadingListener) {
		ImageLoader.getInstance().loadImage(imageUrl, imageLoadingListener);
	}

	public void loadImageView(final ImageView view, String imageUrl, int loadingImageResourceID) {
		loadImageView(view, imageUrl, loadingImageResourceID, null, null);
	}

	public void loadImageView(final ImageView view, String imageUrl, int loadingImageResourceID, final View viewToMakeVisible, final ImageView loadingImageView) {
		// Clears the old bitmap first so a recycled view never shows the previous image while
		// loading; the given loading image shows instead.
		view.setImageBitmap(null);
		// Zero means no placeholder, so the view stays empty until the image arrives.
		if(loadingImageResourceID != 0) {
			view.setImageResource(loadingImageResourceID);
		}
		if(loadingImageView != null) {
			loadingImageView.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().displayImage(imageUrl, view, new SimpleImageLoadingListener() {  
			@Override  
			public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage) { 
				if(loadingImageView != null) {
					loadingImageView.setVisibility(View.GONE);
				}
				if(viewToMakeVisible != null) {
					viewToMakeVisible.setVisibility(View.VISIBLE);
					viewToMakeVisible.bringToFront();
				}
			}
			@Override  
			public void onLoadingFailed (String imageUri, android.view.View view, FailReason failReason) {
				String category = Settings.getMemoryCategory();
		    	Toast.makeText(ApplicationContext.getContext(), "Fetching smaller image (" + (imageFailures++) + ")", Toast.LENGTH_LONG).show();
				// Switches and re-initializes only once; later failures while already small only
				// show the toast.
				if(!category.equals("small")) {
					Settings.setMemoryCategory("small");
					resetImageLoader();
				}
			}  
		});
		
	}

	private void setupImageLoader() {
		
		Bitmap.Config bc = Bitmap.Config.ARGB_8888;
		// RGB_565 takes 2 bytes per pixel against 4, so a 1080x1920 image needs about 4 MB instead
		// of 8 MB.
		if(Settings.getMemoryCategory().equals("small")) {
			bc = Bitmap.Config.RGB_565;
		}
		
		// Create global configuration and initialize ImageLoader with this configuration
		if (ImageLoader.getInstance().isInited()) {
			// init keeps an existing configuration, so a reset must destroy first for the new
			// bitmap setting to apply.
			ImageLoader.getInstance().destroy();
		}
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(bc)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ApplicationContext.getContext())
				.threadPoolSize(2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(defaultOptions)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}
	
	public void resetImageLoader() {
		setupImageLoader();
	}

	public void postLowMemory() {
		Settings.setMemoryCategory("small");
		resetImageLoader();
	}
	
}
