/*
 * Shows a full-screen welcome layout while an AsyncTask prepares the app, then reveals a "Get
 * started" button that leads to the next screen. onCreate sets up analytics, the local database
 * and the server URL, then starts InitializeApplicationTask. On a background thread, that task
 * makes sure an auth token exists and stores the device id. While the first-run flag is set, it
 * also fetches the catalog groups, saves the first FREE catalog locally and puts that catalog's
 * first assets into AppState.pendingAssets; it then schedules the daily photo. When the task
 * finishes, onPostExecute wires the button: a click opens the photo chooser when pendingAssets is
 * non-empty and the library otherwise, then finishes this activity. Steps pass state through the
 * static AppState fields and Settings rather than through arguments.
 */
package com.tortevo.wallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tortevo.core.ApplicationContext;
import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.core.Settings;
import com.tortevo.wallpaper.db.TortevoLibraryDatabase;
import com.tortevo.wallpaper.general.util.Analytics;
import com.tortevo.wallpaper.general.util.AndroidUtility;
import com.tortevo.wallpaper.general.util.ExternalDirectoryUtility;
import com.tortevo.wallpaper.general.util.StringUtility;
import com.tortevo.wallpaper.model.Assets;
import com.tortevo.wallpaper.model.Catalog;
import com.tortevo.wallpaper.model.CatalogGroup;
import com.tortevo.wallpaper.model.CatalogGroups;
import com.tortevo.wallpaper.model.Token;
import com.tortevo.wallpaper.rest.AssetsHandler;
import com.tortevo.wallpaper.rest.CatalogsHandler;
import com.tortevo.wallpaper.rest.TokensHandler;
import com.tortevo.wallpaper.scheduler.TortevoDailyPhotoScheduler;
import com.tortevo.wallpaper.service.FullAssetService;

import java.util.List;

public class WelcomeActivity extends Activity {

