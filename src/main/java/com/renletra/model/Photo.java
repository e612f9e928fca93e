package com.renletra.model;

/**
 * A picture of the device's albums.
 */
public class Photo {
    private final String path;
    private final long dateTaken;

    public Photo(String path, long dateTaken) {
        this.path = path;
        this.dateTaken = dateTaken;
    }

    public String getPath() {
        return path;
    }

    /**
     * When it was taken, in ms: albums list the newest first.
     */
    public Long getSortKey() {
        return dateTaken;
    }
}
