package com.zallarix.zmgamesdk.core.audio;

import com.zallarix.zmgamesdk.core.misc.MainThread2;

/**
 * Stand-in for the speech-to-text engine that turns a voice message into text. No served package
 * recognises speech from a file, so this stand-in recognises nothing: every request ends in
 * onError, on the main thread, and the rows show their failure text.
 */
public class AudioRecognizer {
    private static final AudioRecognizer instance = new AudioRecognizer();

    public static AudioRecognizer getInstance() {
        return instance;
    }

    public void recognize(final String path, final RecognitionCallback callback) {
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                callback.onError("no speech engine for " + path);
            }
        });
    }

    public interface RecognitionCallback {
        void onResult(String text);

        void onError(String text);
    }
}
