package com.melvabex.dualapp.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the backend replacement: the seed's APK files are not kept in the tree but built with
 * Debian's aapt (a manifest with the package name and version code, and an uncompressed asset that
 * gives the file some size).
 *
 * <pre>
 * File seed = SeedApks.seedDir();                       // stubs/server/seed plus its apps' APKs
 * SeedApks.build(new File(seed, "files/plugin.apk"), "com.example.plugin", 3);
 * BackendServer server = new BackendServer(seed);
 * </pre>
 */
public class SeedApks {
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /** A copy of stubs/server/seed in a new temporary folder, with an APK for each seed app and plugin. */
    public static File seedDir() throws IOException, InterruptedException {
        File seed = Files.createTempDirectory("seed").toFile();
        File files = new File(seed, "files");
        files.mkdirs();
        File source = new File("stubs/server/seed");
        for (File json : source.listFiles((dir, name) -> name.endsWith(".json"))) {
            Files.copy(json.toPath(), new File(seed, json.getName()).toPath());
        }
        for (File file : new File(source, "files").listFiles()) {
            Files.copy(file.toPath(), new File(files, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        for (File json : seed.listFiles((dir, name) -> name.endsWith(".json"))) {
            JsonObject state = com.google.gson.JsonParser.parseString(new String(
                    Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (String key : new String[] {"apps", "exts"}) {
                for (JsonElement element : state.has(key) ? state.getAsJsonArray(key) : new JsonArray()) {
                    JsonObject app = element.getAsJsonObject();
                    if (app.has("file") && app.get("file").getAsString().endsWith(".apk")) {
                        build(new File(files, app.get("file").getAsString()), app.get("pkgName").getAsString(), app.get("verCode").getAsInt());
                    }
                }
            }
        }
        return seed;
    }

    /** Writes an APK of package pkg and versionCode verCode, about 40 KB, to apk. */
    public static void build(File apk, String pkg, int verCode) throws IOException, InterruptedException {
        File work = Files.createTempDirectory("apk").toFile();
        File manifest = new File(work, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + pkg + "\" android:versionCode=\"" + verCode + "\"><application /></manifest>").getBytes(StandardCharsets.UTF_8));
        File assets = new File(work, "assets");
        assets.mkdirs();
        byte[] filler = new byte[40 * 1024];
        for (int i = 0; i < filler.length; i++) {
            filler[i] = (byte) (i * 31 + i / 251);
        }
        Files.write(new File(assets, "filler.bin").toPath(), filler);
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-0", "", "-M", manifest.getPath(), "-I", FRAMEWORK,
                "-A", assets.getPath(), "-F", apk.getPath()).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IOException("aapt failed for " + apk);
        }
    }
}
