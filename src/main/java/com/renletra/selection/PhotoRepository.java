/*
 * Holds two things: the album being browsed, whose photos and name are replaced as a whole, and
 * the list of pictures chosen, which are matched by path. The methods that read or change the
 * chosen list are synchronized on the repository. getSelectedList gives out the live list without
 * a lock.
 */
package com.renletra.selection;

import com.renletra.model.Photo;
import com.renletra.model.PhotoInfo;

import java.util.LinkedList;

/**
 * The album being picked from and the pictures chosen for the next reply.
 */
public class PhotoRepository {
    private LinkedList<Photo> photos = new LinkedList<>();
    private String albumInfo = "";
    private final LinkedList<PhotoInfo> selected = new LinkedList<>();
    private final PhotoInfo emptyPhoto = PhotoInfo.empty();

    /**
     * Keeps the given list itself, so later changes made through either reference are seen by
     * both.
     */
    public void setPhotos(LinkedList<Photo> photos) {
        this.photos = photos;
    }

    public LinkedList<Photo> getPhotos() {
        return photos;
    }

    public void setAlbumInfo(String albumInfo) {
        this.albumInfo = albumInfo;
    }

    public String getAlbumInfo() {
        return albumInfo;
    }

    public synchronized void add(PhotoInfo photo) {
        selected.add(photo);
    }

    public synchronized void remove(PhotoInfo photo) {
        selected.remove(photo);
    }

    /**
     * The path must not be null, since equals is called on it.
     */
    public synchronized boolean isSelected(String path) {
        for (PhotoInfo photo : selected) {
            if (path.equals(photo.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first match, and returns at once so the loop does not go on over a list it
     * has just changed.
     */
    public synchronized void removePath(String path) {
        for (PhotoInfo photo : selected) {
            if (path.equals(photo.getPath())) {
                selected.remove(photo);
                return;
            }
        }
    }

    public synchronized int getSelectedCount() {
        return selected.size();
    }

    public LinkedList<PhotoInfo> getSelectedList() {
        return selected;
    }

    /**
     * The "add" tile of the strip.
     */
    public PhotoInfo getEmptyPhoto() {
        // One fixed instance, whose id is "empty_id" and whose path is null.
        return emptyPhoto;
    }

    public synchronized void clear() {
        selected.clear();
    }
}
