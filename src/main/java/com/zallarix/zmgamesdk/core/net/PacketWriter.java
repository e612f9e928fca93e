/*
 * Builds one outgoing packet in a growable array through a ByteBuffer view, with all multi-byte
 * fields big-endian. The expected sequence is writeHeader (length placeholder and cmd), the write
 * calls, finish to backfill the total length into the first two bytes, optionally encrypt, then
 * sending getBuffer() up to getLength(). Each write calls ensureCapacity first, which can replace
 * the array, so getBuffer is read after the last write.
 */
package com.zallarix.zmgamesdk.core.net;

import com.zallarixCC2.jni.CCJNI;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 写数据包实现类
 *
 */
public class PacketWriter {

    /**
     * When null, encrypt does nothing.
     */
    private CCJNI jni = null;
    /**
     * 协议号
     */
    int cmd;

    /**
     * 网络传输使用的字节流
     */
    byte[] buffer;

    /**
     * 写入两字节长度时使用的临时缓冲
     */
    byte[] headerBytes;
    /**
     * 用作字节流写
     */
    ByteBuffer byteBuffer;
    /**
     * byteBuffer 当前写的位置。
     */
    int position;

    /**
     * 是否需要回填长度信息
     */
    boolean headerPending;

    /**
     * 字节流的总长度
     */
    int capacity;

    /**
     * 是否已加密
     */
    boolean encrypted = false;

    public PacketWriter(CCJNI jni) {
        this.jni = jni;

        capacity = 512;

        buffer = new byte[capacity];
        headerBytes = new byte[2];
        byteBuffer = ByteBuffer.wrap(buffer);

        position = 0;
        headerPending = false;
    }

    /**
     * Doubles until value bytes fit after position, e.g. capacity 512, position 500, value 20
     * gives 1024; the new view is put back at position.
     */
    private void ensureCapacity(int value) {
        while (capacity - position < value) {
            byte[] newBuffer = new byte[capacity * 2];
            System.arraycopy(buffer, 0, newBuffer, 0, capacity);
            capacity *= 2;
            buffer = newBuffer;
            byteBuffer = ByteBuffer.wrap(buffer);
            ((Buffer) byteBuffer).position(position);
        }
    }


    public int getCmd() {
        return cmd;
    }

    /**
     * 每次新写一个数据包时的数据。
     *
     * 写入数据包的长度和头，这里，长度先设置默认为0，在结尾的时候填充长度
     *
     */
    public void writeHeader(int cmd, int uid) {
        // Writes a 2-byte length placeholder, then the 2-byte cmd; uid is not written. Also rearms
        // encrypt.
        this.cmd = cmd;
        writeShort(0);
        writeShort(cmd);
        headerPending = true;
        encrypted = false;
    }

    /**
     * 填写数据包长度信息
     */
    public void finish() {
        // Without a pending header nothing is backfilled and only the view's position is
        // re-synced.
        if (headerPending) {
            // The total counts the two length bytes and cmd too: header plus one byte plus one int
            // gives 9, written as 0x00 0x09 at offset 0.
            int length = position;
            position = 0;
            ((Buffer) byteBuffer).position(0);
            writeShort(length);
            // Restores the write end after writeShort stopped at offset 2; lengths over 65535 keep
            // only their low 16 bits.
            position = length;
            headerPending = false;
        }
        ((Buffer) byteBuffer).position(position);
    }

    /**
     * 原地加密待发出的数据
     */
    public void encrypt() {
        // Encrypts buffer[0, position) at most once per writeHeader; with a null jni nothing changes.
        // Call finish first so the length is filled in.
        if (jni != null && !encrypted) {
            jni.a(buffer, 0, position);
            encrypted = true;
        }
    }

    /**
     * 返回当前字节流的数据的长度
     */
    public int getLength() {
        return position;
    }

    public byte[] getBuffer() {
        // Returns the live array, which is usually longer than the packet and is replaced when a
        // later write grows it.
        return buffer;
    }

    /**
     * 写入一个字节
     *
     */
    public void writeByte(byte b) {
        ensureCapacity(1);
        byteBuffer.put(b);
        position = byteBuffer.position();
    }

    /**
     * 写入多个字节
     *
     */
    public void writeBytes(byte[] bytes) {
        ensureCapacity(bytes.length);
        byteBuffer.put(bytes);
        position = byteBuffer.position();
    }

    /**
     * 写入四个字节
     *
     */
    public void writeInt(int i) {
        ensureCapacity(4);
        byteBuffer.putInt(i);
        position = byteBuffer.position();
    }

    /**
     * 写入两个字节
     *
     */
    public void writeShort(int i) {
        ensureCapacity(2);
        // Keeps only the low 16 bits, high byte first: 300 becomes 0x01 0x2C.
        headerBytes[0] = (byte) ((i >> 8) & 0xFF);
        headerBytes[1] = (byte) (i & 0xFF);
        byteBuffer.put(headerBytes);
        position = byteBuffer.position();
    }

    /**
     * 写入一个GBK字符串
     *
     */
    public void writeGbkString(String s) {
        if (s == null) {
            // Null writes a zero length, which PacketReader's string readers decode as an empty
            // string, the same as for "".
            writeShort(0);
        } else {
            byte[] bytes = null;
            try {
                bytes = s.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Reserves the two-byte prefix plus the encoded bytes; the prefix is the byte count,
            // not the char count, so two Chinese characters in GBK get prefix 4.
            ensureCapacity(bytes.length + 2);
            headerBytes[0] = (byte) ((bytes.length >> 8) & 0xFF);
            headerBytes[1] = (byte) (bytes.length & 0xFF);
            byteBuffer.put(headerBytes);
            if (bytes.length != 0) {
                byteBuffer.put(bytes);
            }
            position = byteBuffer.position();
        }
    }

    /**
     * 写入一个UTF-8字符串
     *
     */
    public void writeUtf8String(String s) {
        if (s == null) {
            writeShort(0);
        } else {
            byte[] bytes = null;
            try {
                bytes = s.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Same layout as the GBK variant with UTF-8 bytes, e.g. "é" encodes to two bytes and
            // gets prefix 2.
            ensureCapacity(bytes.length + 2);
            headerBytes[0] = (byte) ((bytes.length >> 8) & 0xFF);
            headerBytes[1] = (byte) (bytes.length & 0xFF);
            byteBuffer.put(headerBytes);
            if (bytes.length != 0) {
                byteBuffer.put(bytes);
            }
            position = byteBuffer.position();
        }
    }
}
