/*
 * Chooses forum and API base URLs, switching to the port 444 hosts whenever a file named ggtest
 * exists at the external storage root.
 */
package com.melvabex.dualapp.base;

import android.os.Environment;

import java.io.File;

public class ServerUrls {

    // 外部存储根目录存在 ggtest 文件时使用 444 端口的地址
    public static String getForumUrl(boolean https) {
        // The file is checked on every call, and when it exists the https flag has no effect, e.g.
        // getForumUrl(false) then returns the https 444 address.
        if (https) {
            return new File(Environment.getExternalStorageDirectory(), "ggtest").exists() ? "https://forum.example:444" : "https://forum.example:442";
        } else {
            return new File(Environment.getExternalStorageDirectory(), "ggtest").exists() ? "https://forum.example:444" : "http://backend.example:10000";
        }
    }

    public static String getApiUrl(boolean https) {
        if (https) {
            return new File(Environment.getExternalStorageDirectory(), "ggtest").exists() ? "https://service.example:444" : "https://service.example:442";
        } else {
            return new File(Environment.getExternalStorageDirectory(), "ggtest").exists() ? "https://service.example:444" : "http://backend.example:10000";
        }
    }
}
