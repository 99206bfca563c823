/*
 * Starts taking or picking a picture for an Activity and turns the result into a file path.
 * takePhoto first creates an empty MediaStore entry and keeps its Uri in the static cameraUri for
 * the camera to write to, while pickFromAlbum opens the image picker. getPathFromUri turns either
 * result Uri into a readable path, and deleteImage removes an entry.
 */
package com.melvabex.dualapp.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.melvabex.dualapp.StreamCopier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Opens the camera (result 5001, the picture at cameraUri) or the album (result 5002, the picture
 * in the result's data) and turns the picture's Uri into a file path.
 */
public class ImagePicker {
    public static final int REQUEST_CAMERA = 5001;
    public static final int REQUEST_ALBUM = 5002;

    /** Where the camera writes the picture it takes. */
    public static Uri cameraUri;

    public static void takePhoto(Activity activity) {
        ContentValues values = new ContentValues();
        // The time in the name gives each shot a distinct entry.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // cameraUri is static, so a second takePhoto before the first result replaces the Uri the
        // result handling will see.
        cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void pickFromAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /** The album, for a caller that holds only a Context; an Activity gets the result. */
    public static void openPicker(Context context) {
        // Any other Context does nothing, since only an Activity can receive the result.
        if (context instanceof Activity) {
            pickFromAlbum((Activity) context);
        }
    }

    /**
     * A file: Uri's own path; any other picture is copied into the cache folder and that copy's
     * path returned. Null when the picture can't be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // A file Uri already names a path, so no copy is made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Each copy gets a time-based name, so copies build up in the cache folder until something
        // clears it.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            StreamCopier.copy(new FileOutputStream(copy), in);
            return copy.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Removes the picture a cancelled camera left behind. */
    public static void deleteImage(Context context, Uri uri) {
        try {
            if (uri != null) {
                context.getContentResolver().delete(uri, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
