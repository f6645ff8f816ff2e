/*
 * Keeps decoded bitmaps for Volley's ImageLoader in an LRU cache keyed by URL, and measures each
 * entry in bytes so the size limit, whether passed in or derived from the screen, is a byte
 * budget.
 */
package com.app.nobrokerhood.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends androidx.collection.LruCache<String, Bitmap>
        implements ImageLoader.ImageCache {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    public BitmapLruCache(Context ctx) {
        this(cacheSizeFor(ctx));
    }

    // Room for three full-screen ARGB_8888 bitmaps
    public static int cacheSizeFor(Context ctx) {
        final DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        final int screenWidth = dm.widthPixels;
        final int screenHeight = dm.heightPixels;
        // A 1080 x 1920 screen gives 8,294,400 bytes here, so the returned limit is 24,883,200.
        final int screenBytes = screenWidth * screenHeight * 4;
        return screenBytes * 3;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Must stay in bytes to match the unit of the limit.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

}
