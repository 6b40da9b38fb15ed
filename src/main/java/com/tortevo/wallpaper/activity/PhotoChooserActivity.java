/*
 * Runs a photo-picking session. The queue of assets comes from AppState: the pending pack assets
 * for purchase or onboarding, or the single daily asset. Every image is preloaded at a size
 * matched to the screen, then shown one at a time in a ViewFlipper, where a swipe up or the keep
 * tap keeps it and a swipe down or the discard tap skips it. Keeping hands the asset to
 * FullAssetService, AppState.downloadAssets, a background database insert and a thumbnail in the
 * dock, while status circles track the position as totalImages minus the assets still queued. When
 * the queue empties, displayNextImage ends the session: it starts WallpaperDownloadService if
 * anything was kept, then shows a thank-you or welcome screen chosen by AppState.importStatus, or
 * opens the library. Kept thumbnail URLs and the last decision survive activity recreation through
 * the saved-instance Bundle.
 */
package com.tortevo.wallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tortevo.core.ApplicationContext;
import com.tortevo.core.ImageLoaderX;
import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.core.Settings;
import com.tortevo.wallpaper.db.TortevoLibraryDatabase;
import com.tortevo.wallpaper.general.util.Analytics;
import com.tortevo.wallpaper.general.util.AnimationUtility;
import com.tortevo.wallpaper.general.util.GraphicUtility;
import com.tortevo.wallpaper.general.util.ImageUtility;
import com.tortevo.wallpaper.general.util.NotificationUtility;
import com.tortevo.wallpaper.general.util.TimeUtilities;
import com.tortevo.wallpaper.model.Asset;
import com.tortevo.wallpaper.motion.ActivitySwipeMotion;
import com.tortevo.wallpaper.service.FullAssetService;
import com.tortevo.wallpaper.service.WallpaperDownloadService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PhotoChooserActivity extends Activity {
    private static final String TAG = PhotoChooserActivity.class.getName();
    /**
     * Bundle key for keptImageUrls; onSaveInstanceState writes it only when the list is non-empty,
     * so a restore may find nothing under it.
     */
    private static String KEPT_IMAGE_URLS_KEY = "kept_image_urls_key";
    /**
     * Bundle key for the discarded flag.
     */
    private static String DISCARDED = "discarded";
    /**
     * Photo now on screen; null until the first preload pass finishes and loadNextImageToFlipper
     * pulls it from the queue, which is why keepImage and discardImage ignore input until then.
     */
    private Asset currentAsset;
    /**
     * Number of photos in the session, fixed in onCreate; the status indicator derives the current
     * position as totalImages minus assetsToBeProcessed.size().
     */
    private int totalImages;
    /**
     * Queue of photos not yet shown; the head is removed into currentAsset each time a photo goes
     * into the flipper. It stays null when there is nothing to process, for example DAILY without
     * a daily asset.
     */
    private List<Asset> assetsToBeProcessed;
    /**
     * Size segment appended to each asset's short URL, as in short_url + "/" + size, for the
     * full-screen images.
     */
    private String sizeOfImage = "";
    /**
     * Whether the most recent decision was a discard; at the end of a daily session it swaps the
     * thank-you text.
     */
    private boolean discarded = false;
    private TortevoLibraryDatabase database;
    /**
     * URLs of the thumbnails added to the dock, kept so restoreInstanceState can rebuild the dock
     * after recreation.
     */
    private ArrayList<String> keptImageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created fresh here; restoreInstanceState below may replace it with the saved list or
        // with null.
        keptImageUrls = new ArrayList<String>();

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Remove notification bar
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_photo_chooser);

        Analytics.init(getApplicationContext());
        Analytics.viewScreen("Chooser");

        database = new TortevoLibraryDatabase(this);

        // Runs after setContentView because it looks up the thumbnail container and adds the saved
        // thumbnails to it.
        restoreInstanceState(savedInstanceState);

        final RelativeLayout overlayView = (RelativeLayout) findViewById(R.id.photoChooserOverlay);

        // Purchase and onboarding sessions go through the whole pending pack and DAILY uses a
        // single asset; any other status leaves the queue null and falls through to the
        // end-of-session path below.
        if (AppState.importStatus == AppState.IMPORT_STATUS.PURCHASE || AppState.importStatus == AppState.IMPORT_STATUS.ONBOARDING) {
            Analytics.startPack(AppState.currentCatalog.getTitle());

            // get all the items at the current pack
            totalImages = AppState.pendingAssets.size();
            // Copying into a new list keeps this queue separate from AppState.pendingAssets, which
            // displayNextImage shrinks as photos are decided.
            assetsToBeProcessed = new ArrayList<Asset>(AppState.pendingAssets.subList(0, totalImages));

            if (AppState.importStatus == AppState.IMPORT_STATUS.ONBOARDING) {
                ((TextView) findViewById(R.id.overlayMiddleContent)).setText(R.string.use_the);

                // When the device is in landscape orientation, then we need to adjust the height and width base on current screen size.
                RelativeLayout overlayViewTextContainer = (RelativeLayout) findViewById(R.id.photoChooserOverlayTextContainer);
                // In landscape the text container gets a square of screen-height by screen-height
                // pixels, centred in the overlay; the help click handler repeats the same sizing.
                if (GraphicUtility.getScreenOrientation() == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(GraphicUtility.getDeviceScreenHeightInPixel(), GraphicUtility.getDeviceScreenHeightInPixel());
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    overlayViewTextContainer.setLayoutParams(layoutParams);
                }

                overlayView.setVisibility(View.VISIBLE);
            }
        } else if (AppState.importStatus == AppState.IMPORT_STATUS.DAILY) {            // Get the daily asset and downloading the images
            // If the daily asset is null, assetsToBeProcessed stays null and totalImages stays 0,
            // so the session ends at once below.
            if (AppState.dailyAsset != null) {
                Analytics.startPack("Daily photo");

                totalImages = 1;
                assetsToBeProcessed = new ArrayList<Asset>();
                assetsToBeProcessed.add(AppState.dailyAsset);
            }
        }

        // Must run before preloadImages, whose URLs are built with sizeOfImage.
        calculateSizeOfImages();

        // pre-load images from remote server
        if (assetsToBeProcessed != null && !assetsToBeProcessed.isEmpty()) {
            // Passing true allows one retry pass if any image fails to load.
            preloadImages(true);
        } else {
            // Nothing to show, so displayNextImage takes its end-of-session branch right away and
            // picks the closing screen, or opens the library, by import status.
            displayNextImage(false);
            overlayView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Configuration.DEBUG) { database.displayTables(); }

        // Recomputed from the current screen size on every resume.
        calculateSizeOfImages();

        if (assetsToBeProcessed != null) {
            // Rebuilt on each resume so the lit circles match how far the session has got.
            loadStatusIndicator();
        }

        // click on question mark for help
        photoChooserQuestionClick();

        // Dismiss overlay screen by clicking on it
        dismissOverlay();

        // gesture to keep or discard image
        imageSwipe();

        // Button listeners
        keepImageClick();
        // These listeners are set again on every resume; each setter replaces the view's previous
        // listener, so handlers do not pile up.
        discardImageClick();
    }

    /**
     * Figure out which image size the device most compatible to do get better image quality on upscale and still save
     * on bandwidth on downscale.
     */
    private void calculateSizeOfImages() {
        sizeOfImage = ImageUtility.bestMatch(GraphicUtility.getDeviceScreenWidthInPixel(), GraphicUtility.getDeviceScreenHeightInPixel());
    }

    private void loadStatusIndicator() {
        LinearLayout statusIndicator = (LinearLayout) findViewById(R.id.statusIndicator);
        // Cleared first so that a later resume does not append a second row of circles.
        if (statusIndicator.getChildCount() > 0) {
            statusIndicator.removeAllViews();
        }

        // The first indicator will turn on since the first image will be displayed in the camera
        ImageView imageView = createStatusIndicatorImageView(R.drawable.onboarding_circle_on);
        statusIndicator.addView(imageView);

        // One circle for each asset of the session; those already shown stay lit when the screen
        // comes back from a pause.
        for (int i = 1; i < totalImages; i++) {
            // Circle i is lit when it comes before the current position. Example: totalImages 5
            // with 3 still queued means two assets were popped and index 1 is on screen, so
            // circles 0 and 1 are lit and circles 2 to 4 are off.
            imageView = createStatusIndicatorImageView(i < totalImages - assetsToBeProcessed.size() ? R.drawable.onboarding_circle_on : R.drawable.onboarding_circle_off);
            statusIndicator.addView(imageView);
        }
    }

    private ImageView createStatusIndicatorImageView(int rid){
        ImageView circleImage = new ImageView(ApplicationContext.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 2dp margin converted to pixels for the current density.
        int marginInDp = GraphicUtility.convertDpToPixel(2, ApplicationContext.getContext());
        lp.setMargins(marginInDp, marginInDp, marginInDp, marginInDp);
        circleImage.setLayoutParams(lp);
        circleImage.setImageResource(rid);
        return circleImage;
    }

    private void turnOnStatusIndicator() {
        // Called before loadNextImageToFlipper pops the next asset, so this is the index of the
        // photo about to appear. Example: totalImages 5 with 4 still queued after the first photo
        // gives position 1, the second circle.
        int position = totalImages - assetsToBeProcessed.size();
        LinearLayout statusIndicator = (LinearLayout) findViewById(R.id.statusIndicator);
        ImageView circleImage = (ImageView) statusIndicator.getChildAt(position);
        // getChildAt returns null for an index past the last child, so an out-of-range position
        // lights nothing.
        if (circleImage != null) {
            circleImage.setImageResource(R.drawable.onboarding_circle_on);
        }
    }

    private void dismissOverlay() {
        final RelativeLayout view = (RelativeLayout) findViewById(R.id.photoChooserOverlay);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setVisibility(View.GONE);
            }
        };
        view.setOnClickListener(clickListener);
    }

    private void photoChooserQuestionClick() {
        ImageView view = (ImageView) findViewById(R.id.photoChooserQuestion);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the overlay text for the current import status each time the question
                // mark is tapped, then shows it; any other status keeps whatever text is already
                // there.
                RelativeLayout overlayView = (RelativeLayout) findViewById(R.id.photoChooserOverlay);
                RelativeLayout overlayViewTextContainer = (RelativeLayout) findViewById(R.id.photoChooserOverlayTextContainer);

                if (GraphicUtility.getScreenOrientation() == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(GraphicUtility.getDeviceScreenHeightInPixel(), GraphicUtility.getDeviceScreenHeightInPixel());
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    overlayViewTextContainer.setLayoutParams(layoutParams);
                }

                TextView upperTextView = (TextView) findViewById(R.id.overlayUpperContent);
                TextView middleTextView = (TextView) findViewById(R.id.overlayMiddleContent);
                TextView lowerTextView = (TextView) findViewById(R.id.overlayLowerContent);

                if (AppState.importStatus.equals(AppState.IMPORT_STATUS.ONBOARDING)) {
                    RelativeLayout.LayoutParams upperTextViewLayout = (RelativeLayout.LayoutParams) upperTextView.getLayoutParams();
                    upperTextViewLayout.addRule(RelativeLayout.ALIGN_LEFT, 1);
                    upperTextView.setLayoutParams(upperTextViewLayout);
                    upperTextView.setText(R.string.your_collection);
                    middleTextView.setText(R.string.you_have);
                    middleTextView.setTypeface(null, Typeface.BOLD);
                    lowerTextView.setText(R.string.use_the);
                } else if (AppState.importStatus.equals(AppState.IMPORT_STATUS.DAILY)) {
                    middleTextView.setText(R.string.enjoy_today);
                } else if (AppState.importStatus.equals(AppState.IMPORT_STATUS.PURCHASE)) {
                    RelativeLayout.LayoutParams upperTextViewLayout = (RelativeLayout.LayoutParams) upperTextView.getLayoutParams();
                    upperTextViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                    upperTextView.setLayoutParams(upperTextViewLayout);
                    upperTextView.setText(R.string.amazing);
                    upperTextView.setTypeface(null, Typeface.BOLD);
                    middleTextView.setText(R.string.your_next);
                }

                overlayView.setVisibility(View.VISIBLE);
            }
        };

        view.setOnClickListener(clickListener);
    }

    private void discardImageClick() {
         View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardImage();
            }
        };
        ImageView view = (ImageView) findViewById(R.id.discardClickImage);
        view.setOnClickListener(clickListener);
    }

    private void keepImageClick() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keepImage();
            }
        };
        ImageView view = (ImageView) findViewById(R.id.keepClickImage);
        view.setOnClickListener(clickListener);
    }

    /**
     * Public with a View parameter, the form Android requires for onClick methods named in layout
     * XML; it finishes this screen before opening the catalog store.
     */
    public void viewStoreClick(View v) {
        this.finish();
        Intent intent = new Intent(ApplicationContext.getContext(), CatalogStoreActivity.class);
        startActivity(intent);
    }

    public void viewCollectionClick(View v) {
        this.finish();
        // Clears the notification before going to the library.
        NotificationUtility.cancel();
        Intent intent = new Intent(ApplicationContext.getContext(), LibraryActivity.class);
        // When the user wants to view their collection, we don't need popup rate activity, ex: library activity
        AppState.importStatus = AppState.IMPORT_STATUS.NONE;
        startActivity(intent);
    }

    private void imageSwipe() {
        // Swipe up keeps, swipe down discards, and horizontal swipes are ignored.
        ActivitySwipeMotion swipeMotion = new ActivitySwipeMotion(this) {
            @Override
            public void onSwipeLeft() {
                // do nothing for now
            }

            @Override
            public void onSwipeRight() {
                // do nothing for now
            }

            @Override
            public void onSwipeDown() {
                Log.i(TAG, "Swiping Down");
                discardImage();
            }

            @Override
            public void onSwipeUp() {
                Log.i(TAG, "Swiping Up");
                keepImage();
            }
        };
        FrameLayout imageView = (FrameLayout) findViewById(R.id.listOfImages);
        // The gesture listener sits on the image frame, so only swipes over the photos are seen.
        imageView.setOnTouchListener(swipeMotion);
    }

    private void discardImage() {
        // Until the first photo has loaded there is nothing to decide on.
        if (currentAsset == null) {
            return;
        }
        // Set before displayNextImage so the end-of-session branch can read it when this was the
        // last photo.
        discarded = true;
        Log.i(TAG, "Discard Image");
        LinearLayout controlPanel = (LinearLayout) findViewById(R.id.control_panel);
        // Hidden until the next photo loads; loadNextImageToFlipper passes the panel to
        // ImageLoaderX.loadImageView along with the new image.
        controlPanel.setVisibility(View.GONE);
        displayNextImage(false);
    }

    private void keepImage() {
        // Until the first photo has loaded there is nothing to keep.
        if (currentAsset == null) {
            return;
        }
        // loadThumbnail below moves currentAsset on to the next photo.
        Asset keptAsset = currentAsset;
        discarded = false;
        LinearLayout controlPanel = (LinearLayout) findViewById(R.id.control_panel);
        controlPanel.setVisibility(View.GONE);
        Log.i(TAG, "Keep Image");

        // add to full asset service
        FullAssetService.getInstance().addAsset(currentAsset);

        // Add to download queue
        AppState.downloadAssets.add(currentAsset);

        // Save the Asset to the database
        SaveAssetToDatabase saveAssetToDatabaseTask = new SaveAssetToDatabase();
        // The insert runs on an AsyncTask so the database write stays off the UI thread;
        // loadThumbnail below must follow while currentAsset is still the kept photo, since it
        // builds the thumbnail URL from it before calling displayNextImage.
        saveAssetToDatabaseTask.execute(currentAsset);

        // create thumbnails
        loadThumbnail();

        // re-use full screen size image as large as user's phone otherwise
        // it will round trip again
        final String size = ImageUtility.bestMatch(GraphicUtility.getDeviceScreenWidthInPixel(), GraphicUtility.getDeviceScreenHeightInPixel());
        // Uses keptAsset because loadThumbnail has already moved currentAsset on; the empty
        // listener only loads the kept photo at screen size into the loader's cache.
        final String url = keptAsset.getShort_url() + "/" + size;
        ImageLoaderX.getInstance().loadImage(url, new SimpleImageLoadingListener() {
             @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
             }
        });

        // Analytics
        if (AppState.importStatus == AppState.IMPORT_STATUS.DAILY) {
            // By now displayNextImage has already run. If the daily photo was the last one, its
            // date and uuid were stored there before dailyAsset is cleared here.
            Analytics.keptImage("Daily photo", keptAsset.getTitle());
            AppState.dailyAsset = null;
        } else {
            Analytics.keptImage(AppState.currentCatalog.getTitle(), keptAsset.getTitle());
        }
    }

    private void displayNextImage(boolean keepCurrentImage) {
        // remove from pending asset
        AppState.pendingAssets.remove(currentAsset);

        // The decided photo was just dropped from AppState.pendingAssets, the list onCreate copies
        // its queue from. If photos remain, the next one replaces the old view; otherwise the
        // session is over.
        if (assetsToBeProcessed != null && assetsToBeProcessed.size() > 0) {
            final ViewFlipper imageFlipper = (ViewFlipper) findViewById(R.id.imageFlipper);

            turnOnStatusIndicator();

            imageFlipper.setFlipInterval(2000);

            // A kept photo slides up and a discarded one slides down, matching the swipe
            // directions; the incoming view has no animation.
            if (keepCurrentImage) {
                imageFlipper.setInAnimation(AnimationUtility.none);
                imageFlipper.setOutAnimation(AnimationUtility.slide_up);
            } else {
                imageFlipper.setInAnimation(AnimationUtility.none);
                imageFlipper.setOutAnimation(AnimationUtility.slide_down);
            }

            loadNextImageToFlipper();
            // showNext moves to the view just added and removeViewAt(0) drops the old one, so the
            // flipper does not grow by one view per photo.
            imageFlipper.showNext();
            imageFlipper.removeViewAt(0);
        } else {
            // Reset to return to portrait mode for all others
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // download kept images in the background
            if (AppState.downloadAssets.size() > 0) {
                // The background download starts only when at least one photo was kept.
                Intent wallpaperDownloadService = new Intent(ApplicationContext.getContext(), WallpaperDownloadService.class);
                startService(wallpaperDownloadService);
            }

            ImageView questionMark = (ImageView) findViewById(R.id.photoChooserQuestion);
            questionMark.setVisibility(View.GONE);

            // The closing screen and analytics depend on the session's import status.
            switch (AppState.importStatus) {
                case DAILY:
                    // Analytics
                    Analytics.finishPack("Daily photo");
                    Analytics.galleryPhotoPurchase();

                    // The rating prompt is armed in debug builds, and otherwise only when the app
                    // has not been rated and Settings says it is time.
                    if (Configuration.DEBUG || (!Settings.hasRatedApp() && Settings.shouldPopupRating())) {
                        Settings.activateRateApp(true);
                    }

                    // Records today's date and the daily uuid. dailyAsset is still set here even
                    // after a keep, because keepImage clears it only after this branch has run.
                    if (AppState.dailyAsset != null) {
                        String today = TimeUtilities.getToday();
                        Settings.setDailyDate(today);
                        Settings.setDailyUuid(AppState.dailyAsset.getUuid());
                    }

                    AppState.dailyAsset = null;

                    // After a discard the thank-you screen shows the come-back text.
                    if (discarded) {
                        // Make sure to get that addictive message!
                        TextView textView = (TextView) findViewById(R.id.daily_photo_thankyou_content);
                        textView.setText(R.string.come_back);
                    }

                    displayDailyPhotoThankyou();
                    break;
                case ONBOARDING:
                    // Analytics
                    Analytics.finishPack(AppState.currentCatalog.getTitle());
                    Analytics.galleryPhotoPurchase();
                    Analytics.purchasedPacks();

                    displayWelcomeOnboarding();
                    break;
                case PURCHASE:
                    // Analytics
                    Analytics.finishPack(AppState.currentCatalog.getTitle());
                    Analytics.galleryPhotoPurchase();
                    Analytics.purchasedPacks();

                    // Only a purchase session adds the catalog to the local database here.
                    database.addCatalog(AppState.currentCatalog);

                    displayPurchaseThankyou();
                    break;
                default:
                    // Any other status goes straight to the collection.
                    skipToCollection();
                    break;
            }

            // Once photo session is over, let's clear the view.
            ViewFlipper imageFlipper = (ViewFlipper)findViewById(R.id.imageFlipper);
            if (imageFlipper != null && imageFlipper.getChildCount() > 0) {
                if (Configuration.DEBUG){
                    Log.d(TAG, "ViewFlipper image on Photo Chooser has been cleared");
                }

                imageFlipper.removeAllViews();
            }
        }
    }

    private void hideImageViews() {
        FrameLayout images = (FrameLayout) findViewById(R.id.listOfImages);
        images.setVisibility(View.GONE);
    }

    /**
     * Show the thank you screen for the daily photo.
     */
    private void displayDailyPhotoThankyou() {
        hideImageViews();

        RelativeLayout thankyou = (RelativeLayout) findViewById(R.id.daily_photo_thankyou);
        thankyou.setVisibility(View.VISIBLE);
    }

    private void displayPurchaseThankyou() {
        hideImageViews();

        RelativeLayout thankyou = (RelativeLayout) findViewById(R.id.purchase_thankyou);
        thankyou.setVisibility(View.VISIBLE);
    }

    private void skipToCollection() {
        this.finish();
        Intent libraryActivity = new Intent(ApplicationContext.getContext(), LibraryActivity.class);
        startActivity(libraryActivity);
    }

    private void displayWelcomeOnboarding() {
        hideImageViews();

        // Reads FullAssetService's count, which keepImage adds to, so a count of 0 switches the
        // welcome screen to the come-back texts.
        if (FullAssetService.getInstance().getCount() == 0) {
            // User didn't select any photo, or they discarded all of them.
            TextView great = (TextView) findViewById(R.id.great);
            great.setVisibility(View.GONE);

            TextView startCollection = (TextView) findViewById(R.id.start_collection);
            startCollection.setVisibility(View.GONE);

            TextView remember = (TextView) findViewById(R.id.remember);
            remember.setVisibility(View.GONE);

            TextView enjoy = (TextView) findViewById(R.id.enjoy);
            enjoy.setText(R.string.sorry_comeback);

            TextView start = (TextView) findViewById(R.id.start_button);
            start.setText(R.string.get_more);
        }

        RelativeLayout welcome = (RelativeLayout) findViewById(R.id.welcome_onboarding);
        welcome.setVisibility(View.VISIBLE);
    }

    private int getThumbnailImageSize() {
        // 32 is used only when the question mark view cannot be found; otherwise its width in
        // pixels sets the thumbnail size.
        int thumbnailSize = 32;
        ImageView questionMark = (ImageView) findViewById(R.id.photoChooserQuestion);
        if (questionMark != null) {
            thumbnailSize = questionMark.getWidth();
        }
        return thumbnailSize;
    }

    private void loadNextImageToFlipper() {
        // An empty queue leaves currentAsset unchanged.
        if (!assetsToBeProcessed.isEmpty()) {
            // get current asset
            currentAsset = assetsToBeProcessed.remove(0);

            // create a new image view for the screen
            ImageView imageView = new ImageView(ApplicationContext.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // load up control panel for the loading image view, so if loading failed
            // it will be hidden from user to flip
            LinearLayout controlPanel = (LinearLayout) findViewById(R.id.control_panel);
            ImageView loadingImageView = (ImageView) findViewById(R.id.loading);

            // set image view
            ImageLoaderX.getInstance().loadImageView(imageView, currentAsset.getShort_url() + "/" + sizeOfImage, 0, controlPanel, loadingImageView);
            ViewFlipper imageFlipper = (ViewFlipper) findViewById(R.id.imageFlipper);
            imageFlipper.addView(imageView);
        }
    }

    private void loadThumbnail() {
        // thumbnail size follows the question mark width, 32 by default
        final int thumbnailSize = getThumbnailImageSize();
        // The square size segment comes from ImageUtility.getSizeOfSquareImage for the thumbnail's
        // pixel size.
        final String url = currentAsset.getShort_url() + "/" + ImageUtility.getSizeOfSquareImage(thumbnailSize);

        ImageView imageView = loadThumbnailImage(url, thumbnailSize);

        // Saving the image urls to bundle
        if (keptImageUrls == null) {
            keptImageUrls = new ArrayList<String>();
        }
        keptImageUrls.add(url);

        // Adding the thumbnails to the thumbdock
        LinearLayout thumbnailContainer = (LinearLayout) findViewById(R.id.thumbLinearLayout);
        // Inserting at index 1 each time puts the newest thumbnail first: keeping A and then B
        // leaves B at 1 and A at 2. After this, displayNextImage(true) advances with the slide-up
        // animation.
        thumbnailContainer.addView(imageView, 1); // add the images to the left side of the question mark

        // replace main with next asset
        displayNextImage(true);
    }

    private ImageView loadThumbnailImage(String url, int thumbnailSize) {
        // setup image view for thumbnail
        ImageView imageView = new ImageView(ApplicationContext.getContext());
        imageView.setMinimumWidth(thumbnailSize);
        imageView.setMinimumHeight(thumbnailSize);
        imageView.setMaxWidth(thumbnailSize);
        imageView.setMaxHeight(thumbnailSize);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 5dp margins around each thumbnail, converted to pixels.
        int marginInDp = GraphicUtility.convertDpToPixel(5, ApplicationContext.getContext());
        lp.setMargins(marginInDp, marginInDp, marginInDp, marginInDp);

        imageView.setLayoutParams(lp);
        ImageLoaderX.getInstance().loadImageView(imageView, url, 0);

        return imageView;
    }

    /**
     * Fires one load per queued asset and counts the outcomes in AtomicIntegers shared by the
     * callbacks. Example: with 5 assets, 4 successes and 1 failure on the first pass, the cache is
     * trimmed and all 5 are requested again with reprocess false; that second pass then shows the
     * first photo whatever fails.
     */
    void preloadImages(final boolean reprocess) {
        ImageView loadingImageView = (ImageView) findViewById(R.id.loading);
        // Shown here; loadNextImageToFlipper hands the same view to the loader with the first
        // photo.
        loadingImageView.setVisibility(View.VISIBLE);

        // This captures the count for this pass. The chooser pulls the first asset from the list
        // once the pass finishes, which happens inside this loop when every image is already in
        // the memory cache (the callbacks then come at once), so the loop runs over a copy.
        final int process = assetsToBeProcessed.size();

        // New counters for each pass, so a retry does not mix its counts with the first pass.
        final AtomicInteger success = new AtomicInteger();
        final AtomicInteger failed = new AtomicInteger();

        for (Asset asset : new ArrayList<Asset>(assetsToBeProcessed)) {
            final String url = asset.getShort_url() + "/" + sizeOfImage;
            ImageLoaderX.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    success.incrementAndGet();
                    checkFinished(process, success, failed, reprocess);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    failed.incrementAndGet();
                    checkFinished(process, success, failed, reprocess);
                }
            });
        }
    }

    private void checkFinished(int process, AtomicInteger success, AtomicInteger failed, boolean reprocess) {
        // Runs on every callback but acts only once the callbacks for the whole pass have arrived.
        if (success.get() + failed.get() >= process) {
            // Only the first pass can retry, because the retry passes reprocess as false; any
            // other finish goes on to show the first photo.
            if (failed.get() > 0 && reprocess) {
                // Memory pressure, free up some room and reprocess all
                ImageLoaderX.getInstance().postLowMemory();
                preloadImages(false);
            }
            else {
                // Pulls the first queued asset into currentAsset; until then keep and discard do
                // nothing.
                loadNextImageToFlipper();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Always flush the analytics
        Analytics.flush();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // discarded is saved every time; the URL list is saved only when it holds at least one
        // URL.
        outState.putBoolean(DISCARDED, discarded);
        if (keptImageUrls != null && !keptImageUrls.isEmpty()){
            outState.putStringArrayList(KEPT_IMAGE_URLS_KEY, keptImageUrls);
        }
    }

    protected void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            discarded = savedInstanceState.getBoolean(DISCARDED);
            // Null when the key was not written, meaning nothing had been kept.
            keptImageUrls = savedInstanceState.getStringArrayList(KEPT_IMAGE_URLS_KEY);
            if (keptImageUrls != null && !keptImageUrls.isEmpty()){
                LinearLayout thumbnailContainer = (LinearLayout) findViewById(R.id.thumbLinearLayout);
                // Re-adding in saved order at index 1 rebuilds the dock as it was: saved [A, B]
                // inserts A and then B, leaving B first, just as when they were kept.
                for (final String url : keptImageUrls){
                    final ImageView imageView = loadThumbnailImage(url, getThumbnailImageSize());
                    thumbnailContainer.addView(imageView, 1); // add the images to the left side of the question mark
                }
            }
        }
    }

    /**
     * Inner, non-static task, so it uses the activity's database field; it takes one asset and
     * inserts it under the current catalog's uuid.
     */
    class SaveAssetToDatabase extends AsyncTask<Asset, Void, Void> {
        @Override
        protected Void doInBackground(Asset... assets) {
            Asset asset = assets[0];
            String catalogUuid;

            // With no current catalog the asset is filed under the literal "0000".
            if (AppState.currentCatalog != null) {
                catalogUuid = AppState.currentCatalog.getUuid();
            } else {
                catalogUuid = "0000";
            }
            // The insert runs on the task's background thread.
            database.insertAsset(catalogUuid, asset);
            return null;
        }
    }
}
