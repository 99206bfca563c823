/*
 * Builds a seed APK and a zip archive holding a cfg.json, that APK and a plugin entry, then checks
 * that InstallFile reads the archive back: its label, the package info of the APK, the extracted
 * APK bytes, the config fields and the data paths. It also checks that ArchiveFiles can pull a
 * single named entry out into the cache. parse() runs before any getter is read.
 */
package com.melvabex.dualapp.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvabex.dualapp.server.SeedApks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InstallFileTest {

    @Test
    public void anArchiveIsReadBackAndItsEntriesExtracted() throws Exception {
        File dir = Files.createTempDirectory("archive").toFile();
        File apk = new File(dir, "game.apk");
        // The versionCode 12 given here matches the versionCode in cfg.json and the value expected
        // from getPackageInfo().
        SeedApks.build(apk, "com.example.game", 12);
        byte[] plugin = "plugin bytes".getBytes(StandardCharsets.UTF_8);
        // The cfg.json names entries with backslash paths, escaped once for JSON and once for
        // Java, while the zip stores them under forward-slash names. The later asserts expect the
        // APK to be found and config.plugin to come back as "plugin/speed.apk", so parsing has to
        // map one form onto the other.
        String cfg = "{\"label\":\"示例游戏\",\"icon\":\"icon.png\",\"versionName\":\"1.2\",\"versionCode\":\"12\","
                + "\"packageName\":\"com.example.game\",\"pkgfile\":\"apk\\\\game.apk\",\"plugin\":\"plugin\\\\speed.apk\","
                + "\"datas\":[\"data/save.dat,/sdcard/game/save.dat\"]}";
        File archive = new File(dir, "game.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("cfg.json"));
            zip.write(cfg.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("apk/game.apk"));
            zip.write(Files.readAllBytes(apk.toPath()));
            zip.putNextEntry(new ZipEntry("plugin/speed.apk"));
            zip.write(plugin);
        }

        InstallFile file = new InstallFile(archive.getPath());
        file.parse();
        assertTrue(file.isGaZip());
        assertEquals("示例游戏", file.getLabel());
        assertEquals("com.example.game", file.getPackageInfo().packageName);
        assertEquals(12, file.getPackageInfo().versionCode);
        // The APK that InstallFile points at must hold exactly the bytes that were zipped, not
        // just carry the same package name.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(file.getPackageSrcPath()).toPath()));
        InstallConfig config = file.getInstallConfig();
        assertEquals("1.2", config.versionName);
        assertEquals("plugin/speed.apk", config.plugin);
        // A data file bound for /sdcard goes to a storage volume of this device.
        String save = config.dataPaths.get("data/save.dat");
        assertTrue(save, save.endsWith("/game/save.dat") && !save.startsWith("/sdcard/"));

        // The plugin is extracted by the already-normalised path from the config, and the bytes
        // that come back must equal the ones written.
        File extracted = new File(ArchiveFiles.extractToCache(archive.getPath(), config.plugin));
        assertArrayEquals(plugin, Files.readAllBytes(extracted.toPath()));
    }
}
