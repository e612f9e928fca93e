/*
 * Holds one image's raw bytes in a public field.
 */
package com.renletra.album;

public class ImageItem {
	public byte[] data;
}
