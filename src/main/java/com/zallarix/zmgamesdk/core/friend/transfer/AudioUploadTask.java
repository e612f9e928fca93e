/*
 * Uploads a recorded voice clip for a chat message, then finishes that message on the caller's
 * side. run tries each configured upload server in turn and keeps the response it ends on.
 * onTaskFinished parses that response and decodes the returned URL. It then caches the clip by its
 * file hash, sends the record through the protocol that the audio key's status selects, and
 * notifies the chat helper and chat manager. When auto-translate is on, recognition callbacks on
 * the temporary file go to reportResult, which sends the text, caches it and writes it into the
 * message's plain element; any failure shows a toast and marks the message as not sent.
 */
package com.zallarix.zmgamesdk.core.friend.transfer;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.audio.AudioRecognizer;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.element.Element;
import com.zallarix.zmgamesdk.core.chatMsg.element.PlainElement;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.FileUtils2;
import com.zallarix.zmgamesdk.core.misc.StatusInfo;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.protocol.AudioUploadReporter;
import com.zallarix.zmgamesdk.core.protocol.ChatResourceProtocol;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class AudioUploadTask extends BaseUploadTask {
	private SDKCore sdk;
    private int taskType;
    private String audioKey;
    private int uploadType;
    private int mediaType;
    private int mediaId;
    private String audioDir;
    private String uploadResult;
    private ChatMessage chatMessage;
    private String tempFilePath;
    private String filePath;

    public AudioUploadTask(SDKCore sdk, int taskType, String audioKey, String filePath, ChatMessage message, String tempFile) {
        super(filePath);
        this.sdk = sdk;
        this.taskType = taskType;
        this.audioKey = audioKey;

        // The key's status picks the media type: 0 gives media type 0 and 100 gives 5, and in both
        // cases statusText must be a decimal id or parseInt throws NumberFormatException. Any
        // other status leaves mediaId and mediaType at 0.
        StatusInfo sInfo = Account.parseKey(audioKey);
        uploadType = sInfo.status;
        switch (uploadType) {
            case 0:
                this.mediaId = Integer.parseInt(sInfo.statusText);
                this.mediaType = 0;
                break;
            case 100:
                this.mediaId = Integer.parseInt(sInfo.statusText);
                this.mediaType = 5;
                break;
        }
        this.filePath = filePath;
        audioDir = FileUtils.getDirectory("U_AUDIO");
        chatMessage = message;

        Logger.debug("upload newTask " + taskType + " / " + audioKey);

        // tempFilePath is the file that recognition reads and deleteFile removes, while filePath
        // is the file that is uploaded, hashed and measured.
        this.tempFilePath = tempFile;
    }

    @Override
    public void run() {
        UploadTaskInfo request = new UploadTaskInfo(taskType, mediaId, mediaType, filePath, audioDir);
        List<String> urls = SDKCore.getInstance().getConfigStore().getUploadUrls();
        // With no servers configured, uploadResult stays null, so onTaskFinished reports a
        // failure.
        if (urls != null && urls.size() > 0) {
            // try each upload server until one reports success
            for (int i = 0; i < urls.size(); i++) {
                // uploadResult is overwritten on each pass, so after the loop it holds the first
                // success or, if none succeeded, whatever the last server returned, possibly null.
                uploadResult = AudioUploader.upload(urls.get(i), request);
                if (uploadResult != null) {
                    String[] result = parseResult(uploadResult);
                    if (result.length > 0 && "0".equals(result[0])) {
                        break;
                    }
                }
            }
            Logger.info("upload audio result:" + uploadResult);
            return;
        }
        Logger.error("upload urls is null");
    }

    @Override
    public void onTaskFinished(Context context) {
        DebugStackLogger.info("m_ret =" + uploadResult);

        // A message no longer stored under this key is dropped with only a log line, without the
        // failure toast.
        if (!sdk.getChatHelper().getMessages(audioKey).containsKey(chatMessage.getMsgId())) {
            Logger.error("CCUploadAudioTask.onTaskFinishNotify: 消息不存在");
            return;
        }

        String resultCode = null;
        String[] result = null;
        if (uploadResult != null) {
            result = parseResult(uploadResult);
            resultCode = result[0];
        }
        File file = new File(filePath);
        // Success needs a non-null response, code "0" and the uploaded file still on disk; for
        // example "result:0,abc" gives code "0" and encoded URL "abc".
        if (uploadResult == null || !"0".equals(resultCode) || !file.exists()) {
            notifyUploadFailed();
            return;
        }

        // A success response whose second field is missing or empty still counts as a failure.
        String encodedUrl = result.length > 1 ? result[1] : null;
        final String url;
        if (TextUtils.isEmpty(encodedUrl)) {
            notifyUploadFailed();
            return;
        } else {
            try {
                url = URLDecoder.decode(encodedUrl, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                notifyUploadFailed();
                return;
            }
        }

        // The Base64 file name is the cache key for both the URL stored here and the text stored
        // in reportResult; a null name aborts as a failure.
        final String fileHash = FileUtils2.getFileBase64Name(filePath);
        if (fileHash == null) {
            notifyUploadFailed();
            return;
        }
        // The length is narrowed to int, and this same value goes to the cache and to both server
        // reports.
        final int fileLength = (int) file.length();
        sdk.getPayHelper().getAudioCache()
                .putAudio(fileHash, url, fileLength);

        // Recognition runs on the temporary file, not the uploaded one. Both callbacks go through
        // reportResult, which deletes that file; without recognition it is deleted here. onError
        // passes null text.
        if(SDKConfig.autoTranslateEnabled) {
            AudioRecognizer.getInstance().recognize(tempFilePath, new AudioRecognizer.RecognitionCallback() {

                @Override
                public void onResult(String text) {
                    reportResult(audioKey, fileHash, url, text, fileLength);
                }

                @Override
                public void onError(String text) {
                    reportResult(audioKey, fileHash, url, null, fileLength);
                }
            });
        } else {
            deleteFile(tempFilePath);
        }

        // Status 0 sends a resource record through ChatResourceProtocol and 100 reports through
        // AudioUploadReporter. Any other status sends nothing but still updates the message below,
        // and sending does not depend on the recognition outcome.
        switch (Account.parseKey(audioKey).status) {
            case 0:
                ChatResourceProtocol.sendResourceRecord(sdk, audioKey, url, fileHash, fileLength);
                break;
            case 100:
                AudioUploadReporter.report(sdk, audioKey, url, fileHash, fileLength);
                break;
        }

        sdk.getChatHelper().onMessageUpdated(audioKey, chatMessage);
        sdk.getChatManager().onMessageUpdated(audioKey, chatMessage);

        Logger.debug("录音 上传 " + filePath);
        Logger.debug("录音 fn=" + filePath.substring(filePath.lastIndexOf("/") + 1));
    }

    private void notifyUploadFailed() {
        SDKCore.getInstance().showToast(R.string.zm_sdk_upload_audio_fail);

        // The message is identified by chat type, sender, target, send time and sequence, and its
        // send status is set to false.
        SDKCore.getInstance().getChatManager().updateSendStatus(chatMessage.getChatType(),
                chatMessage.getSenderId(), chatMessage.getTargetId(), chatMessage.getSendTime(), chatMessage.getSeq(), false);
    }

    /**
     * Splits on commas and strips "result:" from the first field, so element 0 is the code and
     * element 1 the URL-encoded address; it returns null only for null input.
     */
    private String[] parseResult(String result) {
        if (result == null) {
            return null;
        }

        String[] parsed = result.split(",");
        parsed[0] = parsed[0].replaceAll("result:", "");

        return parsed;
    }

    private void reportResult(final String audioKey, final String fileHash, final String url, String text, int length) {
        deleteFile(tempFilePath);

        // Empty or null text, including onError's null, is not sent but replaced by the localized
        // auto-translate failure string, which is still cached and shown.
        if (!TextUtils.isEmpty(text)) {
            switch (Account.parseKey(audioKey).status) {
                case 0:
                    ChatResourceProtocol.sendRecordText(SDKCore.getInstance(), audioKey, fileHash, url, text);
                    break;
                case 100:
                    AudioUploadReporter.report(sdk, audioKey, url, fileHash, length, text);
                    break;
            }
        } else {
            text = ZMGameSDK.defaultSDK().getActivity().getString(R.string.auto_translate_fail);
        }

        sdk.getPayHelper().getAudioCache().putText(fileHash, url, text);

        Element element = chatMessage.getBody().getElement();
        // Only a PlainElement body receives the text; other element types stay unchanged and no
        // refresh happens.
        if (element instanceof PlainElement) {
            ((PlainElement) element).setText(text);
            sdk.getChatHelper().refresh();
        }
    }

    private void deleteFile(String filePath) {
        File file = new File(filePath);
        // Missing paths and directories are skipped; only a failed delete of an existing file is
        // logged.
        if (file.isFile() && !file.delete()) {
            Logger.error("ChatMSgMgrBG delete audio file fail");
        }
    }
}
