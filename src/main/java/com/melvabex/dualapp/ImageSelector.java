/*
 * Builds a shrink job with chained setters, then launch() runs it on a new thread. shrink() reads
 * the picture's size first and picks a power-of-two sample size. It then decodes at that size and
 * writes a PNG into the cache dir. The result, or any exception, is posted to the callback on the
 * main thread.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Shrinks a picture off the main thread and hands the new PNG file to the callback on the main
 * thread: gear N keeps the longer side at most N * 1280 pixels.
 * <pre>ImageSelector.with(context).load(file).setGear(1).setCallback(callback).launch();</pre>
 */
public class ImageSelector {
    private static final int SIDE_PER_GEAR = 1280;
    private final Context context;
    private File source;
    private int gear = 1;
    private FileResultCallback callback;

    private ImageSelector(Context context) {
        // Only the application context is kept, so a pending job holds no Activity.
        this.context = context.getApplicationContext();
    }

    public static ImageSelector with(Context context) {
        return new ImageSelector(context);
    }

    public ImageSelector load(File source) {
        this.source = source;
        return this;
    }

    public ImageSelector setGear(int gear) {
        this.gear = gear;
        return this;
    }

    public ImageSelector setCallback(FileResultCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * source and callback must be set before this. Each call starts its own thread and writes its
     * own file.
     */
    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = shrink();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFileReady(result);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }, "ImageSelector").start();
    }

    private File shrink() throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without allocating pixels. A file
        // that isn't a picture leaves them non-positive, hence the check.
        BitmapFactory.decodeFile(source.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IllegalArgumentException("not a picture: " + source);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits. E.g. 5000x3000 at gear 1 goes 5000,
        // 2500, 1250, so 4 is used and the picture decodes at about 1250x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > SIDE_PER_GEAR * gear) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        // Each run gets a timestamped name, so it writes a new file.
        File result = new File(context.getCacheDir(), "selected_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(result)) {
            // A null bitmap from a failed decode throws here, and the exception reaches onFailure.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return result;
    }
}
