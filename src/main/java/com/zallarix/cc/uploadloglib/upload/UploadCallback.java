package com.zallarix.cc.uploadloglib.upload;

/**
 * What a scheduled upload asks of its owner: which files go (configure), where the archive is
 * built (getPath), and what went wrong (onError, with LogUploader's ERROR_ codes or 13 for bad
 * register parameters).
 */
public interface UploadCallback {
    void onError(int code, String message, String detail);

    /**
     * Fills the request; path and token are those of the server's upload URL. Null cancels.
     */
    UploadRequest configure(UploadRequest request, String path, String token);

    /**
     * Local path of the file called name (the upload archive) for this upload.
     */
    String getPath(String name, String path, String token);
}
