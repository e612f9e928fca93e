package com.renletra.misc;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Images the forum page sends are inlined as base64 text.
 */
public class ImageUtil {
    private static final long MAX_SIZE = 5 * 1024 * 1024;

    /**
     * @return the file as base64, or null when it is larger than 5 MB or cannot be read
     */
    public static String encode(String path) {
        File file = new File(path);
        if (!file.isFile() || file.length() > MAX_SIZE) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    return null;
                }
                offset += read;
            }
        } catch (IOException e) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
