// Stand-in for the sandbox engine: it records installs per user in a file and answers from the records.
package com.melvabex.sandbox.s.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.melvabex.sandbox.SandboxBootstrap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SandboxServiceApi {
    private final Context context;

    SandboxServiceApi(Context context) {
        this.context = context;
    }

    public int install(int uid, String packageName, String apkPath, int flags) {
        Set<String> names = readRecords(uid);
        names.add(packageName);
        return writeRecords(uid, names);
    }

    /** Removes the package and its data from the box. */
    public int upgrade(int uid, String packageName) {
        Set<String> names = readRecords(uid);
        names.remove(packageName);
        delete(new File(SandboxBootstrap.getRootDir(), "data/user/" + uid + "/" + packageName));
        return writeRecords(uid, names);
    }

    public String[] getInstalledPackages(int uid) {
        return readRecords(uid).toArray(new String[0]);
    }

    public List<ResolveInfo> queryIntentActivities(int uid, Intent intent, int flags) {
        Set<String> names = readRecords(uid);
        List<ResolveInfo> result = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, flags)) {
            if (names.contains(info.activityInfo.packageName)) {
                result.add(info);
            }
        }
        return result;
    }

    public ResolveInfo resolveIntent(int uid, Intent intent, int flags) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, flags);
        if (info == null || info.activityInfo == null || !readRecords(uid).contains(info.activityInfo.packageName)) {
            return null;
        }
        return info;
    }

    public int[] getUids() {
        return new int[]{0};
    }

    public int getUid() {
        return 0;
    }

    public void prepareApp(int uid, String packageName) {
    }

    public boolean isLocked(String packageName) {
        return false;
    }

    private static File recordFile(int uid) {
        return new File(SandboxBootstrap.getRootDir(), "packages_" + uid);
    }

    private static Set<String> readRecords(int uid) {
        Set<String> names = new LinkedHashSet<>();
        File file = recordFile(uid);
        if (!file.exists()) {
            return names;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                names.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return names;
    }

    private static int writeRecords(int uid, Set<String> names) {
        File file = recordFile(uid);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            for (String name : names) {
                writer.write(name + "\n");
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
