/*
 * Compresses a byte array at Deflater.BEST_COMPRESSION with the zlib wrapper, draining the
 * Deflater in chunks into an in-memory stream.
 */
package com.zallarix.zmgamesdk.core.misc.compress;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

public class ZlibCompressor implements Compressor {
    /**
     * Reused by every compress call on this instance as the output chunk for deflate.
     */
    private byte[] scratch = new byte[1024 * 4];
    private byte[] buffer = new byte[1024 * 4];

    @Override
    public String getName() {
        return "Zlib";
    }

    @Override
    public byte[] compress(byte[] originalData) {
        byte[] target;
        try {
            Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
            deflater.setInput(originalData);
            // finish() marks the input as complete; without it finished() would never turn true
            // and the loop below would not end.
            deflater.finish();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while (!deflater.finished()) {
                // Each pass yields at most 4096 bytes, so a 10000-byte result takes three passes:
                // 4096, 4096, then 1808.
                int size = deflater.deflate(scratch);
                bos.write(scratch, 0, size);
            }
            // end() releases the native memory the Deflater holds.
            deflater.end();
            target = bos.toByteArray();
            bos.close();
        } catch (Throwable e) {
            throw rethrow(e);
        }
        return target;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