    private static final String TAG = WelcomeActivity.class.getName();
    /**
     * Created in onCreate before the task starts, because doInBackground reads and adds catalogs
     * through it on the worker thread.
     */
    private TortevoLibraryDatabase database;
    /**
     * Filled only when Configuration.testLowMemory is set; holding it in a field keeps the
     * allocation reachable for as long as the activity is.
     */
    private byte[] lowMemory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Configuration.testLowMemory) {
            // 464 × 1024 × 1024 = 486539264 bytes.
            lowMemory = new byte[486539264]; // 464MB
            lowMemory[0] = (byte) 0xEF;
        }
        // analytics
        Analytics.init(getApplicationContext()); // initialize Analytics
        Analytics.event("Start app");
        Analytics.viewScreen("Welcome");
        this.database = new TortevoLibraryDatabase(this); // initialize database
        if(Configuration.showDatabase)
            this.database.displayTables();
        // This runs before the task is started below, so whatever Settings.clear removes is
        // already gone when doInBackground reads the stored token and the first-run flag.
        if(Configuration.loadFreeLibrary) {
            // clear user settings so free library will be loaded
            AndroidUtility.printDeviceMemoryClass();
            AndroidUtility.printMaxDeviceMemory();
            Settings.clear();
            AppState.dailyAsset = null;
        }
        // Set after the optional clear, so the URL is in place however much the clear removed.
        Settings.setBaseServerUrl("http://app.photo-service.example");

        // Android requires window features to be requested before setContentView; requesting them
        // after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        setContentView(R.layout.activity_welcome);
        // Started last, once the layout is set, because onPostExecute looks up get_started_button
        // in it.
        InitializeApplicationTask task =  new InitializeApplicationTask();
        task.execute((Void)null);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    //User click "Get started", display Library
	private void getStartedClick() {
	    
		View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a first run pendingAssets holds what loadInitialAsset fetched, so a user with
                // photos waiting is sent through onboarding first.
                if(AppState.pendingAssets.size() > 0) {
                    AppState.importStatus = AppState.IMPORT_STATUS.ONBOARDING;
                    Intent intent = new Intent(ApplicationContext.getContext(), PhotoChooserActivity.class);
                    startActivity(intent);
                }else {
                    Intent libraryActivity = new Intent(ApplicationContext.getContext(), LibraryActivity.class);
                    startActivity(libraryActivity);
                }
                // Finishing removes the welcome screen from the back stack, so Back from the next
                // screen does not return here.
                finish();
            }
           
        };

        // The button is made visible only here, and this method is called only from onPostExecute,
        // so the user cannot move on before initialization has run.
        TextView view = (TextView)findViewById(R.id.get_started_button);
        view.setOnClickListener(clickListener);
        view.setVisibility(View.VISIBLE);
	}

	/**
	 * Public and taking a View, the form Android needs for a method named in a layout's onClick
	 * attribute.
	 */
	public void clearSetting(View v) {
        Settings.clear();
    }

    /**
     * Initializes the application in the background: auth token, device id,
     * first-run catalog and asset loading, and the daily photo scheduler.
     */
    public class InitializeApplicationTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
        	// Only a missing or empty stored token triggers login; a stored token is not checked
        	// here.
        	String authToken = Settings.getAuthToken();
	        if(StringUtility.isNullOrEmpty(authToken)) {
	            login();
	        }
	        
	        // Read and stored on each start, not only the first.
	        String duuid = Secure.getString(ApplicationContext.getContext().getContentResolver(), Secure.ANDROID_ID);
	        Settings.setDeviceUuid(duuid);
	        
	        if(Settings.isFirstTimeOnTortevo()) {
	            
	            Analytics.createProfile();
	            // Clears the shared asset list so the first-run library begins empty.
	            FullAssetService.getInstance().clear();
	            
	            //Loading initial 1st pack
	            AppState.currentCatalog = loadInitialFreeCatalog();
	            // Null when the fetch failed or no catalog is FREE; then no catalog is saved and
	            // pendingAssets is not touched.
	            if(AppState.currentCatalog != null) {
	                //1. Add free pack to Local DB
	                List<Catalog> catalogs = database.getAllCatalogs();
	                // Guards against a second copy when a first run is repeated; whether it
	                // matches depends on Catalog.equals.
	                if(!catalogs.contains(AppState.currentCatalog)) {
	                    database.addCatalog(AppState.currentCatalog);
	                }
	                //2. Load initial Asset
	                loadInitialAsset(AppState.currentCatalog.getUuid());
	            }
	            
	            // Stays the first start until the free pack's photos have come, so a failed fetch
	            // is tried again on the next start.
	            if(!AppState.pendingAssets.isEmpty()) {
	                // Example: if the free catalog's fetch returns no assets, the flag stays true
	                // and the whole branch, including clearing FullAssetService, runs again next
	                // start.
	                Settings.setFirstTimeOnTortevo(false);
	            }

	        }
	        // Only logged; initialization carries on either way.
	        if(!ExternalDirectoryUtility.isTortevoMediaExternalStorageAvailable()) {
	            Log.i(TAG,"YOU CAN'T SAVE IMAGE TO EXTERNAL DRIVE");
	        }
	        
	        // Called on every start, not only the first.
	        TortevoDailyPhotoScheduler.setDailyPhotoScheduler(ApplicationContext.getContext());
	        
	        return null;
        }

        /**
         * Load initial free catalog for free account
         */
        private Catalog loadInitialFreeCatalog() {
            // Walks groups and catalogs in server order and returns the first whose status equals
            // Catalog.FREE, e.g. groups [A: paid] and [B: free1, free2] give free1; null when the
            // fetch returns null, there are no groups, or nothing is free.
            CatalogsHandler catalogHandler = new CatalogsHandler();
            String apiURL = Configuration.getCatalogsEndPoint();
            CatalogGroups catalogGroups = catalogHandler.fetchCatalogs(apiURL);
            
            if(catalogGroups != null && !catalogGroups.getCatalog_groups().isEmpty()) {
                
                for(CatalogGroup catalogGroup : catalogGroups.getCatalog_groups()) {
                    if(!catalogGroup.getCatalogs().isEmpty()) {
                        for(Catalog catalog : catalogGroup.getCatalogs()) {
                            if(catalog.getStatus().equals(Catalog.FREE)) {
                                return catalog;
                            }
                        }
                    }
                }
            }
            return null;
        }
        
        /**
         * Load initial assets of selected pack into the pending assets.
         * Falls back to catalog "0001" when no uuid is given.
         * @param freeCatalogUuid
         */
        private void loadInitialAsset(String freeCatalogUuid) {
            AssetsHandler assetHandler = new AssetsHandler();
            if((freeCatalogUuid == null) || (freeCatalogUuid.isEmpty())) {
                freeCatalogUuid = "0001";
            }
            // The endpoint is a format string; the catalog uuid fills its placeholder.
            String apiURL = String.format(Configuration.getAssetsEndPoint(), freeCatalogUuid);
            Assets assets = assetHandler.fetchAssets(apiURL, 1, 10);
            //Preload next 10 photo
            if(assets != null) {
                AppState.pendingAssets = assets.getAssets();
            }
        }
        
        /**
         * Runs on the UI thread, which is why the button is wired from here and not from
         * doInBackground.
         */
        @Override
        protected void onPostExecute(final Void success) {
            getStartedClick();
        }

    }

    /**
     * Make login call if current cached auth token is not valid or not existed
     */
    private void login() {
        // Any exception, including one from a null token, is logged and leaves the stored token
        // unset, so the empty check in doInBackground calls login again on the next start.
        try {
            
            Token token = TokensHandler.createToken("service-account@mail.example", "YOUR_PASSWORD", null);
            Log.i("UserLoginTask","token received");
            
            Settings.setAuthToken(token.getToken());
            
        } catch (Exception e) {
            Log.i(TAG, "Error: " + e.toString());
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Flushes queued analytics before the activity is torn down.
        Analytics.flush();
        super.onDestroy();
    }
}
