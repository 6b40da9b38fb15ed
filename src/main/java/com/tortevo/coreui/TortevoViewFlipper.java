/*
 * ViewFlipper that notifies its one registered listener after each showNext, once the flip is
 * done, so the listener sees the new displayed child.
 */
package com.tortevo.coreui;

import android.content.Context;
import android.widget.ViewFlipper;

import com.tortevo.listener.TortevoViewFlipperListener;

public class TortevoViewFlipper extends ViewFlipper {
	
    private static final String TAG = TortevoViewFlipper.class.getName();
    private TortevoViewFlipperListener mListener;

    public TortevoViewFlipper(Context context) {
        super(context);
    }
    
    public void setCustomEventListener(TortevoViewFlipperListener eventListener) {
        mListener = eventListener;
    }

	@Override
	public void showNext() {
	    super.showNext();
	    // With no listener set, the flip still happens.
	    if (mListener != null){
	        mListener.onViewFlip(this);
	    }
	}	

}
