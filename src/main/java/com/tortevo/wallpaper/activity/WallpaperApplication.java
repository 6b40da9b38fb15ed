/*
 * Sets up the application. It registers itself with ApplicationContext, which the activities use
 * for context lookups, and starts ACRA crash reporting. ACRA sends JSON reports by POST with the
 * fields listed in the annotation.
 */
package com.tortevo.wallpaper.activity;

import android.app.Application;

import com.tortevo.core.ApplicationContext;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(
        formUri = "http://crashreports.example/api/v3/clogger",
        formKey = "",
        reportType = HttpSender.Type.JSON,
        httpMethod = HttpSender.Method.POST,
        customReportContent = {
                ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.PACKAGE_NAME, ReportField.REPORT_ID, ReportField.BUILD, ReportField.CUSTOM_DATA
        }
)

public class WallpaperApplication extends Application{
    @Override
    public void onCreate() {
        super.onCreate();

        // This is set before ACRA starts, so it is available as soon as any activity runs.
        ApplicationContext.setContext(this);

        // Initialise ACRA
        ACRA.init(this);
    }
}
