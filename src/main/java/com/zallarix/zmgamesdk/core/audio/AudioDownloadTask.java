/*
 * Checks whether a voice file already exists locally and otherwise fetches it through
 * AudioUploader.download, then reports the outcome to the chat helper. run records the outcome in
 * status and onTaskFinished reads it, so run must finish first. If run never executes, status
 * stays 0 and a failure is reported.
 */
package com.zallarix.zmgamesdk.core.audio;

import android.content.Context;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.friend.transfer.BaseUploadTask;
import com.zallarix.zmgamesdk.core.friend.transfer.AudioUploader;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.io.File;

/**
 * Downloads one voice file into the U_AUDIO directory and reports the result to the chat helper
 * under audioHash.
 */
public class AudioDownloadTask extends BaseUploadTask{
    private String messageId = null;
    private String url = null;
    private String fileName = null;
    private String filePath = null;
    private String audioHash = null;
    // 0 = failed, 1 = downloaded, 2 = already present locally
    private int status = 0;

    public AudioDownloadTask(String messageId, String url, String fileName, String audioHash) {
        super(fileName);

        this.messageId = messageId;
        this.url = url;
        // The raw url is replaced by its UrlConfig-formatted form, which is what run downloads and
        // what the failure log prints.
        this.url = UrlConfig.formatUrl(url);
        this.fileName = fileName;
        this.filePath = FileUtils.getDirectory("U_AUDIO") + fileName;
        this.audioHash = audioHash;
    }


    @Override
    public void run() {
        // Only the existence of filePath is checked, so any file already there under this name is
        // accepted as it is and no download happens.
        final File f = new File(filePath);
        if (f.exists()) {
            status = 2;

        } else {
            if (AudioUploader.download(url, filePath)) {
                status = 1;
            } else {
                status = 0;
            }
        }
    }

    @Override
    public void onTaskFinished(Context context) {
        // Statuses 1 and 2 both map to chat audio status 3, and status 0 maps to 2.
        // notifyAudioTaskDone runs in every case, after the status update.
        if (status == 0) {
            Logger.error("语音下载失败 fileName: " + fileName + " url: " + url);
            SDKCore.getInstance().getChatHelper().updateAudioStatus(audioHash, 2);
        }else{
            Logger.debug("audio downloadAudioTask success");
            SDKCore.getInstance().getChatHelper().updateAudioStatus(audioHash, 3);
        }
        SDKCore.getInstance().getChatHelper().notifyAudioTaskDone(audioHash);
    }

}
