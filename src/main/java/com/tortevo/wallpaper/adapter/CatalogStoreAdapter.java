/*
 * Fills a store list with one row per catalog group, each showing that group's first catalog: a
 * cover image, its title, and a price, "FREE" or coming-soon marker picked from the catalog
 * status. Tapping the price label stores the row's catalog in AppState.currentCatalog, then loads
 * the daily photo (uuid "0000"), starts PurchasedPhotoLoadTask directly when Configuration.DEBUG
 * is set, or launches the IabHelper purchase flow. mPurchaseFinishedListener later loads the
 * photos of AppState.currentCatalog when the purchase succeeds with a verified payload or the item
 * is already owned, so that shared field must still hold the tapped catalog when the billing
 * result arrives. Tapping the cover logs a preview and, for the daily photo catalog, loads it too.
 */
package com.tortevo.wallpaper.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevo.core.ApplicationContext;
import com.tortevo.core.ImageLoaderX;
import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.activity.CatalogStoreActivity;
import com.tortevo.wallpaper.billing.util.IabHelper;
import com.tortevo.wallpaper.billing.util.IabResult;
import com.tortevo.wallpaper.billing.util.Purchase;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.general.util.Analytics;
import com.tortevo.wallpaper.general.util.BillingUtility;
import com.tortevo.wallpaper.general.util.ImageUtility;
import com.tortevo.wallpaper.general.util.NotificationUtility;
import com.tortevo.wallpaper.model.Catalog;
import com.tortevo.wallpaper.model.CatalogGroup;
import com.tortevo.wallpaper.model.CatalogGroups;
import com.tortevo.wallpaper.task.CoverPhotoLoadTask;
import com.tortevo.wallpaper.task.DailyPhotoSchedulerTask;
import com.tortevo.wallpaper.task.PurchasedPhotoLoadTask;

import java.util.List;

/*
 * Adapter showing the first catalog of each catalog group.
 * User can
 * 1. See the catalog cover photo.
 * 2. Purchase catalog
 * 3. Preview/load the daily photo catalog
 * 
 */
public class CatalogStoreAdapter extends BaseAdapter {

    private static final String TAG = CatalogStoreAdapter.class.getName();

    /**
     * Used to build the already-owned dialog and passed to DailyPhotoSchedulerTask.
     */
    private Context context;
    /**
     * The activity the purchase flow is launched from; the billing result is delivered to it under
     * RC_REQUEST.
     */
    private CatalogStoreActivity catalogStoreActivity;
    
    private final CatalogGroups catalogGroups;
    private final LayoutInflater inflater;
    /**
     * Fixed cover size in pixels, applied to each new row's image and passed to
     * ImageUtility.bestMatch to choose the image size in the URL.
     */
    private final int cellWidth;
    private final int cellHeight;
    
    /**
     * Lets the activity pick the purchase result out from its other activity results.
     */
    static final int RC_REQUEST = 10000; // purchase flow request code

    private final IabHelper mHelper;
    
