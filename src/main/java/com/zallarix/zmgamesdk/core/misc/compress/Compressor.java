/*
 * Contract for a named compressor that turns a byte array into its encoded form.
 */
package com.zallarix.zmgamesdk.core.misc.compress;

public interface Compressor {
    String getName();

    byte[] compress(byte[] bytes);
}
