/*
 * Calls run in this order: onPreExecute shows a progress dialog, doInBackground does the fetch,
 * download and chooser launch, and onPostExecute dismisses the dialog. The passed asset supplies
 * only its uuid, and the rest comes from the refetched copy. If the refetch returns null, nothing
 * is written, shared or counted.
 */
package com.tortevo.wallpaper.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.util.Log;

import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.general.util.Analytics;
import com.tortevo.wallpaper.general.util.GraphicUtility;
import com.tortevo.wallpaper.general.util.ImageUtility;
import com.tortevo.wallpaper.model.Asset;
import com.tortevo.wallpaper.rest.AssetsHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;

/**
 * Refetches the asset, copies its screen-sized image to Pictures/Tortevo/shared.jpg, and opens a
 * share chooser with a subject and HTML text.
 */
public class StartShareTask extends AsyncTask<Asset, Void, Void> {

    /**
     * Created in onPreExecute; onPostExecute checks it for null and whether it is showing before
     * dismissing.
     */
    ProgressDialog dialog;
    /**
     * Used both to build the dialog and to start the chooser activity.
     */
    Context context;

    public StartShareTask(Context activity) {
        this.context = activity;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Loading Sharing Menu");
        dialog.show();
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);

        if (dialog != null)
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
    }

    @Override
    protected Void doInBackground(Asset... params) {

        Asset asset = params[0];

        String apiURL = String.format(Configuration.getAssetEndPoint(), asset.getUuid());

        AssetsHandler assetHandler = new AssetsHandler();

        // The fetched asset replaces the passed one for URL, title and fragments.
        asset = assetHandler.fetchAsset(apiURL);

        if (asset != null) {
            InputStream input = null;
            OutputStream output = null;
            File out = null;

            try {
                String size = ImageUtility.bestMatch(GraphicUtility.getDeviceScreenWidthInPixel(), GraphicUtility.getDeviceScreenHeightInPixel());

                URL myFileUrl = new URL(asset.getShort_url() + "/" + size);

                input = myFileUrl.openStream();

                // mkdirs creates Pictures/Tortevo when it is missing and leaves an existing
                // directory as it is.
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Tortevo");
                dir.mkdirs();
                out = new File(dir, "shared.jpg");

                // An existing shared.jpg is emptied before the new stream is opened.
                if (out.exists()) {
                    PrintWriter writer = new PrintWriter(out);
                    writer.print("");
                    writer.close();
                }

                output = new FileOutputStream(out);

                // Copies in 4096-byte chunks until read returns -1. For example, a 10000-byte
                // image is read as 4096, 4096 and 1808 bytes.
                byte[] buffer = new byte[4096];
                int n;
                while ((n = input.read(buffer, 0, buffer.length)) >= 0) {
                    output.write(buffer, 0, n);
                }
            } catch (Exception e) {
                Log.e("StartShareTask", "cant save bitmap");
                e.printStackTrace();
                // A missing or partial file is not shared.
                out = null;
            } finally {
                // Closes whichever streams were opened. A failure while closing is only logged and
                // leaves out set.
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.flush();
                        output.close();
                    }
                } catch (IOException ee) {
                    Log.e("StartShareTask", "cant close streams");
                    ee.printStackTrace();
                }
            }

            String subject = "A new photo for you";

            if (asset.getTitle() != null && asset.getTitle().length() > 0) {
                // The check is "< 75", so a title of 75 or more characters becomes its first 75
                // characters plus "...".
                if (asset.getTitle().length() < 75) {
                    subject = asset.getTitle();
                } else {
                    subject = asset.getTitle().substring(0, 75) + "...";
                }
            }

            //setup the share text a little...

            StringBuilder text = new StringBuilder();

            // The link is built from the channel and title fragments, and the asset title is used
            // as the link text.
            text.append("<a href=\"http://www.tortevo.com/photos/").append(asset.getChannel_fragment()).append("/").append(asset.getTitle_fragment()).append("\">").append(asset.getTitle()).append("</a><br />");
            text.append("<br />");
            text.append("<br />");
            text.append("Shared via <a href=\"http://www.tortevo.com\">Tortevo</a>");

            // out is dropped when the download failed, so the chooser starts only for a whole file.
            if (out != null) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(out));
                // Html.fromHtml turns the markup into styled text for the share target.
                shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text.toString()));

                // Wraps the send intent in a system chooser titled "Share via".
                context.startActivity(Intent.createChooser(shareIntent, "Share via"));
            }

            // Counted whenever the refetch found the asset, even if the image download failed.
            Analytics.event("Share photo");
        }
        return null;
    }
}
