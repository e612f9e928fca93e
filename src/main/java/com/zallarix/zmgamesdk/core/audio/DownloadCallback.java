/*
 * Receives a single boolean telling whether a download succeeded.
 */
package com.zallarix.zmgamesdk.core.audio;

public interface DownloadCallback {
    void onDownloadResult(boolean success);
}
