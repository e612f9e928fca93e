/*
 * Groups one folder's images and picks its current image through the shared ImageIndex.positions
 * table, indexed by this folder's index.
 */
package com.renletra.album;

import java.util.ArrayList;
import java.util.List;

public class PhotoFolder {

	public int index;
	public int folderId;
	public List<ImageItem> images;
	public int[] indexMap;
	public String folderName;

	public PhotoFolder(int folderId, int index) {
		this.folderId = folderId;
		this.images = new ArrayList<ImageItem>();
		this.index = index;
	}

	public ImageItem getCurrentImage() {
		return this.images.get(ImageIndex.positions[this.index]);
	}

}
