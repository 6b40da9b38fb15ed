package com.tortevo.wallpaper.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.tortevo.wallpaper.TestSupport;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.general.util.ExternalDirectoryUtility;
import com.tortevo.wallpaper.model.Asset;
import com.tortevo.wallpaper.rest.AssetsHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDownloadServiceTest extends TestSupport {

    @Test
    public void savesTheKeptPhotosIntoPicturesTortevo() throws Exception {
        TestSupport.signIn();
        List<Asset> kept = new AssetsHandler().fetchAssets(String.format(Configuration.getAssetsEndPoint(), "0001"), 1, 2).getAssets();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(ExternalDirectoryUtility.isTortevoMediaExternalStorageAvailable());
        AppState.downloadAssets.addAll(kept);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperDownloadService.class);
        Robolectric.buildService(WallpaperDownloadService.class, intent).create().startCommand(0, 1);
        assertEquals(0, AppState.downloadAssets.size());

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Tortevo");
        for (Asset asset : kept) {
            TestSupport.waitFor(() -> {
                File[] files = folder.listFiles((dir, name) -> name.startsWith(asset.getUuid() + "_") && name.endsWith(".jpg"));
                return files.length == 1 && files[0].length() > 0;
            });
        }
        assertEquals(2, folder.list().length);
    }
}
