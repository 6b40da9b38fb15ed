/*
 * Shows library photos one per page in a full-screen swipeable pager and wires the bottom bar and
 * the photo actions: info panel, set as wallpaper, share, delete, slideshow and return to the
 * library. The pager position is kept in AppState.imagePosition. Page swipes write it and onResume
 * reads it back, so this screen and the slideshow pick up on the same photo. The info, wallpaper,
 * share and delete actions look up FullAssetService's current asset at the moment of the tap, not
 * when the page was shown. A confirmed delete runs against the local database on a background task
 * and then opens the library.
 */
package com.tortevo.wallpaper.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevo.core.ApplicationContext;
import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.adapter.PhotoDetailAdapter;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.db.TortevoLibraryDatabase;
import com.tortevo.wallpaper.general.util.Analytics;
import com.tortevo.wallpaper.general.util.GraphicUtility;
import com.tortevo.wallpaper.general.util.ImageUtility;
import com.tortevo.wallpaper.model.Asset;
import com.tortevo.wallpaper.service.FullAssetService;
import com.tortevo.wallpaper.task.SetWallpaperTask;
import com.tortevo.wallpaper.task.StartShareTask;

public class PhotoDetailActivity extends BaseActivity {

    private static final String TAG = PhotoDetailActivity.class.getName();

    /**
     * Opened in onCreate and used by DeleteAsset off the main thread; no other member reads it.
     */
    private TortevoLibraryDatabase database;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, which is why the window setup
        // leads.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_image_detail);

        Analytics.init(this.getApplicationContext());
        Analytics.viewScreen("Detail");

        database = new TortevoLibraryDatabase(this);

        // The click and page listeners look up views by id, so they can only be attached once
        // setContentView has inflated the layout.
        libraryClick();
        slideshowButtonClick();
        storeClick();
        settingsClick();
        helpClick();

        onPageChange();
        displayInfoClick();
        setWallPaperClick();
        shareClick();
        deleteClick();

