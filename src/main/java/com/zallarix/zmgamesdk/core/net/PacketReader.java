/*
 * Accumulates incoming bytes in a growable array and decodes big-endian fields from it. Bytes
 * arrive either through readFrom, which appends one stream read after the field limit, or through
 * setData, which adopts a whole array. The read and skip methods advance a ByteBuffer view over
 * the same array and copy its position into the field position after each step. decrypt, discard
 * and seek act on the region up to limit, and discard shifts the bytes that remain after a
 * consumed prefix to the front.
 */
package com.zallarix.zmgamesdk.core.net;

import com.zallarixCC2.jni.CCJNI;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 读数据包实现类
 *
 */
public class PacketReader {

    /**
     * Used by the constructor and by decrypt; decrypt dereferences it, so decrypt needs a non-null
     * jni even though the constructor accepts null.
     */
    private final CCJNI jni;

    /**
     * 可以动态增长的字节流缓冲区
     */
    private int bufferSize = 8192;
    /**
     * 用来缓存读取网络的数据, 避免频繁分配空间
     */
    private byte[] streamTemp = new byte[bufferSize];

    /**
     * Backing array for byteBuffer; every swap of this array (grow, setData) is followed by a
     * rewrap, since a wrapped view keeps pointing at the old array.
     */
    private byte[] buffer = new byte[bufferSize];
    /**
     * Scratch space for discard, replaced by a larger array when the bytes to keep exceed its
     * length.
     */
    private byte[] tempBuffer = new byte[1024];

