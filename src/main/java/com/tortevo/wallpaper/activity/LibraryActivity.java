/*
 * Shows the user's saved wallpaper images in a grid, with a bottom navigation bar, an optional
 * free daily image, and at most one rate-app or survey prompt at startup. onCreate sizes the cells
 * for the current orientation, wires the navigation buttons and may show a prompt. onResume then
 * syncs FullAssetService with the local database, rebuilds the grid, and restores the scroll
 * position from AppState.imagePosition. That position is shared state: the grid's scroll listener
 * writes it, and the slideshow button resets it. Backing out takes two presses and then a
 * confirmation dialog.
 */
package com.tortevo.wallpaper.activity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.tortevo.core.ApplicationContext;
import com.tortevo.core.ImageLoaderX;
import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.activities.SurveyActivity;
import com.tortevo.wallpaper.adapter.LibraryAdapter;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.core.AppState.IMPORT_STATUS;
import com.tortevo.wallpaper.core.Settings;
import com.tortevo.wallpaper.db.TortevoLibraryDatabase;
import com.tortevo.wallpaper.general.util.Analytics;
import com.tortevo.wallpaper.general.util.GraphicUtility;
import com.tortevo.wallpaper.general.util.ImageUtility;
import com.tortevo.wallpaper.service.FullAssetService;
import com.tortevo.wallpaper.task.DailyPhotoSchedulerTask;

/**
 * Holds a database handle, the cell size for the current orientation, and the URL suffix derived
 * from that size.
 */
