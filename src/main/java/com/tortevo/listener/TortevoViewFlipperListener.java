package com.tortevo.listener;

import android.widget.ViewFlipper;

/**
 * Callback for TortevoViewFlipper, fired only from showNext, not other navigation.
 */
public interface TortevoViewFlipperListener {

    /**
     * Called when ViewFlipper's view position flipped. 
     */
    void onViewFlip(ViewFlipper flipper);
}
