package com.tortevo.wallpaper.task;

import android.content.Intent;
import android.os.AsyncTask;

import com.tortevo.core.ApplicationContext;
import com.tortevo.wallpaper.activity.PhotoChooserActivity;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.model.Assets;
import com.tortevo.wallpaper.model.Catalog;
import com.tortevo.wallpaper.rest.AssetsHandler;

/**
 * Loads up to 10 assets of a purchased catalog into AppState.pendingAssets and then opens the
 * photo chooser; when the fetch fails nothing is opened.
 */
public class PurchasedPhotoLoadTask extends AsyncTask<Catalog, Void, Void> {
    @Override
    protected Void doInBackground(Catalog... params) {
        Catalog catalog = params[0];

        loadAssets(catalog);

        return null;
    }

    private void loadAssets(Catalog catalog) {
        AssetsHandler assetHandler = new AssetsHandler();

        String apiURL = String.format(Configuration.getAssetsEndPoint(), catalog.getUuid());
        Assets assets = assetHandler.fetchAssets(apiURL, 1, 10);

        // With no answer the task is cancelled, so the chooser is not opened.
        if (assets == null) {
            cancel(false);
            return;
        }
        AppState.pendingAssets = assets.getAssets();
    }

    @Override
    protected void onPostExecute(Void results) {
        super.onPostExecute(results);

        // The import status is set before launching, so the chooser opens in purchase mode.
        AppState.importStatus = AppState.IMPORT_STATUS.PURCHASE;

        Intent intent = new Intent(ApplicationContext.getContext(), PhotoChooserActivity.class);
        // NEW_TASK is required because the activity is started from the application context, not
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationContext.getContext().startActivity(intent);
    }
}
