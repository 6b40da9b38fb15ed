package com.tortevo.wallpaper.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tortevo.core.ImageLoaderX;
import com.tortevo.coreui.BaseViewPager;
import com.tortevo.wallpaper.general.util.GraphicUtility;
import com.tortevo.wallpaper.general.util.ImageUtility;
import com.tortevo.wallpaper.service.FullAssetService;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * One zoomable page per library photo, loaded at the size that best matches the screen.
 */
public class PhotoDetailAdapter extends PagerAdapter {

    private final Activity activity;
    private final String suffix;

    public PhotoDetailAdapter(Activity activity) {
        this.activity = activity;
        // Worked out once here, so a later rotation keeps the size picked when the adapter was
        // made.
        this.suffix = "/" + ImageUtility.bestMatch(GraphicUtility.getDeviceScreenWidthInPixel(),
                GraphicUtility.getDeviceScreenHeightInPixel());
    }

    @Override
    public int getCount() {
        // Read from the live list on every call, so the page count follows the library as it
        // changes.
        return FullAssetService.getInstance().getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageViewTouch imageView = new ImageViewTouch(activity, null);
        ImageLoaderX.getInstance().loadImageView(imageView, FullAssetService.getInstance().getUrl(position, suffix), 0);
        // imagezoom places the photo by the view's left in its parent, so each page gets its own frame.
        FrameLayout page = new FrameLayout(activity);
        page.addView(imageView);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the frame made in instantiateItem, so removing it drops the image view as
        // well.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The frame returned by instantiateItem is both the key and the page view.
        return view == object;
    }

    /**
     * The page now showing becomes the pager's current view, whose zoom stops paging.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Child 0 is the ImageViewTouch added in instantiateItem, not the frame.
        BaseViewPager.currentView = ((ViewGroup) object).getChildAt(0);
    }
}