    /**
     * 用来设置从哪里获取数据, 以及判断剩余多少数据, 以及获取最后位置
     */
    private ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);

    /**
     * 当前读取的位置
     */
    private int position = 0;

    /**
     * 写入数据时, 缓存的大小
     */
    private int limit = 0;

    public PacketReader(CCJNI jni) {
        this.jni = jni;
        if (jni != null) {
            jni.a(0);
        }
    }

    /**
     * Doubles the array, e.g. 8192 to 16384, copying all old bytes and restoring the read position
     * on the new view; limit is unchanged.
     */
    private void grow() {
        byte[] newBuffer = new byte[bufferSize * 2];
        System.arraycopy(buffer, 0, newBuffer, 0, bufferSize);
        bufferSize *= 2;
        buffer = newBuffer;
        byteBuffer = ByteBuffer.wrap(buffer);
        ((Buffer) byteBuffer).position(position);
    }

    public void setData(byte[] data) {
        // The given array is used directly, not copied, and its length becomes both bufferSize and
        // limit, so a later readFrom grows from that size.
        bufferSize = data.length;
        buffer = data;
        byteBuffer = ByteBuffer.wrap(buffer);
        ((Buffer) byteBuffer).position(0);

        this.position = 0;
        this.limit = data.length;
    }

    void decrypt(int pos) {
        // Hands buffer with offset pos and length limit - pos to jni.b.
        jni.b(buffer, pos, limit - pos);
    }

    void reset() {
        ((Buffer) byteBuffer).position(0);
        position = 0;
        limit = 0;
    }

    void discard(int pos) {
        // Keeps the limit - pos bytes after pos and moves them to index 0: with limit 100 and pos
        // 30, bytes 30..99 become 0..69 and limit becomes 70.
        limit = limit - pos;
        if (tempBuffer.length < limit) {
            tempBuffer = new byte[limit];
        }
        System.arraycopy(buffer, pos, tempBuffer, 0, limit);
        ((Buffer) byteBuffer).position(0);
        byteBuffer.put(tempBuffer, 0, limit);
        // The put leaves the view at the end of the moved bytes, so position equals the new limit;
        // seek is needed to read from the start again.
        position = byteBuffer.position();
    }

    void seek(int pos) {
        // byteBuffer.limit() is the array length, not the limit field, so any pos inside the array
        // is accepted; a larger pos is ignored without error.
        if (pos <= byteBuffer.limit()) {
            this.position = pos;
            ((Buffer) this.byteBuffer).position(pos);
        }
    }

    /**
     * 返回读取的位置
     */
    int getPosition() {
        return this.position;
    }

    /**
     * 返回读取的最后位置
     */
    public int getLength() {
        return limit;
    }

    /**
     * 从网络获取数据, 写入本对象
     *
     */
    void readFrom(InputStream sock) {
        try {
            // One read per call, up to streamTemp's 8192 bytes; end of stream (-1) leaves the
            // object unchanged.
            int read = sock.read(streamTemp);
            if (read == -1) {
                return;
            }
            // Doubles until the free tail fits: with bufferSize 8192, limit 8000 and read 500, one
            // grow gives 16384.
            while (bufferSize - limit < read) {
                grow();
            }
            System.arraycopy(streamTemp, 0, buffer, limit, read);
            limit += read;
        } catch (Throwable e) {
            // Rethrows IOException and any other Throwable unchanged, without a checked-exception
            // declaration.
            throw rethrow(e);
        }
    }

    public byte readByte() {
        byte result = byteBuffer.get();
        position = byteBuffer.position();
        return result;
    }

    public byte[] readBytes(int length) {
        byte[] result = new byte[length];
        byteBuffer.get(result, 0, length);
        position = byteBuffer.position();
        return result;
    }

    public int readInt() {
        int i = byteBuffer.getInt();
        position = byteBuffer.position();
        return i;
    }

    public String readIntAsString() {
        int i = byteBuffer.getInt();
        position = byteBuffer.position();
        return String.valueOf(i);
    }

    public int readUnsignedShort() {
        int i = 0;
        // Big-endian: bytes 0x01 0x02 give 258; the result is always in 0..65535.
        i += (byteBuffer.get() & 0xFF) << 8;
        i += (byteBuffer.get() & 0xFF);
        position = byteBuffer.position();
        return i;
    }

    public String readGbkString() {
        String s = "";
        int value = readUnsignedShort();
        // A zero prefix returns an empty string and consumes only the two prefix bytes;
        // PacketWriter writes this prefix for both null and empty strings.
        if (value == 0) {
            return s;
        }
        ensureAvailable(value);
        byte[] bytes = new byte[value];
        byteBuffer.get(bytes, 0, value);
        try {
            s = new String(bytes, "GBK");
        } catch (UnsupportedEncodingException e) {
            return s;
        }

        position = byteBuffer.position();
        // Strips every trailing CRLF pair, so "ab\r\n\r\n" becomes "ab"; a lone trailing \r or \n
        // stays.
        while (s.endsWith("\r\n")) {
            s = s.substring(0, s.length() - "\r\n".length());
        }
        return s;
    }

    public String readUtf8String() {
        String s = "";
        int value = readUnsignedShort();
        if (value == 0) {
            return s;
        }

        byte[] bytes = new byte[value];

        ensureAvailable(value);
        byteBuffer.get(bytes, 0, value);

        try {
            s = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }

        position = byteBuffer.position();
        while (s.endsWith("\r\n")) {
            s = s.substring(0, s.length() - "\r\n".length());
        }
        // NULs are stripped after CRLF, so "ab\r\n\0" ends as "ab\r\n".
        while (s.endsWith("\0")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    public int remaining() {
        // Counts to the end of the array rather than to the limit field; the two match after
        // setData.
        return byteBuffer.remaining();
    }

    public byte[] readBytesWithLength() {
        int len = readUnsignedShort();
        return readBytes(len);
    }

    public void skip(int value) {
        // Moves both positions by value; a target outside the array makes Buffer.position throw
        // IllegalArgumentException.
        if (value != 0) {
            position += value;
            ((Buffer) byteBuffer).position(position);
        }
    }

    public void skipByte() {
        skip(1);
    }

    public void skipShort() {
        skip(2);
    }

    public void skipInt() {
        skip(4);
    }

    public void skipBytesWithLength() {
        int len = readUnsignedShort();
        skip(len);
    }

    private void ensureAvailable(int value) {
        // On a short buffer it rewinds and reads limit bytes from index 0, leaving the view at
        // limit, then throws BufferUnderflowException before any string bytes are taken.
        if (value > byteBuffer.remaining()) {
            ((Buffer) byteBuffer).rewind();
            readBytes(limit);
            throw new BufferUnderflowException();
        }
    }

    /**
     * Casting to the unchecked type parameter lets callers write throw rethrow(e) and propagate
     * checked exceptions without declaring them.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
