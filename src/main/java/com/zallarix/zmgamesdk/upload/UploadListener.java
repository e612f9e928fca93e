/*
 * Declares onReset, which ArchiveUploadManager relays to its owner after every upload event.
 */
package com.zallarix.zmgamesdk.upload;

public interface UploadListener {

    void onReset();
}
