/*
 * Holds at most one MediaPlayer and the message it plays. play always stops what is playing first,
 * so only one voice message plays at a time. Tapping the playing message stops it, and a finished
 * track clears itself through stopAll. The chat view is refreshed after the playing state changes.
 * The nested Recorder is separate: it keeps one MediaRecorder and reports how long each recording
 * ran.
 */
package com.zallarix.zmgamesdk.core.audio;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.element.Element;
import com.zallarix.zmgamesdk.core.chatMsg.element.PlainElement;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

/**
 * Plays voice messages, one at a time, from their files in U_AUDIO, and owns the recorder that
 * makes them. Playing a message marks it read; tapping the playing one stops it.
 */
public class AudioPlayer {
    private final Recorder recorder = new Recorder();
    private MediaPlayer player = null;
    private ChatMessage playing = null;

    public Recorder getRecordManager() {
        return recorder;
    }

    public synchronized void play(ChatMessage message) {
        // Taken before stopAll, which clears playing; a second tap on the same message therefore
        // only stops it.
        boolean same = message == playing;
        stopAll();
        Element element = message.getBody().getElement();
        // Messages whose element is not a PlainElement have no file to play, so they only stop the
        // current one.
        if (same || !(element instanceof PlainElement)) {
            return;
        }
        String path = FileUtils.getDirectory("U_AUDIO") + ((PlainElement) element).getFileName();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAll();
                }
            });
            player.prepare();
            player.start();
            // playing and the read flag are set only after start succeeds, so a file that fails to
            // open leaves the message unread.
            playing = message;
            message.setPlaying(true);
            message.setUnread(false);
        } catch (Exception e) {
            Logger.error("AudioPlayer, cannot play " + path + ": " + e.getMessage());
            player.release();
            player = null;
        }
        // Runs whether or not playback started, so the view also drops the play mark of the
        // message stopped above.
        SDKCore.getInstance().getChatHelper().refresh();
    }

    public synchronized void stopAll() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (playing != null) {
            playing.setPlaying(false);
            playing = null;
            SDKCore.getInstance().getChatHelper().refresh();
        }
    }

    /**
     * Records the microphone into an AAC file.
     */
    public static class Recorder {
        private MediaRecorder mediaRecorder = null;
        private long startTime = 0;

        public synchronized boolean start(String path) {
            // Any recording still running is ended first and its duration is thrown away.
            stop();
            try {
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setOutputFile(path);
                mediaRecorder.prepare();
                mediaRecorder.start();
                // Taken after start returns, so prepare time is not counted.
                startTime = System.currentTimeMillis();
                return true;
            } catch (Exception e) {
                Logger.error("Recorder, cannot record " + path + ": " + e.getMessage());
                // Releases the partly set up recorder so the next start begins from nothing.
                stop();
                return false;
            }
        }

        /**
         * @return how long it recorded, in ms; 0 when it was not recording
         */
        public synchronized int stop() {
            if (mediaRecorder == null) {
                return 0;
            }
            // For example, started at 1000 ms and stopped at 4500 ms gives 3500.
            int duration = (int) (System.currentTimeMillis() - startTime);
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                duration = 0;
            }
            mediaRecorder.release();
            mediaRecorder = null;
            return duration;
        }
    }
}
