/*
 * Runs a full-screen, screen-on slideshow of the library starting from the photo in
 * AppState.imagePosition. A TortevoViewFlipper is built in code with two preloaded images. On each
 * flip the oldest child is dropped and the next image is appended, so the flipper holds at most
 * three images. AppState.slideshowPosition always points at the last image queued, one ahead of
 * the one on screen. That is why stopSlideshow writes that value minus one back to imagePosition
 * for PhotoDetailActivity. onStop empties the flipper and onRestart rebuilds it. Flipping starts
 * in onResume, with the interval and transition read from preferences each time.
 */
package com.tortevo.wallpaper.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.tortevo.core.ApplicationContext;
import com.tortevo.core.ImageLoaderX;
import com.tortevo.coreui.TortevoViewFlipper;
import com.tortevo.listener.TortevoViewFlipperListener;
import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.general.util.Analytics;
import com.tortevo.wallpaper.general.util.AnimationUtility;
import com.tortevo.wallpaper.general.util.GraphicUtility;
import com.tortevo.wallpaper.general.util.ImageUtility;
import com.tortevo.wallpaper.model.Asset;
import com.tortevo.wallpaper.service.FullAssetService;

public class SlideshowActivity extends Activity {

    private static final String TAG = SlideshowActivity.class.getName();

    private TortevoViewFlipper slideshowFlipper;

    /**
     * Static, so the last chosen transitions are shared by every instance until
     * setupSlideshowAnimation runs again.
     */
    private static Animation inAnimation;
    private static Animation outAnimation;

    private String imageSize = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        

        setContentView(R.layout.activity_slideshow);

        Analytics.init(this.getApplicationContext());
        Analytics.viewScreen("Slideshow");
        Analytics.event("Start slideshow");