    public CatalogStoreAdapter(Context context, CatalogStoreActivity catalogStoreActivity, 
            CatalogGroups catalogGroups, final IabHelper mHelper, final int cellWidth, final int cellHeight) {
        this.context = context;
        this.catalogStoreActivity = catalogStoreActivity;
        this.inflater = LayoutInflater.from(context);
        
        this.catalogGroups = catalogGroups;
        this.mHelper = mHelper;
        
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    @Override
    public int getCount() {
        // One row per group, including groups with no catalogs.
        return this.catalogGroups.getCatalog_groups().size();
    }

    @Override
    public Object getItem(int position) {
        List<CatalogGroup> catalogGroupList = this.catalogGroups.getCatalog_groups();
        // Returns the group's first catalog, or null when the position is past the end or the
        // group has no catalogs.
        if(catalogGroupList.size() > 0 && position < catalogGroupList.size()) {
            List<Catalog> catalogList = catalogGroupList.get(position).getCatalogs();
            if(catalogList.size() > 0) {
                return catalogList.get(0);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Always 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView catalogImageView;
        TextView catalogTitle;
        ImageView comingSoon;
        TextView catalogPrice;

        if (convertView == null) {
            // Size limits and scale type are set only on new views; recycled rows already carry
            // them.
            convertView = inflater.inflate(R.layout.catalog_store_row_view, null);
            catalogImageView = (ImageView) convertView.findViewById(R.id.catalogImageView);
            catalogImageView.setMinimumWidth(cellWidth);
            catalogImageView.setMinimumHeight(cellHeight);
            catalogImageView.setMaxWidth(cellWidth);
            catalogImageView.setMaxHeight(cellHeight);
            catalogImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            catalogTitle = (TextView) convertView.findViewById(R.id.catalogTitle);
            comingSoon = (ImageView) convertView.findViewById(R.id.comingSoon);
            catalogPrice = (TextView) convertView.findViewById(R.id.catalogPrice);

        } else {
            catalogImageView = (ImageView) convertView.findViewById(R.id.catalogImageView);
            //Reset to remove old image
            catalogImageView.setImageBitmap(null);
            catalogTitle = (TextView) convertView.findViewById(R.id.catalogTitle);
            comingSoon = (ImageView) convertView.findViewById(R.id.comingSoon);
            catalogPrice = (TextView) convertView.findViewById(R.id.catalogPrice);
        }
        
        Catalog rowCatalog = (Catalog) getItem(position);
        // Without a first asset the cover is fetched by CoverPhotoLoadTask; otherwise the URL is
        // the asset's short URL plus "/" and the size chosen by bestMatch.
        if(rowCatalog.getFirstAsset() == null) {
            CoverPhotoLoadTask coverPhotoLoadTask = new CoverPhotoLoadTask(catalogImageView, cellWidth, cellHeight);
            coverPhotoLoadTask.execute(rowCatalog);
        } else {
            String assetUrl = rowCatalog.getFirstAsset().getShort_url() + "/" + ImageUtility.bestMatch(cellWidth, cellHeight);
            ImageLoaderX.getInstance().loadImageView(catalogImageView, assetUrl, 0);
        }
        
        catalogTitle.setText(rowCatalog.getTitle());
        
        //Setup tag for catalog price button
        catalogPrice.setTag(position);
        if (rowCatalog.getStatus().equals(Catalog.FREE)) {
            comingSoon.setVisibility(View.GONE);
            catalogPrice.setVisibility(View.VISIBLE);
            catalogPrice.setText("FREE");
        } 
        else if (rowCatalog.getStatus().equals(Catalog.PAID)) {
            comingSoon.setVisibility(View.GONE);
            catalogPrice.setVisibility(View.VISIBLE);
            catalogPrice.setText(R.string.catalog_price);
        } 
        else if (rowCatalog.getStatus().equals(Catalog.PENDING)) {
            // A pending catalog whose Android id is "TBD" shows only the coming-soon image; any
            // other pending catalog shows the price like a paid one.
            if(rowCatalog.getAndroid_id().equals("TBD")) {
                comingSoon.setVisibility(View.VISIBLE);
                catalogPrice.setVisibility(View.GONE);
            }else{
                comingSoon.setVisibility(View.GONE);
                catalogPrice.setVisibility(View.VISIBLE);
                catalogPrice.setText(R.string.catalog_price);
            }
        }else{
            Log.i(TAG,"You shouldn't be here!!!!");
        }

        // Listeners are set again on every bind so a recycled row acts for the catalog it now
        // shows.
        purchaseCatalogClick(catalogPrice);
        previewCatalogClick(parent, catalogImageView, rowCatalog.getUuid(), rowCatalog.getTitle());
        
        return convertView;
    }
    
    /**
     * When user click Buy button
     * 1. If purchasing daily photo silently load daily photo
     * 2. If Debug flag enable skip Google Play call
     * 3. else call Google iab for purchase item
     */
    private void purchaseCatalogClick(TextView view) {

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Integer position = (Integer)v.getTag();
                AppState.currentCatalog = (Catalog) getItem(position);
                // The daily photo catalog is loaded directly and never goes through billing.
                if(AppState.currentCatalog.getUuid().equals("0000")) {
                    loadDailyPhoto();

                }else{
                    // With DEBUG set the photos load without any Google Play call.
                    if(Configuration.DEBUG) {
                        callPurchasedPhotoLoadTask();
                    }else{
                        // An empty developer payload is sent with the purchase request.
                        String payload = "";
                        
                        //Start purchase procedure
                        mHelper.launchPurchaseFlow(catalogStoreActivity, AppState.currentCatalog.getAndroid_id(), 
                                RC_REQUEST, mPurchaseFinishedListener, payload);  
                    }
                }
            } 
        };

        view.setOnClickListener(clickListener);        
    }
    
    /**
     * Runs when the purchase flow reports back; it relies on AppState.currentCatalog, not on the
     * purchase, to know which catalog to load.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) 
                return;

            // A failed result goes to the switch below; a successful one loads photos only when
            // BillingUtility.verifyDeveloperPayload accepts the purchase, otherwise nothing
            // happens.
            if(result.isFailure()) {

                // Only code 7 is handled; any other failure ends with no message and nothing
                // loaded.
                switch (result.getResponse()) {

                case 7: // item already owned

                    // The dialog is shown and the photos are then loaded just as after a fresh
                    // purchase.
                    AlertDialog.Builder bld = new AlertDialog.Builder(context);
                    bld.setMessage("No charge, already purchased.");
                    bld.setNeutralButton("OK", null);
                    bld.create().show();

                    //Load the photos of the purchased catalog
                    callPurchasedPhotoLoadTask();
                    break;


                default:
                    break;
                }

            }else if (BillingUtility.verifyDeveloperPayload(purchase)) {

                //Load the photos of the purchased catalog
                callPurchasedPhotoLoadTask();
                Log.d(TAG, "Purchase successful.");
            } 
        }
    };

    private void callPurchasedPhotoLoadTask() {
        // Uses whatever AppState.currentCatalog holds when this runs, which is the catalog last
        // tapped in purchaseCatalogClick.
        PurchasedPhotoLoadTask purchasedPhotoLoadTask = new PurchasedPhotoLoadTask();
        purchasedPhotoLoadTask.execute(AppState.currentCatalog);
    }
    
    /**
     * When preview photo, 
     * 1. Log the preview to analytics
     * 2. Tag "0000" means user selected daily photo, load the daily photo
     */
    private void previewCatalogClick(ViewGroup parent, ImageView catalogImageView, final String catalogUUID, final String catalogName) {
        
        // The uuid and title are captured per bind, so the listener reports the row's current
        // catalog.
        View.OnClickListener previewCatalogClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.previewPack(catalogName);
                Analytics.flush();
                // Only the daily photo catalog does anything beyond analytics on a cover tap.
                if(catalogUUID.equals("0000")) {
                    loadDailyPhoto();
                    Toast.makeText(ApplicationContext.getContext(), "Loading daily photo...", Toast.LENGTH_LONG).show();
                                  
                }
            } 
        };

        catalogImageView.setOnClickListener(previewCatalogClickListener);
    }
    
    private void loadDailyPhoto() {
        // Cancels the current notification before the scheduler task is started.
        NotificationUtility.cancel();
        DailyPhotoSchedulerTask dailyPhotoSchedulerTask = new DailyPhotoSchedulerTask(this.context, true, true);
        dailyPhotoSchedulerTask.execute((Void)null);
    }
}
