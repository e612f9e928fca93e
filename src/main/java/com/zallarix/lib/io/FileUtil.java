package com.zallarix.lib.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copies.
 */
public class FileUtil {

    /** Copies src over dest, creating dest's directory; false when it fails. */
    public static boolean copyFile(String src, String dest) {
        if (src == null || dest == null) {
            return false;
        }
        try {
            return copy(new FileInputStream(src), new File(dest));
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes all of in to dest and closes in; false when it fails. */
    public static boolean copy(InputStream in, File dest) {
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
