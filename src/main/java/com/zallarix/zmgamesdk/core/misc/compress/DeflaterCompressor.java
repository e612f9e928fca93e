/*
 * Compresses a byte array into zlib-wrapped deflate data by writing it through a
 * DeflaterOutputStream into an in-memory stream. Any exception is passed on unwrapped through
 * rethrow.
 */
package com.zallarix.zmgamesdk.core.misc.compress;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

public class DeflaterCompressor implements Compressor {
    private byte[] buffer = new byte[1024 * 4];

    @Override
    public String getName() {
        return "Deflater";
    }

    @Override
    public byte[] compress(byte[] originalData) {
        byte[] target;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DeflaterOutputStream dos = new DeflaterOutputStream(bos);
            dos.write(originalData);
            // Closing the deflater stream finishes compression and writes the trailing data;
            // reading bos before this would give a truncated result.
            dos.close();
            target = bos.toByteArray();
            bos.close();
        } catch (Throwable e) {
            // The throw lets the compiler treat this branch as ending here, even though rethrow
            // itself throws the original Throwable.
            throw rethrow(e);
        }
        return target;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