        activateLibrary();
        setupBadgeView();
    }

    private void activateLibrary() {
        ImageView libButton = (ImageView) findViewById(R.id.library_button);
        // Shows the library tab as selected, since this screen is reached from the library.
        libButton.setImageResource(R.drawable.nav_bottom_library_on);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // only show download button if the live wallpaper is off
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(ApplicationContext.getContext());
        boolean isLivewallpaperOn = sharedPref.getBoolean(SettingsActivity.PREF_KEY_LIVEWALLPAPER_ONOFF, false);
        ImageView imageView = (ImageView) findViewById(R.id.download_image);

        // The icon is toggled between VISIBLE and INVISIBLE rather than GONE, so the bottom bar
        // keeps its layout; a view already GONE is left untouched by both branches.
        if (isLivewallpaperOn) {
            if (imageView.getVisibility() == View.VISIBLE)
                imageView.setVisibility(View.INVISIBLE);
        } else {
            if (imageView.getVisibility() == View.INVISIBLE)
                imageView.setVisibility(View.VISIBLE);
        }

        ViewPager pager = (ViewPager) findViewById(R.id.detail_view_pager);
        // A fresh adapter on every resume makes the pager reflect changes made elsewhere, such as
        // a deletion or the photo SlideshowActivity stopped on, before jumping to the stored
        // position with a smooth scroll.
        PhotoDetailAdapter pagerAdapter = new PhotoDetailAdapter(this);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(AppState.imagePosition.get(), true);

        // reset badge view
        postBadge();
    }

    @Override
    public void onBackPressed() {
        // Back does not simply finish this screen; it opens LibraryActivity through the same path
        // as the library button.
        goBackToCollection();
    }

    private void displayInfoClick() {
        OnClickListener onClickLister = new OnClickListener() {
            public void onClick(View v) {
                View infoPanel = findViewById(R.id.info_panel);
                if (infoPanel.getVisibility() == View.VISIBLE)
                    infoPanel.setVisibility(View.GONE);
                else
                    infoPanel.setVisibility(View.VISIBLE);
                // The text is reloaded on every tap, whether the panel was just shown or just
                // hidden.
                loadDisplayInfo();
            }
        };
        ImageView imageView = (ImageView) findViewById(R.id.display_info);
        imageView.setOnClickListener(onClickLister);
    }

    private void setWallPaperClick() {
        OnClickListener onClickLister = new OnClickListener() {
            public void onClick(View v) {
                Asset asset = FullAssetService.getInstance().getCurrentAsset();

                if (asset != null) {
                    SetWallpaperTask setWallPaper = new SetWallpaperTask(PhotoDetailActivity.this);
                    // The URL is the asset's short URL plus a size segment that
                    // ImageUtility.bestMatch picks for the screen's pixel width and height, the
                    // same form SlideshowActivity uses for its images. A tap with no current asset
                    // does nothing.
                    String imageString = asset.getShort_url()
                            + "/"
                            + ImageUtility.bestMatch(GraphicUtility.getDeviceScreenWidthInPixel(),
                                    GraphicUtility.getDeviceScreenHeightInPixel());
                    setWallPaper.execute(imageString);
                }
            }
        };
        ImageView imageView = (ImageView) findViewById(R.id.download_image);
        imageView.setOnClickListener(onClickLister);
    }

    private void shareClick() {
        OnClickListener onClickLister = new OnClickListener() {
            public void onClick(View v) {
                Asset asset = FullAssetService.getInstance().getCurrentAsset();

                StartShareTask startShare = new StartShareTask(PhotoDetailActivity.this);
                // The asset is handed to StartShareTask without a null check, unlike the wallpaper
                // action.
                startShare.execute(asset);
            }
        };
        ImageView imageView = (ImageView) findViewById(R.id.share_info);
        imageView.setOnClickListener(onClickLister);
    }

    private void deleteClick() {

        OnClickListener onClickLister = new OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(PhotoDetailActivity.this);

                alert.setTitle("Confirm Delete");
                alert.setMessage("Delete this photo?");

                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The asset is read when Yes is pressed, not when the dialog opened, so it
                        // is whatever photo is current at confirmation.
                        Asset asset = FullAssetService.getInstance().getCurrentAsset();

                        DeleteAsset deleteAsset = new DeleteAsset();
                        deleteAsset.execute(asset);
                    }
                });

                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing
                    }
                });

                alert.show();
            }
        };
        ImageView imageView = (ImageView) findViewById(R.id.delete);
        imageView.setOnClickListener(onClickLister);
    }

    private void loadDisplayInfo() {
        Asset asset = FullAssetService.getInstance().getCurrentAsset();
        TextView title = (TextView) findViewById(R.id.title);
        // Each text view is filled only if the layout contains it.
        if (title != null) {
            title.setText(asset.getTitle());
        }
        TextView copyright = (TextView) findViewById(R.id.copyright);
        if (copyright != null) {
            copyright.setText("\u00a9 " + asset.getVendor());
        }
    }

    private void onPageChange() {
        ViewPager pager = (ViewPager) findViewById(R.id.detail_view_pager);
        pager.setOnPageChangeListener(new OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Storing the selected page here is what lets onResume, and SlideshowActivity
                // through the same AppState value, return to this photo.
                AppState.imagePosition.set(position);

                // update views
                loadDisplayInfo();
            }
        });
    }

    protected void libraryClick() {
        OnClickListener onClickLister = new OnClickListener() {
            public void onClick(View v) {
                goBackToCollection();
            }
        };
        ImageView imageView = (ImageView) findViewById(R.id.library_button);
        imageView.setOnClickListener(onClickLister);
    }

    protected void goBackToCollection() {
        Intent collectionIntent = new Intent(ApplicationContext.getContext(), LibraryActivity.class);
        // The library is opened with no transition animation.
        collectionIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(collectionIntent);
    }

    protected void slideshowButtonClick() {
        OnClickListener onClickLister = new OnClickListener() {
            public void onClick(View v) {
                // With no assets a toast is shown instead, so the slideshow is never opened with
                // an empty list.
                if(FullAssetService.getInstance().getCount() == 0) {
                    Toast.makeText(ApplicationContext.getContext(), R.string.slideshow_add_image, Toast.LENGTH_LONG).show();
                } else {
                    Intent slideShowIntent = new Intent(ApplicationContext.getContext(), SlideshowActivity.class);
                    startActivity(slideShowIntent);
                }
            }
        };
        ImageView imageView = (ImageView) findViewById(R.id.slideshow_button);
        imageView.setOnClickListener(onClickLister);
    }

    @Override
    protected void onDestroy() {
        // Pending analytics are flushed before the activity is torn down.
        Analytics.flush();

        super.onDestroy();
    }

    /**
     * An inner class so the background step can reach the activity's database and its return to
     * the library.
     */
    class DeleteAsset extends AsyncTask<Asset, Void, Void> {

        @Override
        protected Void doInBackground(Asset... params) {
            // Only the first asset passed to execute is deleted.
            Asset asset = params[0];
            database.deleteAsset(asset);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the main thread after the delete finishes, so the library is opened only
            // once the row is gone.
            goBackToCollection();
        }

    }
}
