/*
 * Pass-through compressor whose compress hands back the very array it received, so input and
 * output share one array.
 */
package com.zallarix.zmgamesdk.core.misc.compress;

public class NullCompressor implements Compressor {
    @Override
    public String getName() {
        return "null";
    }

    @Override
    public byte[] compress(byte[] originalData) {
        return originalData;
    }
}
