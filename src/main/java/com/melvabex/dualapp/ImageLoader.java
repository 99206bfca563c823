/*
 * Loads pictures for image views on a pool of three background threads and applies them on the
 * main thread. load() records the requested address per view in pending. decode() then fetches the
 * bytes through ApiClient's OkHttp client, a content resolver or the file system. The posted
 * callback applies the result only if the view is still waiting for that same request. Every
 * public overload ends in the five-argument load().
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows a picture from an http(s) address, a content:/file: Uri or a file path in an ImageView. The
 * picture is read off the main thread; the placeholder shows meanwhile and the error picture on
 * failure. A resource id of 0 leaves the view as it is, so a picture set before stays.
 */
public class ImageLoader {
    private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // Daemon threads: waiting loads don't keep the process alive.
            Thread thread = new Thread(runnable, "ImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Bitmaps are set on views only through this main-thread handler.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The address each view waits for; a view reused for another address drops the older one. */
    private static final Map<ImageView, String> pending = new WeakHashMap<>();

    public static void load(Context context, String url, ImageView view) {
        load(context, url, view, 0, 0);
    }

    public static void loadImage(Context context, String url, ImageView view) {
        load(context, url, view, 0, 0);
    }

    public static void loadImage(Context context, String url, ImageView view, int placeholderRes, int errorRes) {
        load(context, url, view, placeholderRes, errorRes);
    }

    public static void loadAvatar(Context context, String url, ImageView view, int placeholderRes, int errorRes) {
        load(context, url, view, placeholderRes, errorRes);
    }

    public static void load(Context context, final String url, final ImageView view, int placeholderRes, final int errorRes) {
        if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        }
        // The map holds views weakly, so a view discarded mid-load doesn't stay reachable through
        // it.
        pending.put(view, url);
        final Context appContext = context.getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(appContext, url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This compares references, not text, so only the exact string of the
                        // latest load passes. Loading the same address twice into one view
                        // therefore applies just one result. A null address stays null in the map
                        // and passes, which shows the error picture.
                        if (url != pending.get(view)) {
                            return;
                        }
                        // Cleared once applied, so a late duplicate callback finds no match.
                        pending.remove(view);
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        } else if (errorRes != 0) {
                            view.setImageResource(errorRes);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            // A non-2xx reply gives null, which leads to the error picture.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                Request request = new Request.Builder().url(url).build();
                try (Response response = ApiClient.httpClient.newCall(request).execute()) {
                    return response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                }
            }
            if (url.startsWith("content:") || url.startsWith("file:")) {
                try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(url))) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            // Anything else is taken as a file path. decodeFile returns null when the file is
            // missing or isn't a picture.
            return BitmapFactory.decodeFile(url);
        } catch (Exception e) {
            LogUtils.log("image %s failed: %s", url, e);
            return null;
        }
    }
}
