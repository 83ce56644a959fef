/*
 * Implements a growable first-in, first-out byte queue. write appends after the unread region, and
 * the get methods consume from its front by advancing start and shrinking length. Multi-byte reads
 * are big-endian. Reading more than is stored throws BufferOverflowException and changes nothing.
 */
package cn.pelmero.net.impl;

import cn.pelmero.net.core.IoBuffer;

import java.nio.BufferOverflowException;

public class IoBufferImpl implements IoBuffer {

    /**
     * Backing array. The unread bytes always occupy buffer[start, start + length).
     */
    private byte[] buffer = new byte[8192];

    private int start;

    private int length;

    public void write(byte[] bytes, int len) {
        // Grows only when the free tail after the unread bytes is too small. Space freed at the
        // front by earlier reads is reclaimed only by this copy, not in the else branch.
        if (buffer.length - start - length < len) {
            // The new size is twice the incoming length plus the old length, with 8192
            // as the floor. For example, start 100, length 50 and len 8100 give 16250.
            int newLen = len * 2 + length;
            if (newLen < 8192) {
                newLen = 8192;
            }
            byte[] newBuf = new byte[newLen];
            if (length > 0) {
                System.arraycopy(buffer, start, newBuf, 0, length);
            }
            // The unread data now starts at index 0, so the offset resets and the new bytes land
            // right after it.
            start = 0;
            System.arraycopy(bytes, 0, newBuf, length, len);
            buffer = newBuf;
            length += len;
        } else {
            System.arraycopy(bytes, 0, buffer, start + length, len);
            length += len;
        }
    }

    private void checkLength(int len) {
        if (length < len) {
            throw new BufferOverflowException();
        }
    }

    @Override
    public int getByte() {
        checkLength(1);
        byte b = buffer[start];
        start++;
        length--;
        // Masking turns the signed byte into 0 to 255. For example, byte -1 returns 255.
        return b & 0xFF;
    }

    @Override
    public int getShort() {
        // Checking for both bytes first means a short read fails without consuming the first byte.
        checkLength(2);
        int ch1 = this.getByte();
        int ch2 = this.getByte();
        return (ch1 << 8) + ch2;
    }

    @Override
    public int getInt() {
        checkLength(4);
        int ch1 = this.getByte();
        int ch2 = this.getByte();
        int ch3 = this.getByte();
        int ch4 = this.getByte();
        // Example: bytes 0x00 0x00 0x01 0x02 give 258. A first byte of 0x80 or more makes the
        // result negative.
        return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4;
    }

    @Override
    public long getLong() {
        // getBytes does the length check, so having fewer than eight bytes throws before any are
        // consumed.
        byte[] readBuffer = new byte[8];
        this.getBytes(readBuffer);
        // Only the top byte is left signed, so its sign carries into the long. The other seven
        // bytes are masked to 0 to 255.
        return (((long) readBuffer[0] << 56) +
                ((long) (readBuffer[1] & 255) << 48) +
                ((long) (readBuffer[2] & 255) << 40) +
                ((long) (readBuffer[3] & 255) << 32) +
                ((long) (readBuffer[4] & 255) << 24) +
                ((readBuffer[5] & 255) << 16) +
                ((readBuffer[6] & 255) << 8) +
                ((readBuffer[7] & 255)));
    }

    @Override
    public void getBytes(byte[] bytes, int offset, int len) {
        checkLength(len);
        System.arraycopy(buffer, start, bytes, offset, len);
        start += len;
        length -= len;
    }

    @Override
    public void getBytes(byte[] bytes) {
        getBytes(bytes, 0, bytes.length);
    }

    @Override
    public boolean hasRemaining() {
        return length > 0;
    }

    @Override
    public int remaining() {
        return length;
    }
}
