package com.melvabex.dualapp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class FileDownloadHelper {

    /**
     * Runs the call synchronously, so keep it off the main thread. Any exception or error status
     * yields null.
     */
    public static File downloadToFile(String url, String parentPath, String filename) {
        File file = null;
        Request request = new Request.Builder()
                .url(url)
                .build();

        OkHttpClient httpClient = new OkHttpClient();
        try {
            Response response = httpClient.newCall(request).execute();
            // An error status, e.g. 404 with a page as its body, saves nothing and yields null.
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            InputStream inputStream = response.body().byteStream();
            File dir = new File(parentPath);
            if (!dir.exists()) {
                // Creates missing ancestors too; an existing file with this name is overwritten.
                dir.mkdirs();
            }
            file = new File(parentPath, filename);
            OutputStream outputStream = new FileOutputStream(file);
            StreamCopier.copy(outputStream, inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;

    }


}
