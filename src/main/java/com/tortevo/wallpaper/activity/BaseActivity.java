package com.tortevo.wallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tortevo.core.ApplicationContext;
import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.core.AppState;

/**
 * The nav bar's store, settings and help buttons and the today's-photo badge on the store button.
 * Subclasses request their window features and set their content first.
 */
public class BaseActivity extends Activity {

    /**
     * Stays null on screens without a store button, which postBadge relies on.
     */
    private ImageView badgeView;

    protected void storeClick() {
        bindClick(R.id.store_button, new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ApplicationContext.getContext(), CatalogStoreActivity.class));
            }
        });
    }

    protected void settingsClick() {
        bindClick(R.id.setting_button, new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ApplicationContext.getContext(), SettingsActivity.class));
            }
        });
    }

    protected void helpClick() {
        bindClick(R.id.help_button, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI offers only email apps, addressed to the
                // feedback address.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.feedback_email), null));
                startActivity(mail);
            }
        });
    }

    /**
     * Skips ids missing from the current layout, so a subclass can bind all three buttons whether
     * or not its screen has them.
     */
    private void bindClick(int id, OnClickListener listener) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Puts the badge over the store button; screens without the nav bar get none.
     */
    protected void setupBadgeView() {
        // Call once per layout: each call adds another badge view beside the store button.
        View storeButton = findViewById(R.id.store_button);
        if (storeButton == null) {
            return;
        }
        badgeView = new ImageView(this);
        badgeView.setImageResource(R.drawable.badge_todays_photo);
        // The gravity puts the badge in the top end corner only when the store button's parent is
        // a FrameLayout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        ((ViewGroup) storeButton.getParent()).addView(badgeView, layoutParams);
        // Sets the first visibility straight away, so the badge never shows while no daily photo
        // is waiting.
        postBadge();
    }

    /**
     * Shows the badge while today's free photo waits, hides it otherwise.
     */
    public void postBadge() {
        if (badgeView != null) {
            badgeView.setVisibility(AppState.dailyAsset != null ? View.VISIBLE : View.GONE);
        }
    }
}
