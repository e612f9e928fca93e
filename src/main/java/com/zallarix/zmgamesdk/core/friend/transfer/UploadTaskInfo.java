package com.zallarix.zmgamesdk.core.friend.transfer;

import java.io.File;

/**
 * One file to upload: what it belongs to (media type 0 a friend chat, 5 a game room; media id the
 * user or room) and the directory that keeps its resume state. The task type does not change
 * how a file is uploaded.
 */
public class UploadTaskInfo {
    private final int mediaId;
    private final int mediaType;
    private final String filePath;
    private final String directory;

    public UploadTaskInfo(int taskType, int mediaId, int mediaType, String filePath, String directory) {
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        this.filePath = filePath;
        this.directory = directory;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getType() {
        return mediaType;
    }

    public int getUid() {
        return mediaId;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileName() {
        return new File(filePath).getName();
    }
}
