/*
 * Fetches assets for a catalog uuid in the background using arguments 1 and 10. On the UI thread
 * it adds one square thumbnail ImageView per asset to the grid. The thumbnail URL is the asset's
 * short URL plus the given size string. Whether or not the fetch worked, the loading text is
 * hidden and the scroll view shown afterward.
 */
package com.tortevo.wallpaper.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortevo.core.ApplicationContext;
import com.tortevo.core.ImageLoaderX;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.model.Asset;
import com.tortevo.wallpaper.model.Assets;
import com.tortevo.wallpaper.rest.AssetsHandler;

public class LoadPreviewImagesTask extends AsyncTask<String, Void, Assets> {
    private static final String TAG = LoadPreviewImagesTask.class.getName();

    private final ScrollView scrollView;
    private final GridLayout previewGridLayout;
    private final TextView loadingText;
    /**
     * Added after a slash to each asset's short URL.
     */
    private final String previewThumbnailSize;
    /**
     * Used as both width and height in pixels, so 200 gives 200x200 views.
     */
    private final int imageSize;

    public LoadPreviewImagesTask(ScrollView scrollView, GridLayout previewGridLayout, TextView loadingText, String previewThumbnailSize, int imageSize) {
        this.scrollView = scrollView;
        this.previewGridLayout = previewGridLayout;
        this.loadingText = loadingText;
        this.previewThumbnailSize = previewThumbnailSize;
        this.imageSize = imageSize;
    }

    @Override
    protected Assets doInBackground(String... params) {
        AssetsHandler assetHandler = new AssetsHandler();

        // params[0] fills the endpoint's format placeholder, so a uuid must be passed.
        String apiURL = String.format(Configuration.getAssetsEndPoint(), params[0]);
        return assetHandler.fetchAssets(apiURL, 1, 10);
    }

    @Override
    protected void onPostExecute(Assets assets) {
        super.onPostExecute(assets);

        // A null result adds no views, but the visibility swap below still runs.
        if (assets != null) {
            for (Asset asset : assets.getAssets()) {
                // Built from the application context rather than an activity.
                ImageView previewImage = new ImageView(ApplicationContext.getContext());

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);

                previewImage.setLayoutParams(layoutParams);

                ImageLoaderX.getInstance().loadImageView(previewImage, asset.getShort_url() + "/" + previewThumbnailSize, 0);
                // Views are added in the order the assets arrive.
                previewGridLayout.addView(previewImage);
            }
        }

        // Runs after all thumbnails are added, so the grid is never shown half built.
        loadingText.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }
}
