/*
 * One callback for the end of a download flow.
 */
package com.zallarix.zmgamesdk.cloud.download;

public interface ArchiveCallback {
    /**
     * 下载流程结束时回调
     */
    void onDownloadDone();
}
