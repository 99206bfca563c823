/*
 * Decodes the image file at its absolute path and sets the resulting bitmap on the ImageView; any
 * exception thrown along the way is only printed.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

public class BitmapFileLoader {

    public static void setBitmapFromFile(Context context, File file, ImageView imageView) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
