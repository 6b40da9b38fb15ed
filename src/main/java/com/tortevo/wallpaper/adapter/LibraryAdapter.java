/*
 * Backs the library grid with the asset list held by the FullAssetService singleton: count, items
 * and image URLs are read from it on each call, so the grid shows whatever the service holds when
 * it redraws. Cell size is fixed at construction from the screen orientation and the
 * has_two_columns resource, then turned into a URL suffix by ImageUtility.bestMatch. A tapped
 * image stores its position in AppState.imagePosition and opens PhotoDetailActivity.
 */
package com.tortevo.wallpaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tortevo.core.ApplicationContext;
import com.tortevo.core.ImageLoaderX;
import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.activity.PhotoDetailActivity;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.general.util.GraphicUtility;
import com.tortevo.wallpaper.general.util.ImageUtility;
import com.tortevo.wallpaper.service.FullAssetService;

public class LibraryAdapter extends BaseAdapter {

    private static final String TAG = LibraryAdapter.class.getName();
    
    private final int cellWidth;
    private final int cellHeight;
    
    /**
     * Appended to each asset URL; set by setDefaultSize and always starting with "/".
     */
    private String suffix;
    
    public LibraryAdapter(Context context) {
        boolean hasTwoColumns = context.getResources().getBoolean(R.bool.has_two_columns);
        // With a reported 1080×1920 portrait screen the cell is 1080×640; in landscape at
        // 1920×1080 it is 960×540 with two columns, and with one column it fills the screen.
        if(GraphicUtility.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            this.cellWidth = GraphicUtility.getDeviceScreenWidthInPixel();
            this.cellHeight = GraphicUtility.getDeviceScreenHeightInPixel()/3;
        }else{
            if(hasTwoColumns) {
                this.cellWidth = GraphicUtility.getDeviceScreenWidthInPixel()/2;
                this.cellHeight = GraphicUtility.getDeviceScreenHeightInPixel()/2;
            } else {
                this.cellWidth = GraphicUtility.getDeviceScreenWidthInPixel();
                this.cellHeight = GraphicUtility.getDeviceScreenHeightInPixel();
            }
        }
        this.setDefaultSize(this.cellWidth, this.cellHeight);
    }
    
    /**
     * Only the URL suffix changes; cellWidth and cellHeight keep their constructor values.
     */
    public void setDefaultSize(final int width, final int height) {
        this.suffix = "/" + ImageUtility.bestMatch(width, height);        
    }
    
    @Override
    public int getCount() {
        return FullAssetService.getInstance().getCount();
    }

    @Override
    public Object getItem(int position) {
        return FullAssetService.getInstance().getAsset(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i("getView()","position:" + position);
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(ApplicationContext.getContext(), null);
            imageView.setMinimumWidth(this.cellWidth);
            imageView.setMaxWidth(this.cellWidth);
            imageView.setMinimumHeight(this.cellHeight);
            imageView.setMaxHeight(this.cellHeight);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The click listener is attached only to new views; recycled ones keep it and read the
            // current position from their tag.
            imageClick(imageView);
        } else {
            imageView = (ImageView) convertView;
        }

        String url = FullAssetService.getInstance().getUrl(position, this.suffix);
        // The loading drawable is shown until the image arrives.
        ImageLoaderX.getInstance().loadImageView(imageView, url, R.drawable.loading_1080x640);

        //Setup tag for position of asset
        imageView.setTag(R.id.kPositionTag, position);
        
        return imageView;
    }
    
    private void imageClick(ImageView imageView) {

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tag is set on every bind, so a recycled view reports the position it now
                // shows.
                int position = (Integer) v.getTag(R.id.kPositionTag);
                
                //Pass selected position to next activity using shared state
                AppState.imagePosition.set(position);
            
                Intent i = new Intent(ApplicationContext.getContext(), PhotoDetailActivity.class);
                // Starting an activity from the application context rather than an Activity
                // requires FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                ApplicationContext.getContext().startActivity(i);

            } // end of onClick


        };// end of View.OnClickListener

        imageView.setOnClickListener(clickListener);
    }// end of imageClick
}
