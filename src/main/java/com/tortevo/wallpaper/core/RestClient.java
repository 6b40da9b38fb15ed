/*
 * Wraps one shared Apache HttpClient for the app's REST calls. It also has a separate
 * HttpURLConnection path for raw file uploads and a method that downloads and downsamples images.
 * getInstance builds the single instance, whose constructor calls reset to create the pooled
 * client and register an interceptor that stamps an X-Auth-Token header on every request the
 * client sends. Each request method first clears the shared response, status and body fields, then
 * executes, records the status line and reads the entity into webServiceResponse, which it also
 * returns. Because those fields live on the one instance, every caller sees the values left by the
 * most recent call, and destroy drops the instance so the next getInstance starts with a fresh
 * client.
 */
package com.tortevo.wallpaper.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tortevo.core.ApplicationContext;
import com.tortevo.wallpaper.configuration.Configuration;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RestClient {
    /**
     * Null until the first getInstance call and again after destroy.
     */
    private static RestClient instance;
    /**
     * Replaced, together with localContext, on every reset call; all request methods except
     * doS3Put go through it.
     */
    DefaultHttpClient httpClient;
    /**
     * One context object reused across requests, so attributes stored during one execution remain
     * visible to the next.
     */
    BasicHttpContext localContext;
    HttpPost httpPost;
    HttpGet httpGet;
    HttpDelete httpDelete;
    HttpPut httpPut;
    HttpResponse response;
    /**
     * Body of the latest request: null after a failed call, empty when the response had no entity,
     * otherwise the decoded text.
     */
    private String webServiceResponse;
    private StatusLine webServiceResponseStatus;

    protected TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {

            return null;
        }

        public void checkClientTrusted(X509Certificate[] certs, String authType) {

        }

        public void checkServerTrusted(X509Certificate[] certs, String authType) {

        }
    }};

    /**
     * Runs reset so an instance is usable as soon as it exists; protected, so only subclasses and
     * this package can bypass getInstance.
     */
    protected RestClient() {
        reset();
    }

    /**
     * Lazily creates the instance on first use and hands the same object back on every later call
     * until destroy clears it.
     */
    public static RestClient getInstance() {
        if (instance == null) {
            instance = new RestClient();
        }
        return instance;
    }

    /**
     * Builds a new client and context, so any cookies or connection state held by the old client
     * are left behind.
     */
    public void reset() {
        httpClient = (DefaultHttpClient) getNewHttpClient();
        localContext = new BasicHttpContext();
        BasicScheme basicAuth = new BasicScheme();
        localContext.setAttribute("preemptive-auth", basicAuth);
        // Index 0 places the token interceptor ahead of any other request interceptors on this
        // client.
        httpClient.addRequestInterceptor(new PreemptiveAuthInterceptor(), 0);
        // Every response gets the same fixed keep-alive duration of 60, ignoring any keep-alive
        // hints the server sends.
        httpClient.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
            public long getKeepAliveDuration(HttpResponse response,
                                             HttpContext context) {
                return 60L;
            }
        });
    }

    /**
     * Configures 60-second connect and read timeouts, a pool of 30 connections that may all go to
     * one host, HTTP/1.1 with UTF-8, and plain and TLS schemes on ports 80 and 443.
     */
    public HttpClient getNewHttpClient() {
        DefaultHttpClient client;
        try {
            HttpParams params = new BasicHttpParams();
            int CONNECTION_TIMEOUT = 60 * 1000;
            HttpConnectionParams.setConnectionTimeout(params,
                    CONNECTION_TIMEOUT);
            int SOCKET_TIMEOUT = 60 * 1000;
            HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
            int MAX_TOTAL_CONNECTIONS = 30;
            params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS,
                    MAX_TOTAL_CONNECTIONS);
            params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE,
                    new ConnPerRouteBean(MAX_TOTAL_CONNECTIONS));
            // With expect-continue off, a request body is sent straight away rather than after
            // waiting for a 100 Continue reply.
            params.setParameter("http.protocol.expect-continue", false);
            params.setParameter("http.protocol.allow-circular-redirects", true);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            registry.register(new Scheme("https", sf, 443));
            // A thread-safe pool manager lets several threads use the same client without sharing
            // a single connection.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, registry);

            client = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // If building the tuned client throws, a default client is used instead, without the
            // timeouts and pool limits set above.
            client = new DefaultHttpClient();
        }
        return client;
    }

    public static void destroy() {
        instance = null;
    }

    /**
     * Sends the JSON object's string form as a UTF-8 body and returns the response text whatever
     * the status code; callers read webServiceResponseStatus to judge success.
     */
    public String doPost(String url, JSONObject data) throws IOException {
        webServiceResponse = null;
        webServiceResponseStatus = null;
        // Cleared first so that, if execute throws, the fields hold null rather than the previous
        // request's results.
        response = null;

        // Set on the shared client parameters, so the cookie policy applies to every later request
        // on this client, not just this one.
        httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY,
                CookiePolicy.RFC_2109);

        httpPost = new HttpPost(url);
        httpPost.addHeader("X-Device-ID", "x");
        httpPost.setHeader("Accept", "application/json");
        httpPost.setHeader("Content-Type", "application/json");

        String jsons = data.toString();
        StringEntity encodedData = new StringEntity(jsons, HTTP.UTF_8);
        httpPost.setEntity(encodedData);

        response = httpClient.execute(httpPost, localContext);

        webServiceResponseStatus = response.getStatusLine();

        if (response != null) {
            // An empty string tells "response with no body" apart from null, which means the
            // request never completed.
            webServiceResponse = "";
            if (response.getEntity() != null) {
                webServiceResponse = EntityUtils.toString(response.getEntity());
            }
        }

        return webServiceResponse;
    }

    /**
     * Sends data as a form-encoded body exactly as given, so the caller must encode it beforehand;
     * the full body and response are logged only in debug builds.
     */
    public String doPost(String url, String data) throws IOException {
        webServiceResponse = null;
        webServiceResponseStatus = null;
        response = null;

        httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY,
                CookiePolicy.RFC_2109);

        httpPost = new HttpPost(url);
        httpPost.addHeader("X-Device-ID", "x");
        httpPost.setHeader("Accept",
                "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
        httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

        if (Configuration.DEBUG)
            Log.i("RestClient", "Posting: " + data);

        StringEntity encodedData = new StringEntity(data, HTTP.UTF_8);
        httpPost.setEntity(encodedData);

        response = httpClient.execute(httpPost, localContext);

        webServiceResponseStatus = response.getStatusLine();

        if (response != null) {
            webServiceResponse = "";
            if (response.getEntity() != null) {
                webServiceResponse = EntityUtils.toString(response.getEntity());
                if (Configuration.DEBUG)
                    Log.i("RestClient", webServiceResponse);
            }
        }

        return webServiceResponse;
    }

    /**
     * Only 200 and 204 are accepted; any other status is logged, its body discarded, and raised as
     * an IOException.
     */
    public String doPut(String url, JSONObject data) throws IOException {
        webServiceResponse = null;
        webServiceResponseStatus = null;
        response = null;

        httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY,
                CookiePolicy.RFC_2109);

        httpPut = new HttpPut(url);
        httpPut.setHeader("Accept", "application/json");
        httpPut.setHeader("Content-Type", "application/json");

        // Encoded as UTF-8, as the POST methods do.
        StringEntity encodedData = new StringEntity(data.toString(), HTTP.UTF_8);
        httpPut.setEntity(encodedData);

        // Runs without localContext, but the auth token header is still added because the
        // interceptor is registered on the client itself.
        response = httpClient.execute(httpPut);

        webServiceResponseStatus = response.getStatusLine();

        int status = webServiceResponseStatus.getStatusCode();
        if (status != 200 && status != 204) {
            Log.e("RestClient", "status:" + status);
            // The error body is read off so the pooled connection is freed.
            EntityUtils.consume(response.getEntity());
            throw new IOException();
        }

        if (response != null) {
            webServiceResponse = "";
            if (response.getEntity() != null) {
                webServiceResponse = EntityUtils.toString(response.getEntity());
            }
        }

        return webServiceResponse;
    }

    /**
     * Uploads a file with a PUT over its own HttpURLConnection, so neither the pooled client nor
     * the token interceptor is involved. The date, signature, MD5 and content type come from the
     * caller, and x-amz-acl requests public-read. Returns the response text on a 2xx status,
     * otherwise null, and never throws.
     */
    public String doS3Put(String urls, String date, String auth, String md5, String contentType, File file) {
        webServiceResponse = null;
        webServiceResponseStatus = null;
        response = null;

        HttpURLConnection connection = null;
        FileInputStream fis = null;
        DataOutputStream request = null;
        int bytes = 0;
        try {
            URL url = new URL(urls);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Date", date);
            connection.setRequestProperty("Authorization", auth);
            connection.setRequestProperty("x-amz-acl", "public-read");
            connection.setRequestProperty("Content-MD5", md5);
            connection.setRequestProperty("Accept", contentType);
            connection.setRequestProperty("Content-Type", contentType);

            // Opening the output stream starts the request, so every header must be set before
            // this line.
            request = new DataOutputStream(
                    connection.getOutputStream());

            fis = new FileInputStream(file);
            byte[] b = new byte[32768];
            int bytesRead = 0;
            // Copies the file in 32 KiB chunks until read returns -1; a 100,000-byte file goes out
            // as three full chunks plus one of 1,696 bytes, and the running total is logged after
            // each.
            while (bytesRead >= 0) {
                bytesRead = fis.read(b);
                if (bytesRead >= 0) {
                    request.write(b, 0, bytesRead);
                    bytes += bytesRead;
                    Log.v("RestClient.doS3Put", "bytes: " + bytes);
                }
            }

            // Reading the response code finishes sending the body and waits for the server's
            // reply.
            int status = connection.getResponseCode();
            // Integer division accepts the whole 2xx range: 200/100 and 204/100 both give 2.
            if (status / 100 == 2) {
                Log.v("RestClient.doS3Put", "reading response");
                connection.connect();

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));

                String temp;
                StringBuilder sb = new StringBuilder();
                while ((temp = reader.readLine()) != null) {
                    // Lines are joined with spaces, so newlines in the reply are lost and the
                    // result ends with a trailing space.
                    sb.append(temp).append(" ");
                }

                webServiceResponse = sb.toString();
                reader.close();
            }
            Log.v("RestClient.doS3Put", "done");
        } catch (IOException e) {
            // Any I/O failure, whether opening, writing or reading, ends here and the method
            // returns whatever webServiceResponse holds, null unless the body was already read.
            Log.e("RestClient", "All network errors wind up here without much information");
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (request != null) {
                    request.close();
                }
            } catch (IOException e) {
                // close failures are ignored
            }
        }
        return webServiceResponse;
    }

    /**
     * Asks for JSON and sends no-cache; like doPost, it returns the body for any status code.
     */
    public String doGet(String url) throws IOException {
        webServiceResponse = null;
        webServiceResponseStatus = null;
        response = null;

        httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY,
                CookiePolicy.RFC_2109);

        httpGet = new HttpGet(url);
        httpGet.setHeader("Accept", "application/json");
        httpGet.setHeader("Cache-Control", "no-cache");

        if (Configuration.DEBUG)
            Log.i("RestClient", "Getting: " + url);

        response = httpClient.execute(httpGet, localContext);

        webServiceResponseStatus = response.getStatusLine();

        if (response != null) {
            webServiceResponse = "";
            if (response.getEntity() != null) {
                webServiceResponse = EntityUtils.toString(response.getEntity());
                if (Configuration.DEBUG)
                    Log.i("RestClient", webServiceResponse);
            }
        }

        return webServiceResponse;
    }

    /**
     * Applies the same 200/204 rule as doPut and throws IOException for any other status, but
     * passes localContext to execute.
     */
    public String doDelete(String url) throws IOException {
        webServiceResponse = null;
        webServiceResponseStatus = null;
        response = null;

        httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY,
                CookiePolicy.RFC_2109);

        httpDelete = new HttpDelete(url);
        httpDelete.setHeader("Accept", "application/json");

        response = httpClient.execute(httpDelete, localContext);
        webServiceResponseStatus = response.getStatusLine();

        int status = webServiceResponseStatus.getStatusCode();
        if (status != 200 && status != 204) {
            Log.e("RestClient", "status:" + status);
            // The error body is read off so the pooled connection is freed.
            EntityUtils.consume(response.getEntity());
            throw new IOException();
        }

        if (response != null) {
            webServiceResponse = "";
            if (response.getEntity() != null) {
                webServiceResponse = EntityUtils.toString(response.getEntity());
            }
        }

        return webServiceResponse;
    }

    /**
     * Downloads an image and decodes it so its width is at most the longer side of the screen,
     * keeping the aspect ratio. It subsamples on decode and then scales to the exact size.
     */
    public Bitmap loadImage(String url) throws IOException {
        Bitmap bitmap = null;
        int screenWidth = ApplicationContext.getContext().getResources()
                .getDisplayMetrics().widthPixels;
        int screenHeight = ApplicationContext.getContext().getResources()
                .getDisplayMetrics().heightPixels;

        httpGet = new HttpGet(url);

        if (Configuration.DEBUG)
            Log.i("RestClient", "Loading Image: " + url);

        response = httpClient.execute(httpGet, localContext);
        webServiceResponseStatus = response.getStatusLine();

        if (response != null) {
            // The whole body is buffered in memory because the bytes are decoded twice: once for
            // bounds, once for pixels.
            BufferedInputStream bis = new BufferedInputStream(response
                    .getEntity().getContent());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int n;
            byte[] buff = new byte[1 << 16];
            while ((n = bis.read(buff)) >= 0) {
                baos.write(buff, 0, n);
            }
            byte[] imagebuffer = baos.toByteArray();
            baos.close();
            bis.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no bitmap
            // is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imagebuffer, 0, imagebuffer.length,
                    options);

            int scaledWidth;
            int outHeight;
            // The longer screen side is the width limit; on a 1080x1920 screen max is 1920.
            int max = (screenWidth > screenHeight) ? screenWidth
                    : screenHeight;
            // Example: a 4000x3000 image with max 1920 gives scaledWidth 1920 and outHeight
            // 3000*1920/4000 = 1440, so outSize is 2,764,800 pixels.
            if (max < options.outWidth) {
                scaledWidth = max;
                outHeight = (int) ((double) (options.outHeight * max) / options.outWidth);
            } else {
                scaledWidth = options.outWidth;
                outHeight = options.outHeight;
            }
            int outSize = scaledWidth * outHeight;
            int factor = 1;
            // Finds the first factor whose squared reduction brings the area to outSize or below.
            // For 4000x3000: factor 1 gives 12,000,000 and factor 2 gives 3,000,000, both larger
            // than the target, while factor 3 gives 1,333,333 and stops the loop.
            while (options.outWidth * options.outHeight
                    * (1 / Math.pow(factor, 2)) > outSize) {
                factor = factor + 1;
            }
            // Stepping back one factor keeps the subsampled image at least as large as the target.
            // In the example factor 2 decodes to 2000x1500, which is then scaled down to
            // 1920x1440.
            if (factor > 1) {
                factor = factor - 1;
                BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                sampleOptions.inSampleSize = factor;
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(
                        imagebuffer, 0, imagebuffer.length, sampleOptions);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(decodedBitmap,
                        scaledWidth, outHeight, true);
                // The intermediate bitmap is released right away, because only the scaled copy is
                // returned.
                decodedBitmap.recycle();
                System.gc();
                return scaledBitmap;
            }

            // Reached when the image is no wider than max. The loop then stops at factor 1, since
            // the area equals outSize, and the image is decoded at full size.
            bitmap = BitmapFactory.decodeByteArray(imagebuffer, 0,
                    imagebuffer.length);
        }

        return bitmap;
    }

    /**
     * Adds the token returned by Settings.getAuthToken as an X-Auth-Token header on each request
     * executed through httpClient; it reads nothing from the context.
     */
    static class PreemptiveAuthInterceptor implements HttpRequestInterceptor {
        public void process(HttpRequest request, HttpContext context)
                throws HttpException, IOException {
            String auth = Settings.getAuthToken();
            request.addHeader("X-Auth-Token", auth);
        }
    }
}
