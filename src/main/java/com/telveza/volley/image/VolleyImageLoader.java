package com.telveza.volley.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.telveza.internal.request.StatManager;

public class VolleyImageLoader {
    private static ImageLoader sImageLoader;

    public VolleyImageLoader(Context context) {
        synchronized (VolleyImageLoader.class) {
            if (sImageLoader == null) {
                RequestQueue queue = StatManager.getInstance(context).getRequestQueue();
                final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
                sImageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
            }
        }
    }

    public ImageLoader.ImageContainer get(String url, ImageLoader.ImageListener listener) {
        return sImageLoader.get(url, listener);
    }
}
