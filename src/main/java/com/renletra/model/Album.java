package com.renletra.model;

import java.util.LinkedList;

/**
 * One album of the device: its name and pictures.
 */
public class Album {
    private final String name;
    private final LinkedList<Photo> photos = new LinkedList<>();

    public Album(String name) {
        this.name = name;
    }

    public LinkedList<Photo> getPhotos() {
        return photos;
    }

    public String getAlbumInfo() {
        return name;
    }
}
