/*
 * Builds the store screen. On create it starts the billing helper, and once setup finishes,
 * whether it succeeded or not, a background task fetches the catalog groups. The task strips the
 * packs already in the local library or owned through billing, then fills the list or shows the
 * empty message. The same helper is handed to the list adapter so rows can start purchases, and
 * purchase results come back through onActivityResult to that helper until onDestroy disposes it.
 */
package com.tortevo.wallpaper.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.adapter.CatalogStoreAdapter;
import com.tortevo.wallpaper.billing.util.IabHelper;
import com.tortevo.wallpaper.billing.util.IabResult;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.db.TortevoLibraryDatabase;
import com.tortevo.wallpaper.general.util.Analytics;
import com.tortevo.wallpaper.general.util.GraphicUtility;
import com.tortevo.wallpaper.model.CatalogGroups;
import com.tortevo.wallpaper.rest.CatalogsHandler;

import java.util.List;

/**
 * The store: one row per catalog group, without the packs already in the library or owned.
 */
public class CatalogStoreActivity extends BaseActivity {
    private static final String TAG = CatalogStoreActivity.class.getName();

    private TortevoLibraryDatabase database;
    private IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature is requested before setContentView, which the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_catalog_store);

        Analytics.init(getApplicationContext());
        Analytics.viewScreen("Store");

        database = new TortevoLibraryDatabase(this);

        mHelper = new IabHelper(this, Configuration.BILLING_KEY);
        // Catalogs are loaded only from this callback, so the task never asks for owned SKUs
        // before setup has finished.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    Log.e(TAG, "Billing setup failed: " + result);
                }
                // A failed setup is only logged; the store still loads, and ownership filtering
                // then works with whatever the helper reports.
                new LoadCatalogsTask(mHelper).execute((Void) null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper takes the results of the purchase flows it started; anything else, or any
        // result after the helper is gone, goes to the default handling.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        Analytics.flush();
        if (mHelper != null) {
            mHelper.dispose();
            // Nulling the field makes onActivityResult stop routing to a disposed helper.
            mHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Fetches the groups and drops the packs the library or billing already has.
     */
    class LoadCatalogsTask extends AsyncTask<Void, Void, CatalogGroups> {
        private final IabHelper helper;

        LoadCatalogsTask(IabHelper helper) {
            this.helper = helper;
        }

        @Override
        protected CatalogGroups doInBackground(Void... params) {
            // fetchCatalogs can return null, in which case the filtering is skipped and
            // onPostExecute shows the empty message.
            CatalogGroups catalogGroups = new CatalogsHandler().fetchCatalogs(Configuration.getCatalogsEndPoint());
            if (catalogGroups != null) {
                catalogGroups.synchronizeCatalogGroupWithLocalDB(database.getAllCatalogs());
                List<String> ownedSkus = helper.getOwnedSkus();
                catalogGroups.removePurchasedCatalogs(ownedSkus.toArray(new String[ownedSkus.size()]));
                // This runs after both filters, so a group emptied by them is dropped and never
                // shows as a blank row.
                catalogGroups.removeEmptyCatalogGroup();
            }
            return catalogGroups;
        }

        @Override
        protected void onPostExecute(CatalogGroups catalogGroups) {
            if (catalogGroups == null || catalogGroups.getCatalog_groups().isEmpty()) {
                findViewById(R.id.emptyStoreMessage).setVisibility(View.VISIBLE);
            } else {
                int cellWidth = GraphicUtility.getDeviceScreenWidthInPixel();
                // Each row spans the screen width and a third of its height, so three rows fill a
                // screen; on a 1080x1920 screen a cell is 1080x640.
                int cellHeight = GraphicUtility.getDeviceScreenHeightInPixel() / 3;
                CatalogStoreAdapter adapter = new CatalogStoreAdapter(CatalogStoreActivity.this, CatalogStoreActivity.this,
                        catalogGroups, helper, cellWidth, cellHeight);
                ((ListView) findViewById(R.id.listOfCatalogs)).setAdapter(adapter);
            }
        }
    }
}
