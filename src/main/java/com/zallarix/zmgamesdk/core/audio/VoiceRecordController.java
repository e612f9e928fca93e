/*
 * Records a voice clip into a timestamped temp file under U_AUDIO and, when the finger is lifted,
 * either deletes it or turns it into a voice message. startRecording has to run before
 * stopRecording. tempPath is the shared state between them: it is null when nothing is recording
 * or the recorder refused to start. A clip that is kept is copied to a file named by its hash and
 * described by a type 4 JSON span. The resulting message is added to the chat through the chat
 * helper right away, then queued for upload along with the temp path.
 */
package com.zallarix.zmgamesdk.core.audio;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMsgManager;
import com.zallarix.zmgamesdk.core.chatMsg.pack.SpanPacker;
import com.zallarix.zmgamesdk.core.friend.bar.ChatBarController;
import com.zallarix.zmgamesdk.core.friend.transfer.AudioUploadTask;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.FileUtils2;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hold-to-record of the chat bar. A recording of at least a second that was not dragged away
 * becomes a voice message in the bar's chat: its file is kept in U_AUDIO under its hash, shown at
 * once, uploaded, and sent when the upload ends.
 */
public class VoiceRecordController {
    /**
     * Compared directly with the duration that stop() returns: 999 is dropped and 1000 is kept.
     */
    private static final int MIN_DURATION = 1000;
    private ChatBarController chatBar;
    private String tempPath = null;
    private boolean cancelled = false;

    public void setChatBar(ChatBarController chatBar) {
        this.chatBar = chatBar;
    }

    public void startRecording() {
        // Reset on every start, so a cancel from the previous recording does not carry over.
        cancelled = false;
        tempPath = FileUtils.getDirectory("U_AUDIO") + "record_" + System.currentTimeMillis() + ".tmp";
        // If the recorder refuses to start, tempPath stays null, and stopRecording then only stops
        // the recorder and returns.
        if (!recorder().start(tempPath)) {
            tempPath = null;
        }
    }

    /**
     * The finger left the button: the recording is sent unless it is cancelled.
     */
    public void stopRecording(boolean cancel) {
        // The recorder is stopped before the null check, so it is stopped even when start failed.
        int duration = recorder().stop();
        if (tempPath == null) {
            return;
        }
        String recorded = tempPath;
        // Cleared before the decision, so a second stop (such as cancelRecording after release)
        // finds null and does nothing.
        tempPath = null;
        // Example: a clip of 800 is deleted even when nothing cancelled it.
        if (cancel || cancelled || duration < MIN_DURATION) {
            FileUtils.delete(recorded);
            return;
        }
        sendVoice(recorded, duration);
    }

    /**
     * While true, letting go drops the recording.
     */
    public void updateCancelState(boolean cancel) {
        cancelled = cancel;
    }

    public void cancelRecording() {
        stopRecording(true);
    }

    private AudioPlayer.Recorder recorder() {
        return SDKCore.getInstance().getAudioPlayer().getRecordManager();
    }

    private void sendVoice(String recorded, int duration) {
        SDKCore core = SDKCore.getInstance();
        String chatKey = chatBar.getChatKey();
        String hash = FileUtils2.getFileBase64Name(recorded);
        String filePath = FileUtils.getDirectory("U_AUDIO") + hash;
        // If there is no hash or the copy fails, the temp file is removed and nothing is shown or
        // sent.
        if (hash == null || !copy(recorded, filePath)) {
            FileUtils.delete(recorded);
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("span_type", 4);
            data.put("encrypt_file_name", hash);
            data.put("audio_hash", hash);
            data.put("duration", duration);
        } catch (JSONException e) {
            Logger.error("VoiceRecordController: " + e.getMessage());
            return;
        }
        // The message is added before the upload, so it shows in the chat at once in the sending
        // state set by createMessage.
        ChatMessage message = ChatMsgManager.createMessage(chatKey, SpanPacker.encodeObject(data));
        core.getChatHelper().addMessage(message);
        core.getUploadQueue().addTask(new AudioUploadTask(core, 0, chatKey, filePath, message, recorded));
    }

    /**
     * Copies in 8 KB chunks until read returns no more bytes; an IOException is logged and
     * reported as false.
     */
    private static boolean copy(String from, String to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(new File(to))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Logger.error("VoiceRecordController, cannot keep " + from + ": " + e.getMessage());
            return false;
        }
    }
}
