/*
 * displayImage checks an in-memory cache and otherwise fetches on the thread pool, then caches and
 * shows the bitmap on the main thread.
 */
package com.meldetor.groupjump.helpers.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches images by url and shows them in image views, keeping recent ones in memory.
 */
public class AppImageLoader {

    public enum ImageLoaderType {
        IMAGE_NORMAL
    }

    /**
     * The default size of each entry is one, so this holds 32 bitmaps whatever their byte size.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

    /**
     * Shows the image at url in imageView. A view that is given another url before the image
     * arrives keeps the later one. A null url clears the view.
     */
    public void displayImage(final String url, final ImageView imageView, ImageLoaderType type) {
        if (imageView == null) return;
        // The tag records the latest url asked for this view; onPostExecute checks it, so a
        // recycled row never shows an earlier image.
        imageView.setTag(url);
        Bitmap cached = url == null ? null : cache.get(url);
        // Setting the cached bitmap or null at once clears a stale picture while the fetch runs.
        imageView.setImageBitmap(cached);
        if (url == null || cached != null) return;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    InputStream in = new URL(url).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    return bitmap;
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A failed fetch is not cached, so the next display of that url tries again.
                if (bitmap == null) return;
                cache.put(url, bitmap);
                if (url.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
