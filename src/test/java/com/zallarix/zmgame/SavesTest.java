package com.zallarix.zmgame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.robolectric.RuntimeEnvironment;

/** A cloud save job from the start: the game's save folder, and saves in the cloud as zips of it. */
public abstract class SavesTest extends GameTest {
    static final String SAVE = "slot1.dat";
    static final long HOUR = 3_600_000;

    /** Cloud saves through system A: the SDK's config file says sTestArchive=false (before the launch). */
    static void systemA() throws IOException {
        File config = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "zmgamesdk/config/file_config.cfg");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "sTestArchive=false\n");
    }

    /** The game's save folder (ZMGame.getAbsoluteSaveDirectory). */
    static File saveFolder() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir("save");
    }

    /** The game saves this content, last changed at this time (ms). */
    static void localSave(String content, long time) throws IOException {
        File file = new File(saveFolder(), SAVE);
        Files.writeString(file.toPath(), content);
        file.setLastModified(time);
        saveFolder().setLastModified(time);
    }

    /** What the game's save holds, or null. */
    static String localSave() throws IOException {
        File file = new File(saveFolder(), SAVE);
        return file.exists() ? Files.readString(file.toPath()) : null;
    }

    /** The save folder with this content, zipped as the game zips it (top entry save/). */
    static byte[] zipped(String content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("save/"));
            zip.putNextEntry(new ZipEntry("save/" + SAVE));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** The content of the save in a zip, or null. */
    static String unzipped(byte[] zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.getName().equals("save/" + SAVE)) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    /** The game's save, an hour old, and a newer one in the cloud, left by another device. */
    void newerSaveInTheCloud() throws Exception {
        long now = System.currentTimeMillis();
        localSave("from this device", now - HOUR);
        server.cloudSave(key(""), zipped("from another device"), new Date(now - now % 1000));
    }

    /** Three cloud saves of an account (keys "", "_1", "_2") holding these contents, these minutes old. */
    void cloudSaves(int uid, String[] contents, int... minutesOld) throws Exception {
        long now = System.currentTimeMillis();
        String[] suffixes = {"", "_1", "_2"};
        for (int i = 0; i < suffixes.length; i++) {
            server.cloudSave(key(uid, suffixes[i]), zipped(contents[i]), new Date(now - now % 1000 - minutesOld[i] * 60_000L));
        }
    }

    /** The key of the game account's cloud save: an_<uid>_312 and the suffix ("", "_1", "_2"). */
    String key(String suffix) throws Exception {
        return key(server.zmAccount(PHONE, PASSWORD), suffix);
    }

    /** The key of an account's cloud save. */
    static String key(int uid, String suffix) {
        return "an_" + uid + "_312" + suffix + ".zip";
    }
}
