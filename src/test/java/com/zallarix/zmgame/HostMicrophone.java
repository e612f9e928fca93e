package com.zallarix.zmgame;

import android.media.MediaRecorder;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The device's microphone (for the start and the tests that name it in @Config): a recording
 * writes its file as a MediaRecorder does on a device, here the room's noise, 8000 bytes a second
 * recorded.
 */
@Implements(MediaRecorder.class)
public class HostMicrophone extends ShadowMediaRecorder {
    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = System.currentTimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        byte[] noise = new byte[(int) (System.currentTimeMillis() - startedAt) * 8];
        new Random().nextBytes(noise);
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(noise);
        } catch (IOException e) {
            throw new IllegalStateException("the recording's file cannot be written", e);
        }
    }
}