        // The size segment must be computed before setupSlideshow, because getImageView appends it
        // to each image URL.
        calculateImageSize();
        setupSlideshow();
        slideshowClick();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop emptied the flipper, so it is built again from the photo last shown.
        ((ViewGroup) findViewById(android.R.id.content)).removeView(slideshowFlipper);
        setupSlideshow();
        slideshowClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startSlideshow();
    }

    private void calculateImageSize() {
        imageSize = ImageUtility.bestMatch(GraphicUtility.getDeviceScreenWidthInPixel(),
                GraphicUtility.getDeviceScreenHeightInPixel());
    }

    public void onBackPressed() {
        if (slideshowFlipper.isFlipping()) {
            stopSlideshow();
        }

        super.onBackPressed();
    }

    protected void setupSlideshow() {
        // create the slide show flipper
        slideshowFlipper = new TortevoViewFlipper(ApplicationContext.getContext());
        slideshowFlipper.setId(R.id.slideshow);
        slideshowFlipper.setCustomEventListener(new TortevoViewFlipperListener() {
            @Override
            public void onViewFlip(ViewFlipper view) {
                // With three children the oldest is removed before a new one is added, keeping the
                // flipper at three views however long it runs.
                if (view.getChildCount() > 2) {
                    view.removeViewAt(0);
                }

                int slideshowPosition = getNextSlideshowPosition();

                ImageView imageViewSlideshow = getImageView(slideshowPosition);
                view.addView(imageViewSlideshow);
            }
        });

        // add 2 starting images to flipper
        if (FullAssetService.getInstance().getCount() > 0) {
            // The first image is the one the detail screen was on; the second is the following
            // asset, wrapping to 0 past the end.
            AppState.slideshowPosition.set(AppState.imagePosition.get());

            ImageView imageView = getImageView(AppState.slideshowPosition.get());

            slideshowFlipper.addView(imageView);

            if (FullAssetService.getInstance().getCount() > 1) {
                int slideshowPosition = getNextSlideshowPosition();

                imageView = getImageView(slideshowPosition);
                slideshowFlipper.addView(imageView);
            }
        }

        // The flipper is added over the inflated content view, which is why onRestart removes it
        // from the same parent first.
        View decorView = findViewById(android.R.id.content);
        ((ViewGroup) decorView).addView(slideshowFlipper);
    }

    private ImageView getImageView(int slideshowPosition) {

        // Negative positions are clamped to 0; a position with no asset yields an empty image view
        // rather than failing.
        if (slideshowPosition < 0) {
            slideshowPosition = 0;
        }

        ImageView imageView = new ImageView(ApplicationContext.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Asset asset = FullAssetService.getInstance().getAsset(slideshowPosition);

        if (asset != null) {
            String imageString = asset.getShort_url() + "/" + imageSize;
            ImageLoaderX.getInstance().loadImageView(imageView, imageString, 0);
        }

        return imageView;
    }

    private int getNextSlideshowPosition() {
        int position = AppState.slideshowPosition.get();

        int totalAssets = FullAssetService.getInstance().getCount();

        if (totalAssets > 0) {
            // Example with 5 assets: position 4 becomes 5, which is not below 5, so it wraps to 0.
            // With no assets the position is returned unchanged and nothing is stored.
            if (++position >= totalAssets) {
                position = 0;
            }

            AppState.slideshowPosition.set(position);
        }

        return position;
    }

    private int getSlideshowDuration() {
        SharedPreferences shardPref = PreferenceManager
                .getDefaultSharedPreferences(ApplicationContext.getContext());
        // The duration is stored as a string preference and parsed, with 3000 as the default. A
        // non-numeric value makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(shardPref.getString(SettingsActivity.PREF_KEY_SLIDESHOW_DURATION, "3000"));
    }

    private void startSlideshow() {
        setupSlideshowAnimation();

        // Starting from child 0 shows the photo set up from imagePosition first, both after
        // onCreate and after onRestart.
        slideshowFlipper.setDisplayedChild(0);
        slideshowFlipper.setFlipInterval(getSlideshowDuration());
        slideshowFlipper.setInAnimation(inAnimation);
        slideshowFlipper.setOutAnimation(outAnimation);
        slideshowFlipper.startFlipping();
    }

    private void setupSlideshowAnimation() {

        SharedPreferences shardPref = PreferenceManager
                .getDefaultSharedPreferences(ApplicationContext.getContext());
        // The transition type is stored as a string; values 1 to 6 pick a pair of animations, and
        // anything else falls back to the fade used by 1.
        int transitionType = Integer.parseInt(shardPref.getString(SettingsActivity.PREF_KEY_SLIDESHOW_TRANSITION_TYPE, "1"));

        switch (transitionType) {
        case 1:
            inAnimation = AnimationUtility.fade_in;
            outAnimation = AnimationUtility.fade_out;
            break;
        case 2:
            inAnimation = AnimationUtility.slide_in_left;
            outAnimation = AnimationUtility.slide_out_left;
            break;
        case 3:
            inAnimation = AnimationUtility.slide_in_right;
            outAnimation = AnimationUtility.slide_out_right;
            break;
        case 4:
            inAnimation = AnimationUtility.slide_in_left;
            outAnimation = AnimationUtility.slide_out_right;
            break;
        case 5:
            inAnimation = AnimationUtility.slide_in_right;
            outAnimation = AnimationUtility.slide_out_left;
            break;
        case 6:
            inAnimation = AnimationUtility.zoom_out;
            outAnimation = AnimationUtility.zoom_in;
            break;
        default:
            inAnimation = AnimationUtility.fade_in;
            outAnimation = AnimationUtility.fade_out;
            break;
        }
    }

    protected void slideshowClick() {
        OnClickListener onClickLister = new OnClickListener() {
            public void onClick(View v) {
                // A tap anywhere on the slideshow exits it exactly as the back key does.
                onBackPressed();
            }
        };

        slideshowFlipper.setOnClickListener(onClickLister);
    }

    protected void stopSlideshow() {
        slideshowFlipper.stopFlipping();

        // Example with 5 assets: a stored position of 3 gives imagePosition 2, and 0 becomes 5 so
        // imagePosition is 4. The method can run twice, from back and again from onStop, and give
        // the same result, because it only changes slideshowPosition when that is 0.
        if (AppState.slideshowPosition.get() == 0) {
            AppState.slideshowPosition.set(FullAssetService.getInstance().getCount());
        }

        AppState.imagePosition.set(AppState.slideshowPosition.get() - 1);
    }

    @Override
    protected void onStop() {
        // Stores the image on screen, wrapping a position of 0 back to the last image.
        stopSlideshow();

        // Removing the views drops the loaded images while the activity is not visible.
        slideshowFlipper.removeAllViews();

        super.onStop();
    }

    @Override
    protected void onPause() {
        // Flipping pauses with the activity; onResume calls startSlideshow to resume it.
        slideshowFlipper.stopFlipping();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Analytics.flush();
        super.onDestroy();
    }

}
