package com.tortevo.coreui;

import android.content.Context;
import android.widget.ViewFlipper;

import com.tortevo.listener.TortevoViewFlipperListener;
import com.tortevo.wallpaper.activity.CatalogStoreActivity;

public class TortevoViewFlipper extends ViewFlipper {
	
    /**
     * Tag is built from another activity's class name.
     */
    private static final String TAG = CatalogStoreActivity.class.getName();
    private TortevoViewFlipperListener mListener;

    public TortevoViewFlipper(Context context) {
        super(context);
    }
    
    /**
     * Holds one listener; a later call replaces it and null turns notification off.
     */
    public void setCustomEventListener(TortevoViewFlipperListener eventListener) {
        mListener = eventListener;
    }

	@Override
	public void showNext() {
	    // Listener runs after the flip, so the flipper already reports the new child.
	    super.showNext();
	    if (mListener != null){
	        mListener.onViewFlip(this);
	    }
	}	

}
