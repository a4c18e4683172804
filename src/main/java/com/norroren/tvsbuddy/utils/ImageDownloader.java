/*
 * Downloads one image off the UI thread. doInBackground decodes the stream of the first URL into a
 * Bitmap. onPostExecute then passes it, on the UI thread, to the DownloadListener given at
 * construction.
 */
package com.norroren.tvsbuddy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageDownloader extends
        AsyncTask<URL, Integer, Bitmap> {

    DownloadListener downloadListener;

    public ImageDownloader(DownloadListener downloadListener){
        this.downloadListener = downloadListener;

    }

    @Override
    protected Bitmap doInBackground(URL... imageURLs) {
        URL imageURL = imageURLs[0];
        Bitmap bitmap = null;
        // Read the input stream into a bitmap; the stream, and with it the connection, is closed
        // afterwards.
        try (InputStream in = imageURL.openConnection().getInputStream()) {
            // decodeStream returns null for data it cannot decode, and an IOException also leaves
            // null, so the listener must accept a null bitmap.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e("ImageDownloader", "Error downloading image:" + imageURL);
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        super.onPostExecute(bmp);
        downloadListener.onDownloadComplete(bmp);
    }

    public interface DownloadListener{
        public void onDownloadComplete(Bitmap bmp);
    }
}
