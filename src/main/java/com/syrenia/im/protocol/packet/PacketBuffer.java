/*
 * A growable byte array with separate write and read positions, used to build and parse packet
 * bodies in big-endian order. Writers append at writePos and grow the array as needed. Readers
 * advance readPos and never pass writePos, so a buffer built from bytes can be read straight
 * through. Strings and byte blocks carry a two-byte unsigned length prefix, which limits each one
 * to 65535 bytes.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class PacketBuffer {

   /**
    * Bytes from 0 to writePos are the content; bytes from readPos to writePos are still unread.
    */
   private byte[] buffer;
   private int writePos;
   private int readPos;

   /**
    * Copies the input, so later changes to the caller's array do not affect reading. Setting
    * writePos to the end makes all of it readable.
    */
   public PacketBuffer(byte[] buffer) {
      this.buffer = new byte[buffer.length];
      System.arraycopy(buffer, 0, this.buffer, 0, buffer.length);
      this.writePos = this.buffer.length;
   }

   public PacketBuffer(int size) {
      this.buffer = new byte[size];
   }

   public PacketBuffer() {
      // 8192 bytes is only the starting capacity; writes grow it further.
      this(8192);
   }

   private void ensureSize(int size) {
      // Grows to hold twice the request beyond the current content. Example: with capacity 8192,
      // writePos 8190 and an 8-byte write, the new array has 8190 + 16 = 8206 bytes. Only the
      // first writePos bytes are carried over.
      if (this.buffer.length - this.writePos < size) {
         int newLen = this.writePos + size * 2;
         byte[] newBuf = new byte[newLen];
         if (this.writePos > 0) {
            System.arraycopy(this.buffer, 0, newBuf, 0, this.writePos);
         }
         this.buffer = newBuf;
      }
   }

   public void writeStringArray(String[] arr) throws ProtocolException {
      if (arr == null) {
         arr = new String[0];
      }
      // The element count goes out as a two-byte field. The strings follow as one length-prefixed
      // block, so their encoded total must also stay within 65535 bytes.
      if (arr.length > Short.MAX_VALUE) {
         throw new ProtocolException("too much array element");
      }
      writeShort(arr.length);
      PacketBuffer buffer = new PacketBuffer();
      for (String s : arr) {
         buffer.writeString(s);
      }
      writePrefixedBytes(buffer.toByteArray());
   }

   public void write(byte[] data) {
      ensureSize(data.length);
      System.arraycopy(data, 0, this.buffer, this.writePos, data.length);
      this.writePos += data.length;
   }

   public void write(byte value) {
      ensureSize(1);
      this.buffer[this.writePos] = value;
      this.writePos++;
   }

   public void writeShort(int value) {
      ensureSize(2);
      // Only the low 16 bits are written, high byte first: 0x1234 becomes 0x12, 0x34.
      this.buffer[this.writePos]     = (byte)((value >>> 8) & 0xFF);
      this.buffer[this.writePos + 1] = (byte)((value) & 0xFF);
      this.writePos += 2;
   }

   public void writeByte(int value) {
      write((byte) value);
   }

   public void writeInt(int value) {
      ensureSize(4);
      this.buffer[this.writePos]     = (byte)((value >>> 24) & 0xFF);
      this.buffer[this.writePos + 1] = (byte)((value >>> 16) & 0xFF);
      this.buffer[this.writePos + 2] = (byte)((value >>>  8) & 0xFF);
      this.buffer[this.writePos + 3] = (byte)((value) & 0xFF);
      this.writePos += 4;
   }

   public void writeLong(long value) {
      ensureSize(8);
      this.buffer[this.writePos]     = (byte)((value >>> 56) & 0xFF);
      this.buffer[this.writePos + 1] = (byte)((value >>> 48) & 0xFF);
      this.buffer[this.writePos + 2] = (byte)((value >>> 40) & 0xFF);
      this.buffer[this.writePos + 3] = (byte)((value >>> 32) & 0xFF);
      this.buffer[this.writePos + 4] = (byte)((value >>> 24) & 0xFF);
      this.buffer[this.writePos + 5] = (byte)((value >>> 16) & 0xFF);
      this.buffer[this.writePos + 6] = (byte)((value >>>  8) & 0xFF);
      this.buffer[this.writePos + 7] = (byte)((value) & 0xFF);
      this.writePos += 8;
   }

   public void writeUUID(UUID value) {
      // Writes sixteen bytes, most significant half first; value must not be null.
      writeLong(value.getMostSignificantBits());
      writeLong(value.getLeastSignificantBits());
   }

   private void checkLength(int len) {
      // A read that would go past writePos fails before readPos moves, so a short buffer leaves
      // the position unchanged.
      if (this.writePos - this.readPos < len) {
         throw new ArrayIndexOutOfBoundsException();
      }
   }

   public int getByte() {
      checkLength(1);
      byte b = this.buffer[this.readPos];
      this.readPos++;
      // Masked, so each byte reads back as 0 to 255 rather than as a negative number.
      return b & 0xFF;
   }

   public int getShort() {
      // Checked as a whole so that a one-byte remainder is not half consumed. The result is
      // unsigned, from 0 to 65535.
      checkLength(2);
      int ch1 = getByte();
      int ch2 = getByte();
      return (ch1 << 8) + (ch2);
   }

   public int getInt() {
      checkLength(4);
      int ch1 = getByte();
      int ch2 = getByte();
      int ch3 = getByte();
      int ch4 = getByte();
      return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4);
   }

   public long getLong() {
      byte readBuffer[] = getBytes(8);
      // The first byte stays signed so that it carries the sign of the long; the other bytes are
      // masked to 0 to 255 before shifting.
      return (((long) readBuffer[0] << 56) +
            ((long) (readBuffer[1] & 255) << 48) +
            ((long) (readBuffer[2] & 255) << 40) +
            ((long) (readBuffer[3] & 255) << 32) +
            ((long) (readBuffer[4] & 255) << 24) +
            ((readBuffer[5] & 255) << 16) +
            ((readBuffer[6] & 255) << 8) +
            ((readBuffer[7] & 255)));
   }

   public UUID getUUID() {
      long most = getLong();
      long least = getLong();
      return new UUID(most, least);
   }

   public String getString() throws ProtocolException {
      // The prefix is unsigned, so strings of up to 65535 encoded bytes are accepted.
      int l = getShort();
      byte[] buffer = getBytes(l);
      try {
         return new String(buffer, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         throw new ProtocolException(e.getMessage(), e);
      }
   }

   public byte[] getBytes(int length) {
      checkLength(length);
      byte[] buffer = new byte[length];
      System.arraycopy(this.buffer, this.readPos, buffer, 0, length);
      this.readPos += length;
      return buffer;
   }

   public byte[] getPrefixedBytes() {
      int l = getShort();
      return getBytes(l);
   }

   public String[] getStringArray() throws ProtocolException {
      // Mirrors writeStringArray: first a count, then one prefixed block that is parsed in a
      // separate buffer.
      int length = getShort();
      String[] arr = new String[length];
      PacketBuffer b = new PacketBuffer(getPrefixedBytes());
      for (int i = 0; i < length; ++i) {
         arr[i] = b.getString();
      }
      return arr;
   }

   public byte[] toByteArray() {
      // Returns everything written from the start, however much has already been read.
      byte[] bytes = new byte[this.writePos];
      System.arraycopy(this.buffer, 0, bytes, 0, this.writePos);
      return bytes;
   }

   public void writeString(String user) throws ProtocolException {
      try {
         // A null string is written the same way as an empty one, as a zero length with no bytes.
         byte[] bytes = user == null ? "".getBytes("UTF-8") : user.getBytes("UTF-8");
         // Short.MAX_VALUE * 2 + 1 is 65535, the largest value the two-byte prefix can hold.
         if (bytes.length > Short.MAX_VALUE * 2 + 1) {
            throw new ProtocolException("Too long string = " + bytes.length);
         }
         writeShort(bytes.length);
         write(bytes);
      } catch (UnsupportedEncodingException e) {
         throw new ProtocolException(e.getMessage(), e);
      }
   }

   public void writePrefixedBytes(byte[] bytes) throws ProtocolException {
      if (bytes.length > Short.MAX_VALUE * 2 + 1) {
         throw new ProtocolException("Too long bytes = " + bytes.length);
      }
      writeShort(bytes.length);
      write(bytes);
   }

   /**
    * The unread bytes, wrapped without copying: position at the read position, limit at writePos.
    */
   public IoBuffer getBuffer() {
      return IoBuffer.wrap(this.buffer, this.readPos, this.writePos - this.readPos);
   }

   public boolean hasRemaining() {
      return this.writePos > this.readPos;
   }

   public int remaining() {
      return this.writePos - this.readPos;
   }

}
