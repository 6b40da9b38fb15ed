package com.tortevo.wallpaper.service;

import com.tortevo.core.ApplicationContext;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.db.TortevoLibraryDatabase;
import com.tortevo.wallpaper.model.Asset;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's photos in memory, in database order.
 */
public class FullAssetService {

    /**
     * Made when the class loads, so every caller shares one list.
     */
    private static final FullAssetService instance = new FullAssetService();

    private final List<Asset> assets = new ArrayList<Asset>();

    private FullAssetService() {
    }

    public static FullAssetService getInstance() {
        return instance;
    }

    public synchronized void clear() {
        assets.clear();
    }

    /**
     * Reloads the list from the library database.
     */
    public synchronized void synchWithLocalDatabase() {
        // Replaces the whole list, so positions held elsewhere may now point at other photos or
        // past the end.
        TortevoLibraryDatabase database = new TortevoLibraryDatabase(ApplicationContext.getContext());
        assets.clear();
        assets.addAll(database.getAllAssets());
    }

    public synchronized void addAsset(Asset asset) {
        assets.add(asset);
    }

    public synchronized int getCount() {
        return assets.size();
    }

    /**
     * Null outside the list.
     */
    public synchronized Asset getAsset(int position) {
        if (position < 0 || position >= assets.size()) {
            return null;
        }
        return assets.get(position);
    }

    /**
     * The photo's address with the size suffix, which starts with "/".
     */
    public synchronized String getUrl(int position, String suffix) {
        Asset asset = getAsset(position);
        return asset == null ? null : asset.getShort_url() + suffix;
    }

    /**
     * The photo the detail pager shows, kept in AppState.imagePosition.
     */
    public Asset getCurrentAsset() {
        return getAsset(AppState.imagePosition.get());
    }

    /**
     * A copy, so callers can walk it while others change the list.
     */
    public synchronized List<Asset> getAllAssets() {
        return new ArrayList<Asset>(assets);
    }
}
