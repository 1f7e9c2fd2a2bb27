/*
 * Downloads an image with the app's session cookie, writes the raw body to the given cache file,
 * then decodes that file into a Bitmap for RoboSpice to pass to its listener.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.CookieManager;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.netcancer.MainApplication;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapRequest extends GoogleHttpClientSpiceRequest<Bitmap> {

    //Fields
    private String mBaseUrl;
    private File mCacheFile;

    /**
     * Bitmap Request constructor
     *
     * @param baseUrl
     */
    public BitmapRequest(String baseUrl, File cacheFile) {
        super(Bitmap.class);
        mBaseUrl = baseUrl;
        mCacheFile = cacheFile;
    }

    @Override
    public Bitmap loadDataFromNetwork() throws Exception {

        // The cookie is read for the app URL, not for mBaseUrl, so the image host receives the
        // same session cookie as the app.
        String cookie = CookieManager.getInstance().getCookie(MainApplication.getInstance().HS_URL_APP);

        HttpRequestFactory requestFactory = getHttpRequestFactory();
        HttpRequest request = requestFactory.buildGetRequest(new GenericUrl(mBaseUrl));
        HttpHeaders headers = new HttpHeaders();
        headers.setCookie(cookie);
        request.setHeaders(headers);
        // Opening the stream creates or truncates the cache file; the finally block closes it even
        // if the download throws.
        FileOutputStream outputStream = new FileOutputStream(mCacheFile);
        try {
            request.execute().download(outputStream);
        } finally {
            outputStream.close();
        }

        //Decode the file and return the Bitmap
        return BitmapFactory.decodeFile(mCacheFile.getAbsolutePath());
    }

}
