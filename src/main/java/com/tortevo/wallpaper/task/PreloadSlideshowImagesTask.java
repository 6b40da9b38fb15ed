/*
 * Builds one center-cropped ImageView per asset from FullAssetService and starts loading each
 * image at a size matched to the screen. On the UI thread it adds the views to the flipper in list
 * order, then starts auto-flipping from AppState.imagePosition. Because the order is kept, a
 * position indexes the list returned by getAllAssets.
 */
package com.tortevo.wallpaper.task;

import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.tortevo.core.ApplicationContext;
import com.tortevo.core.ImageLoaderX;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.general.util.AnimationUtility;
import com.tortevo.wallpaper.general.util.GraphicUtility;
import com.tortevo.wallpaper.general.util.ImageUtility;
import com.tortevo.wallpaper.model.Asset;
import com.tortevo.wallpaper.service.FullAssetService;

import java.util.ArrayList;
import java.util.List;

public class PreloadSlideshowImagesTask extends AsyncTask<Void, Void, List<ImageView>> {
    /**
     * Gets all slideshow views in onPostExecute and is then configured and started by
     * startSlideshow.
     */
    private final ViewFlipper slideshowFlipper;

    public PreloadSlideshowImagesTask(ViewFlipper slideshowFlipper) {
        this.slideshowFlipper = slideshowFlipper;
    }

    @Override
    protected List<ImageView> doInBackground(Void... params) {
        List<ImageView> listOfImages = new ArrayList<ImageView>();

        // One view is made per asset; an empty list gives an empty flipper.
        List<Asset> allAssets = FullAssetService.getInstance().getAllAssets();
        for (Asset asset : allAssets) {
            ImageView backgroundImage = new ImageView(ApplicationContext.getContext());
            backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Recomputed for each asset, but the screen size is the same each time, so the result
            // is too.
            String imageSize = ImageUtility.bestMatch(GraphicUtility.getDeviceScreenWidthInPixel(), GraphicUtility.getDeviceScreenHeightInPixel());
            String url = asset.getShort_url() + "/" + imageSize;

            // Loading only starts here; the bitmaps fill the views later.
            ImageLoaderX.getInstance().loadImageView(backgroundImage, url, 0);

            listOfImages.add(backgroundImage);
        }

        return listOfImages;
    }

    @Override
    protected void onPostExecute(List<ImageView> listOfImages) {
        super.onPostExecute(listOfImages);

        for (ImageView imageView : listOfImages) {
            slideshowFlipper.addView(imageView);
        }

        // Runs after every view is added, so the stored position can refer to any of them.
        startSlideshow();
    }

    protected void startSlideshow() {
        int imagePosition = AppState.imagePosition.get();

        // ViewAnimator wraps an index past the end to 0 and a negative index to the last child.
        slideshowFlipper.setDisplayedChild(imagePosition);
        // 6000 ms, so each image stays for six seconds.
        slideshowFlipper.setFlipInterval(6000);
        slideshowFlipper.setInAnimation(AnimationUtility.fade_in);
        slideshowFlipper.setOutAnimation(AnimationUtility.fade_out);
        slideshowFlipper.startFlipping();
    }
}
