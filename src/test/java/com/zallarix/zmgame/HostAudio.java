package com.zallarix.zmgame;

import android.media.AudioTrack;
import android.os.SystemClock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The device's sound output (for the start and the tests that name it in @Config): a blocking
 * write of 16-bit samples to an AudioTrack returns once they would have played, as on a device,
 * where Robolectric's takes none at once; so a thread that streams sound is paced by it.
 */
@Implements(value = AudioTrack.class, isInAndroidSdk = false)
public class HostAudio extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        if (blocking) {
            SystemClock.sleep(size * 1000L / ((long) track.getSampleRate() * track.getChannelCount()));
        }
        return size;
    }
}
