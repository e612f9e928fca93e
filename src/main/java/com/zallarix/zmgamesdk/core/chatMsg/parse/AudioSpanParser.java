/*
 * Handles incoming audio spans. parseAudio builds a PlainElement over a localized "voice" label,
 * registers the message by hash with the chat helper, and calls downloadAudio. downloadAudio
 * checks that the file name stays inside the audio directory, then either reports an existing file
 * or queues a download task for the hash's URL. isInAudioDir does the path check with canonical
 * paths.
 */
package com.zallarix.zmgamesdk.core.chatMsg.parse;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.audio.AudioDownloadTask;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.element.PlainElement;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class AudioSpanParser extends SpanParserBase {

    /**
     * Appends the localized voice label as text, with a PlainElement over it carrying file name,
     * hash, duration and the recognised text, if known. It then registers the message and starts the download.
     */
    public static void parseAudio(SpanSegment segment, ParsedMessage parseResult,
                                  int offset, ChatMessage chatMessage) {
        JSONObject dataJson = (JSONObject) segment.getData();
        // optString and optInt yield "" and 0 for missing keys, so a partial object still produces
        // a span.
        String encryptName = dataJson.optString("file");
        String hash = dataJson.optString("hash");
        int duration = dataJson.optInt("time");
        // The recognised text is looked up in the audio cache by hash, not read from the span.
        String text = SDKCore.getInstance().getPayHelper().getAudioCache().getText(hash);
        // Needs the SDK activity to resolve the string resource.
        String msg = ZMGameSDK.defaultSDK().getActivity().getString(R.string.voice);
        PlainElement plainSpanData = new PlainElement();
        plainSpanData.setFileName(encryptName);
        plainSpanData.setHash(hash);
        plainSpanData.setDuration(duration);
        plainSpanData.setText(text);
        // The range covers only the label, for example 0..label length when this is the first
        // segment.
        plainSpanData.setRange(offset, offset + msg.length());
        appendText(msg, parseResult);
        appendSpan(plainSpanData, parseResult);
        SDKCore.getInstance().getChatHelper().saveAudioMessage(hash,chatMessage);
        // The returned state is not used here; the download itself runs through the queue.
        downloadAudio(encryptName,hash,chatMessage);
    }
    /**
     * 下载录音文件
     * @return 1: 语音文件已存在，2: 文件下载地址无效，3: 已提交下载
     */
    public static  int downloadAudio(String filename,String hash,ChatMessage chatMessage){

        Logger.debug("audio download");

        // Starts as 3, "submitted", and is overwritten when the file exists or no URL is found.
        int downloadState=3;//1: 语音文件已存在，2: 文件下载地址无效，3: 已提交下载
        // A name that is empty or resolves outside the audio directory returns 2 before any file
        // lookup or download.
        if(!isInAudioDir(filename)){
            Logger.error("audio download invalid file name");
            return 2;
        }
        // The file name is appended straight to the directory string, the same way isInAudioDir
        // builds its path.
        if(FileUtils.exists(FileUtils.getDirectory("U_AUDIO") + filename)){
            chatMessage.setDownloadState(3);
            downloadState=1;

        }else{

            SDKCore.getInstance().getChatHelper().loadAudioMessage(hash,chatMessage);
            String messageId = chatMessage.getMsgId();
            String audioUrl =  SDKCore.getInstance().getPayHelper()
                    .getAudioHelper().getAudioUrl(hash);
            // With no URL no task is queued and 2 is returned.
            if(TextUtils.isEmpty(audioUrl)){
                downloadState=2;
            }else{
                // A return of 3 only means the task was queued, not that the download finished.
                AudioDownloadTask task = new AudioDownloadTask(messageId,audioUrl,filename,hash);
                SDKCore.getInstance().getDownloadQueue().addTask(task);
            }
        }

        return downloadState;
    }

    /**
     * Canonical paths resolve "." and ".." parts, so a name like "../x" gives a target outside
     * base and is rejected.
     */
    private static boolean isInAudioDir(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return false;
        }
        try {
            String basePath = FileUtils.getDirectory("U_AUDIO");
            String base = new File(basePath).getCanonicalPath();
            String target = new File(basePath + filename).getCanonicalPath();
            // The trailing separator keeps a sibling such as base + "2/x" from passing the prefix
            // test and makes the directory itself fail.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // When the paths cannot be resolved the name is treated as outside the directory.
            return false;
        }
    }



}
