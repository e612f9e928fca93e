/*
 * Compresses a byte array into GZIP format by writing it through a GZIPOutputStream into an
 * in-memory stream. Any exception is passed on unwrapped through rethrow.
 */
package com.zallarix.zmgamesdk.core.misc.compress;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipCompressor implements Compressor {
    private byte[] buffer = new byte[1024 * 4];

    @Override
    public String getName() {
        return "GZIP";
    }

    @Override
    public byte[] compress(byte[] originalData) {
        byte[] target;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            gos.write(originalData);
            // Close must come before toByteArray because closing finishes the deflate stream and
            // writes the GZIP trailer.
            gos.close();
            target = bos.toByteArray();
            bos.close();
        } catch (Throwable e) {
            // The throw lets the compiler treat this branch as ending here; rethrow throws the
            // caught Throwable itself.
            throw rethrow(e);
        }
        return target;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
