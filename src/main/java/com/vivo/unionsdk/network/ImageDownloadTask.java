/*
 * Fetches an image over HTTP GET and decodes it into a Bitmap. It returns null on failure instead
 * of throwing, except for non-Exception throwables, which are rethrown after the stream and
 * connection are released.
 */
package com.vivo.unionsdk.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.vivo.unionsdk.utils.LOG;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadTask {
    /**
     * Returns null for an empty URL, a response other than 200, a body that BitmapFactory cannot
     * decode, or any Exception.
     */
    public Bitmap downloadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        long startTime = System.currentTimeMillis();
        HttpURLConnection httpURLConnection = null;
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestMethod("GET");
            // Only connecting is bounded, to 5000 ms. No read timeout is set here.
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.connect();
            if (httpURLConnection.getResponseCode() == 200) {
                inputStream = httpURLConnection.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                LOG.d("ImageDownloadTask", "getImage cost time " + (System.currentTimeMillis() - startTime));
            }
            // There is no finally block, so this close and disconnect runs on the normal path
            // whether or not the code was 200. The two catch branches below repeat it.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOG.e("ImageDownloadTask", "close exception", e);
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        } catch (Exception e2) {
            LOG.e("ImageDownloadTask", "getImage exception", e2);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e3) {
                    LOG.e("ImageDownloadTask", "close exception", e3);
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e4) {
                    LOG.e("ImageDownloadTask", "close exception", e4);
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            throw th;
        }
        return bitmap;
    }
}