public class LibraryActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private static final String TAG = LibraryActivity.class.getName();

	/**
	 * Opened in onCreate; the only use here is dumping its tables in debug builds.
	 */
	private TortevoLibraryDatabase database;

	/**
	 * Cell size in pixels, set by setupDimision.
	 */
	private int cellWidth;
	private int cellHeight;
	/**
	 * Starts with "/" and is appended to the daily asset's short URL; set before the first
	 * onResume.
	 */
	private String suffix;

	/**
	 * Portrait gives a full-width cell one third of the screen high, e.g. a 1080 by 1920 screen
	 * gives 1080 by 640. Landscape halves both sides when the has_two_columns resource is true,
	 * otherwise the cell takes the whole screen. The result feeds setDefaultSize.
	 */
	public void setupDimision(){
		int screenOrientation = GraphicUtility.getScreenOrientation();
		Resources resources = ApplicationContext.getContext().getResources();
		boolean hasTwoColumnsValue = resources.getBoolean(R.bool.has_two_columns);
		if (screenOrientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
			cellWidth = GraphicUtility.getDeviceScreenWidthInPixel();
			cellHeight = GraphicUtility.getDeviceScreenHeightInPixel() / 3;
		} else {
			if (hasTwoColumnsValue) {
				cellWidth = GraphicUtility.getDeviceScreenWidthInPixel() / 2;
				cellHeight = GraphicUtility.getDeviceScreenHeightInPixel() / 2;
			} else {
				cellWidth = GraphicUtility.getDeviceScreenWidthInPixel();
				cellHeight = GraphicUtility.getDeviceScreenHeightInPixel();
			}
		}
		setDefaultSize(cellWidth, cellHeight);
	}
	
	/**
	 * Asks ImageUtility for the size label that best matches x by y and stores it with a leading
	 * slash.
	 */
	public void setDefaultSize(int x, int y) {
		String defaultSuffix = ImageUtility.bestMatch(x, y);
		suffix = "/" + defaultSuffix;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		// Analytics is initialised before the screen view is reported.
		Analytics.init(getApplicationContext());
		Analytics.viewScreen("Library");
		
	    database = new TortevoLibraryDatabase(this);
	    if(Configuration.DEBUG) {
	    	database.displayTables();
	    }
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_library);

		// setup the landscape & portrait mode
		setupDimision();

		// Listeners are attached here once, after setContentView, because each one looks up its
		// view by id.
		slideshowButtonClick();
		libraryClick();
		storeClick();
		settingsClick();
		helpClick();
		
		// Shows the library button in its highlighted state, since this screen is the library.
		activateLibrary();
		setupBadgeView();
		
		// Only one prompt appears: the rate-app prompt takes priority, and the survey is asked
		// only when it is not due.
		if(Settings.rateApp()){
			launchRateApp();
		}else if(Settings.isAskSurvey()){
			showAskSurvey();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so a daily asset that appears while the activity is paused is
		// shown on return, and one kept or gone meanwhile is hidden.
		loadDailyFreeImage();
		
		// The adapter is rebuilt before setSelection so the stored index applies to the current
		// data.
		setUpAdapter();
		GridView gridView = (GridView) findViewById(R.id.vfs_grid_view);
		// Restores the first visible index that the scroll listener saved before the pause.
		gridView.setSelection(AppState.imagePosition.get());
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fly_in_from_center);
		gridView.setAnimation(anim);
		anim.start();
		
		// A new scroll listener is set on every resume and replaces the earlier one.
		postScroll();
		postBadge();
		
		// Started on every resume.
		DailyPhotoSchedulerTask dailyPhotoSchedulerTask = new DailyPhotoSchedulerTask(this, false, false);
		dailyPhotoSchedulerTask.execute((Void)null);
	}
	
	
	private void loadDailyFreeImage() {
		if (AppState.dailyAsset != null) {
			FrameLayout layout = (FrameLayout) findViewById(R.id.free_daily_image);
			layout.setVisibility(View.VISIBLE);
			ImageView imageView = (ImageView) findViewById(R.id.free_daily_image_photo);
			// The image URL is the asset's short URL plus the size suffix, and the loading
			// drawable shows until the image arrives.
			ImageLoaderX.getInstance().loadImageView(imageView, AppState.dailyAsset.getShort_url() + suffix, R.drawable.loading_1080x640);
			// Re-attaching on every resume replaces the earlier listener on the same frame.
			dailyFreePhotoClick();
		} else {
			findViewById(R.id.free_daily_image).setVisibility(View.GONE);
		}
	}

	private void dailyFreePhotoClick() {

		OnClickListener gotoPhotoActivityOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the import as a daily one in shared state before the chooser opens.
				AppState.importStatus = IMPORT_STATUS.DAILY;
				Intent dailyIntent = new Intent(ApplicationContext.getContext(), PhotoChooserActivity.class);
				dailyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				LibraryActivity.this.startActivity(dailyIntent);
			}
		};
		FrameLayout freeDailyImageFrameLayout = (FrameLayout) findViewById(R.id.free_daily_image);
		freeDailyImageFrameLayout.setOnClickListener(gotoPhotoActivityOnClickListener);

	}
	
	private void activateLibrary(){
		ImageView libraryView = (ImageView)findViewById(R.id.library_button);
		libraryView.setImageResource(R.drawable.nav_bottom_library_on);
	}

	/**
	 * With no assets the grid loses its adapter and the empty message is shown instead; with assets
	 * a fresh adapter replaces any earlier one and the message is hidden.
	 */
	private void setUpAdapter() {
		FullAssetService fullAssetService = FullAssetService.getInstance();
		// Syncing comes first so the count below reflects the local database.
		fullAssetService.synchWithLocalDatabase();
		
		if (fullAssetService.getCount() == 0) {
			TextView emptyImageMessage = (TextView) findViewById(R.id.empty_image_message);
			if (GraphicUtility.getScreenOrientation() == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
				// In landscape, limit the message width to the screen height and centre it
				RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
						GraphicUtility.getDeviceScreenHeightInPixel(), RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
				emptyImageMessage.setLayoutParams(layoutParam);
			}
			emptyImageMessage.setVisibility(View.VISIBLE);
			((GridView) findViewById(R.id.vfs_grid_view)).setAdapter(null);
		} else {
			 findViewById(R.id.empty_image_message).setVisibility(View.GONE);
			 LibraryAdapter adapter = new LibraryAdapter(ApplicationContext.getContext());
			 GridView gridView = (GridView) findViewById(R.id.vfs_grid_view);
			 gridView.setAdapter(adapter);
		 }
		
	}
	
	private void postScroll() {
		GridView gridView = (GridView) findViewById(R.id.vfs_grid_view);
		gridView.setOnScrollListener(new OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Saves the first visible index on every scroll callback so the next onResume can
				// return to it.
				AppState.imagePosition.set(firstVisibleItem);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
		});
		
	}
	
	protected void libraryClick(){
		OnClickListener libraryClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBackToLibrary();				
			}
		};
		ImageView view = (ImageView)findViewById(R.id.library_button);
		view.setOnClickListener(libraryClick);
	}
	
	/**
	 * Starts LibraryActivity through a new intent with no transition animation.
	 */
	protected void goBackToLibrary(){
		Intent startLibraryIntent = new Intent(
				ApplicationContext.getContext(), LibraryActivity.class);
		startLibraryIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(startLibraryIntent);		
	}
	
	protected void slideshowButtonClick() {
		OnClickListener slideshowClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FullAssetService fullAssetService = FullAssetService.getInstance();
				// An empty library shows a toast asking the user to add images instead of starting
				// a slideshow.
				if (fullAssetService.getCount() == 0) {
					Toast toast = Toast.makeText(ApplicationContext.getContext(), R.string.slideshow_add_image, Toast.LENGTH_LONG);
					toast.show();
				}
				else {
					// Resetting the shared position also returns the grid to the top on the next
					// resume.
					AppState.imagePosition.set(0);
					Intent startSlideShowIntent = new Intent(ApplicationContext.getContext(),
						SlideshowActivity.class);
					startActivity(startSlideShowIntent);
				}
			}
		};
		ImageView iView = (ImageView) findViewById(R.id.slideshow_button);
		iView.setOnClickListener(slideshowClick);
	}

	@Override
	protected void onDestroy() {
		// Pending analytics are flushed before the activity is torn down.
		Analytics.flush();
		super.onDestroy();
	}
	
	
	
	/**
	 * Set by the first back press; only Cancel clears it, so after Ok a later back press goes
	 * straight to the dialog.
	 */
	private boolean wantToExit = false;
	
	
	/*
	 * Handle exiting the application.
	 */
	@Override
	public void onBackPressed() {
		// The first press only arms the flag; the dialog opens on the second.
		if (wantToExit) {		
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Close App");
			alert.setMessage("Close Tortevo?");
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Ok sends the user to the home screen instead of finishing, so this activity
					// stays in its task.
					Intent setIntent = new Intent(Intent.ACTION_MAIN);
					setIntent.addCategory(Intent.CATEGORY_HOME);
					setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(setIntent);
				}
			});
	
			// What to do when the user changed their mind.
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					wantToExit = false;
				}
			});
			alert.show();
		}
		else {
			wantToExit = true;
		}
	}
	
	/**
	 * Ask the user if they will take the survey?
	 */
	private void showAskSurvey(){
		// Yes leads to the account picker and then the survey, while No dismisses with no state
		// change, so the question can come back whenever Settings.isAskSurvey() is true.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle("Survey");
    	alert.setMessage("Would you like to help us and take our 30 second survey?");
    	alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int whichButton) {
    		requestEmail();
    	}});
    	alert.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int whichButton) {
    		//Give up
    	}
    	});
    	alert.show();
	}
	
	/**
	 * Matches the account-picker result in onActivityResult.
	 */
	private final static int PICK_ACCOUNT_REQUEST = 1;

	public void requestEmail() {
		// Limits the picker to Google accounts; the true argument makes it prompt even when only
		// one account exists.
		String[] accountTypes = new String[]{"com.google"};
		Intent intent = AccountPicker.newChooseAccountIntent(null, null,
				accountTypes, true, null, null, null, null);
		startActivityForResult(intent, PICK_ACCOUNT_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// A cancelled pick or any other request code is ignored, so the survey opens only with a
		// chosen account.
		if(requestCode == PICK_ACCOUNT_REQUEST && resultCode == Activity.RESULT_OK) {
	        String accountName = result.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
	        
	    	Intent i = new Intent(ApplicationContext.getContext(), SurveyActivity.class);
	    	// The survey receives the account name under the key "kAccountName".
	    	i.putExtra("kAccountName", accountName);
	    	startActivity(i);
	    }
	}
	
	/**
	 * Rate the app?
	 */
	private void launchRateApp(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.rate_our_app);
    	alert.setMessage(R.string.would_you_like_to_rate_our_app);
    	alert.setPositiveButton(R.string.rate_app_sure, new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int whichButton) {
    		// Both buttons store the same two settings, so accepting and declining leave the same
    		// state.
    		Settings.setRatedApp(true);
    		Settings.activateRateApp(false);
    		// Opens the store listing through a market URI built from this app's package name;
    		// without an app that handles it, startActivity throws ActivityNotFoundException and a
    		// toast is shown instead.
    		Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(ApplicationContext.getContext(), R.string.unable_to_find_market_app, Toast.LENGTH_LONG).show();
            }
    	}});
    	alert.setNegativeButton(R.string.rate_app_no_thanks, new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int whichButton) {
    		Settings.setRatedApp(true);
    		Settings.activateRateApp(false);
    	}
    	});
    	alert.show();
	}
}
