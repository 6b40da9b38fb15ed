package com.tortevo.wallpaper.core;

import com.tortevo.wallpaper.model.Asset;
import com.tortevo.wallpaper.model.Catalog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * State shared by the screens, tasks and services while the app runs.
 */
public class AppState {

    public enum IMPORT_STATUS { NONE, ONBOARDING, DAILY, PURCHASE }

    public static IMPORT_STATUS importStatus = IMPORT_STATUS.NONE;

    /**
     * Non-null while today's free photo waits; BaseActivity.postBadge shows the store badge from
     * it.
     */
    public static Asset dailyAsset = null;

    public static Catalog currentCatalog = null;

    /**
     * Photos waiting in the chooser.
     */
    public static List<Asset> pendingAssets = new ArrayList<Asset>();

    /**
     * Kept photos waiting to be saved by WallpaperDownloadService.
     */
    public static List<Asset> downloadAssets = new ArrayList<Asset>();

    public static List<Catalog> usedCatalogs = new ArrayList<Catalog>();

    /**
     * Library position shared by the grid, the detail pager and the slideshow.
     */
    public static AtomicInteger imagePosition = new AtomicInteger(0);

    /**
     * Kept apart from imagePosition, so moving the slideshow does not move the grid or the pager.
     */
    public static AtomicInteger slideshowPosition = new AtomicInteger(0);
}
