/*
 * Turns Packet objects into type-length-body frames: a Ping becomes just its type byte, and any
 * other packet becomes its type byte, a size field, and a body holding encodeBody output followed
 * by its extensions. The body is built first so its size is known before the header is written.
 * Each frame is flushed as soon as it is written.
 */
package com.syrenia.im.protocol;

import com.syrenia.im.protocol.packet.LargePacket;
import com.syrenia.im.protocol.packet.Packet;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.packet.Ping;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class PacketEncoder extends ProtocolEncoderAdapter {

    @Override
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
        Packet packet = (Packet) message;
        if (packet instanceof Ping) {
            IoBuffer head = IoBuffer.allocate(1);
            head.put((byte) packet.getPacketType());
            head.flip();

            out.write(head);
            out.flush();
        } else {
            PacketBuffer buf = new PacketBuffer();
            packet.encodeBody(buf);
            packet.getPacketExtensions().encode(buf);

            // The body runs from its position to its limit, so remaining() is its size.
            IoBuffer body = buf.getBuffer();

            // 数据包Body内容大小不能超过65535
            int limit = 0xFFFF;
            // A LargePacket has a three-byte size field, allowing bodies up to 16777215 bytes.
            if (packet instanceof LargePacket) {
                limit = 0xFFFFFF;
            }

            // A size the field cannot hold is rejected before anything is written.
            if (body.remaining() > limit) {
                throw new ProtocolException("Packet body too long");
            } else {
                IoBuffer head;
                if (packet instanceof LargePacket) {
                    head = IoBuffer.allocate(4 + body.remaining());
                    head.put((byte) packet.getPacketType());

                    int bodySize = body.remaining();

                    // 取次高8位
                    int hibyte = bodySize >> 16;
                    // Example: size 70000 is 0x011170, written as byte 0x01 and then short 0x1170.
                    head.put((byte) hibyte);

                    // 消息体内容大小, 低16位
                    head.putShort((short) (0xFFFF & bodySize));
                } else {
                    // Header is one type byte plus two size bytes; the cast keeps the low 16 bits,
                    // so 65535 goes out as 0xFFFF.
                    head = IoBuffer.allocate(3 + body.remaining());
                    head.put((byte) packet.getPacketType());

                    // 消息体内容大小
                    head.putShort((short) body.remaining());
                }

                head.put(body);
                // flip sets the limit to the end of what was written and the position to 0, so the
                // whole frame is sent.
                head.flip();

                out.write(head);
                out.flush();
            }
        }
    }

    /**
     * Prints the first length bytes as uppercase hex to standard output with the count in front,
     * e.g. bytes 1 and 171 give "(2) [01 AB]".
     */
    private void dumpBuffer(byte[] buffer, int length) {
        StringBuffer buf = new StringBuffer("[");

        for (int i = 0; i < length; i++) {
            byte b = buffer[i];
            String s = Integer.toHexString(b & 0xff).toUpperCase();

            if (s.length() == 1) {
                s = "0" + s;
            }
            buf.append(s).append(" ");
        }

        if (length > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }

        buf.append("]");
        System.out.println("(" + length + ") " + buf.toString());
    }

}
