/*
 * Finds the first asset of one catalog in the background, stores it on that catalog, and then
 * loads its image into the given ImageView. The uuid "0000" is looked up at the daily photos
 * endpoint; any other uuid is formatted into the assets endpoint and fetched with arguments 1 and
 * 1. The image URL is the asset's short URL plus a size that ImageUtility.bestMatch picks from the
 * width and height given to the constructor. A null or empty uuid, a null answer or an empty list
 * leave the URL null, and onPostExecute still hands it to the loader.
 */
package com.tortevo.wallpaper.task;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.tortevo.core.ImageLoaderX;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.general.util.ImageUtility;
import com.tortevo.wallpaper.general.util.StringUtility;
import com.tortevo.wallpaper.model.Asset;
import com.tortevo.wallpaper.model.Assets;
import com.tortevo.wallpaper.model.Catalog;
import com.tortevo.wallpaper.rest.AssetsHandler;

public class CoverPhotoLoadTask extends AsyncTask<Catalog, Void, String> {
    private static final String TAG = CoverPhotoLoadTask.class.getName();

    /**
     * Filled only in onPostExecute, which runs on the UI thread.
     */
    private final ImageView coverPhotoImageView;

    /**
     * Width and height are used only to choose the size segment of the image URL.
     */
    private final int imageWidth;
    private final int imageHeight;

    public CoverPhotoLoadTask(ImageView coverPhotoImageView, int imageWidth, int imageHeight) {
        this.coverPhotoImageView = coverPhotoImageView;

        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    protected String doInBackground(Catalog... params) {
        // Only the first catalog is used, and it is changed in place by setFirstAsset when an
        // asset is found.
        Catalog catalog = params[0];
        String catalogUuid = catalog.getUuid();

        AssetsHandler assetHandler = new AssetsHandler();

        Assets assets;
        String assetUrl = null;
        if (StringUtility.isNotNullAndNotEmpty(catalogUuid)) {
            if (catalogUuid.equals("0000")) {
                String apiURL = Configuration.getDailyPhotosEndPointAsAssets();
                assets = assetHandler.fetchAssets(apiURL);
            } else {
                String apiURL = String.format(Configuration.getAssetsEndPoint(), catalogUuid);
                assets = assetHandler.fetchAssets(apiURL, 1, 1);
            }

            // Checks for both a null answer and an empty list before taking element 0.
            if (assets != null && assets.getAssets().size() > 0) {
                catalog.setFirstAsset(assets.getAssets().get(0));
                // A short URL "s" and a best-match size "m" give "s/m".
                assetUrl = assets.getAssets().get(0).getShort_url() + "/" + ImageUtility.bestMatch(imageWidth, imageHeight);
            }
        }

        return assetUrl;
    }

    @Override
    protected void onPostExecute(String url) {
        super.onPostExecute(url);

        Log.i(TAG, "Loading " + url);

        // The third argument is 0 and the URL can be null when no asset was found.
        ImageLoaderX.getInstance().loadImageView(coverPhotoImageView, url, 0);
    }
}
