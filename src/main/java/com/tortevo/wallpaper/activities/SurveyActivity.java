/*
 * Opens a full-screen web view on the photo server's survey page for the account name passed in
 * the kAccountName extra, and closes the screen when the close button is tapped.
 */
package com.tortevo.wallpaper.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.core.Settings;

/**
 * Shows the photo server's survey page for the account picked in the library.
 */
public class SurveyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_survey);

        String accountName = getIntent().getStringExtra("kAccountName");
        WebView webView = (WebView) findViewById(R.id.webView1);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Settings.getBaseServerUrl() + String.format(Configuration.SURVEY_PATH, Uri.encode(accountName)));

        findViewById(R.id.surveyCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
