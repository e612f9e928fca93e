package com.renletra.model;

/**
 * A picture chosen to go with a reply. The strip's "add" tile is a PhotoInfo with the id
 * "empty_id"; any other picture's id is its path.
 */
public class PhotoInfo {
    private String id = null;
    private String path = null;
    private String originalPath = null;
    private String thumbPath = null;
    private String name = "";
    private int type = 0;

    public static PhotoInfo empty() {
        PhotoInfo info = new PhotoInfo();
        info.id = "empty_id";
        return info;
    }

    public String getId() {
        return id == null ? path : id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 0 a photo.
     */
    public void setType(int type) {
        this.type = type;
    }
}
