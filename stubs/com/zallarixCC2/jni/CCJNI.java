package com.zallarixCC2.jni;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the vendor's native link cipher (no registry serves it). A keyed stream transform:
 * the keystream is SHA-256(key, block counter), XORed over the bytes in order. a() transforms what
 * this end sends and b() what it receives, each with its own position, so the other end undoes a
 * stream with the same class and key (its b() follows our a(), its a() our b()). With no key set
 * the bytes pass unchanged, as the link starts in clear text.
 */
public class CCJNI {

    private byte[] key = null;
    private long sendPos = 0;
    private long receivePos = 0;

    /** Resets both stream positions (called with 0 when a reader is made). */
    public synchronized void a(int state) {
        setState(state);
    }

    /** Transforms outgoing bytes in place. */
    public synchronized void a(byte[] buf, int off, int len) {
        sendPos = transform(buf, off, len, sendPos);
    }

    /** Transforms incoming bytes in place. */
    public synchronized void b(byte[] buf, int off, int len) {
        receivePos = transform(buf, off, len, receivePos);
    }

    /** 0 drops the key and restarts both streams. */
    public synchronized void setState(int state) {
        if (state == 0) {
            key = null;
        }
        sendPos = 0;
        receivePos = 0;
    }

    /** Session key of the main link (the GetKey reply). */
    public synchronized void sendBytes(byte[] bytes) {
        setKey(bytes);
    }

    /** Session key of the voice link. */
    public synchronized void setLoginBytes(byte[] bytes) {
        setKey(bytes);
    }

    private void setKey(byte[] bytes) {
        key = bytes == null ? null : bytes.clone();
        sendPos = 0;
        receivePos = 0;
    }

    private long transform(byte[] buf, int off, int len, long pos) {
        if (key == null) {
            return pos;
        }
        byte[] block = null;
        for (int i = 0; i < len; i++, pos++) {
            if (block == null || pos % 32 == 0) {
                block = keyBlock(pos / 32);
            }
            buf[off + i] ^= block[(int) (pos % 32)];
        }
        return pos;
    }

    private byte[] keyBlock(long counter) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(key);
            digest.update(ByteBuffer.allocate(8).putLong(counter).array());
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
