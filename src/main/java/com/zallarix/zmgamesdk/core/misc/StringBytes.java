package com.zallarix.zmgamesdk.core.misc;

/**
 * Turns the hex text of a key, as the server sends it, into its bytes.
 */
public class StringBytes {

    /** "0aff" gives {0x0a, 0xff}; a trailing odd digit is dropped. */
    public static byte[] toBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

}
