/*
 * Reassembles packets from a byte stream in three stages, tracked in a per-session State: a
 * one-byte type, then a length field of two bytes (three for LargePacket), then a body of that
 * length. doDecode moves to the next stage only when enough bytes are buffered, so a packet split
 * across reads resumes where it stopped while the base class keeps the unread bytes. A true return
 * means one packet was written out; false means more input is needed. A Ping is complete after its
 * type byte alone.
 */
package com.syrenia.im.protocol;

import com.syrenia.im.protocol.packet.LargePacket;
import com.syrenia.im.protocol.packet.Packet;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.packet.PacketTypes;
import com.syrenia.im.protocol.packet.Ping;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PacketDecoder extends CumulativeProtocolDecoder {

    /**
     * Session attribute key under which each connection's decoding progress is kept between calls.
     */
    private static final String STATE_KEY = "S_KEY";

    private static Logger logger = LoggerFactory.getLogger(PacketDecoder.class);

    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        boolean readFully = false;

        // State is stored on the session rather than the decoder, so one decoder can serve many
        // connections and a half-read packet survives until more bytes arrive.
        State state = (State) session.getAttribute(STATE_KEY);
        if (state == null) {
            state = new State();
            session.setAttribute(STATE_KEY, state);
        }

        while (in.hasRemaining()) {
            if (state.step == State.STEP_PACKET_TYPE) {
                if (in.remaining() >= 1) {
                    byte type = in.get();
                    // Masking makes the signed byte 0..255, e.g. 0xC8 becomes 200 rather than -56.
                    int packetType = type & 0xff;

                    // Creates a new packet
                    Packet packet = PacketTypes.newPacket(packetType);
                    // State is cleared before throwing so the next call starts again at a type
                    // byte.
                    if (packet == null) {
                        state.reset();
                        throw new ProtocolException("Unknown packet type: " + packetType);
                    }
                    state.packet = packet;
                    state.step = State.STEP_BODY_LENGTH;

                    // A Ping has no length or body, so it is emitted right after its type.
                    if (packet instanceof Ping) {
                        out.write(state.packet);
                        state.reset();
                        readFully = true;
                    } else {
                        // Goes back round the loop to try reading the length field in the same
                        // call.
                        continue;
                    }
                }
            } else if (state.step == State.STEP_BODY_LENGTH) {
                int lengthLen = 2;  // 长度域字节长度为2字节
                if (state.packet instanceof LargePacket) {
                    lengthLen = 3;  // 长度域字节长度为3字节
                }

                if (in.remaining() >= lengthLen) {
                    // The mask reads the big-endian short as unsigned, so 0xFFFF gives 65535
                    // rather than -1.
                    int length = in.getShort() & 0xffff;

                    if (lengthLen == 3) {
                        // 低8位
                        byte b = in.get();
                        // Example: short 0x0102 followed by byte 0x03 gives 0x010203, i.e. 66051.
                        length = (length << 8) | (b & 0xff);
                    }

                    state.bodyLength = length;

                    // A zero length means an empty body, so the packet is emitted without a body
                    // stage.
                    if (state.bodyLength == 0) {
                        out.write(state.packet);
                        state.reset();
                        readFully = true;
                    } else {
                        state.step = State.STEP_BODY;
                        continue;
                    }
                }
            } else if (state.step == State.STEP_BODY) {
                // If the whole body is not buffered yet, nothing is consumed; the loop breaks and
                // false is returned so the base class waits for more bytes.
                if (in.remaining() >= state.bodyLength) {
                    byte[] bodyBuf = new byte[state.bodyLength];

                    // 读取消息体的内容
                    in.get(bodyBuf);

                    final PacketBuffer buf = new PacketBuffer(bodyBuf);
                    try {
                        state.packet.decodeBody(buf);

                        // Any bytes left after decodeBody are read as packet extensions.
                        if (buf.hasRemaining()) {
                            state.packet.getPacketExtensions().decode(buf);
                        }
                    } catch (Exception e) {
                        // The body bytes are already consumed, so the next call starts at a type byte.
                        state.reset();
                        throw e;
                    }

                    out.write(state.packet);
                    state.reset();
                    readFully = true;
                }
            }

            // Reached once a packet is emitted or input runs short, so each call yields at most
            // one packet.
            break;
        }

        return readFully;
    }

    /**
     * Formats bytes pos up to limit as two-digit uppercase hex separated by spaces, e.g. 10 and
     * 255 give "[0A FF]", and logs them with the session id.
     */
    private void dumpBuffer(IoSession session, byte[] buffer, int pos, int limit) {
        if (limit > pos) {
            StringBuffer buf = new StringBuffer("[");
            for (int i = pos; i < limit; i++) {
                byte b = buffer[i];
                String s = Integer.toHexString(b & 0xff).toUpperCase();

                if (s.length() == 1) {
                    s = "0" + s;
                }
                buf.append(s).append(" ");
            }

            if (buffer.length - pos > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }

            buf.append("]");
            logger.info("sessionId = " + session.getId() + ", " + buf.toString());
        }
    }

    /**
     * step holds the current stage; bodyLength is -1 while unknown; reset returns to waiting for a
     * type byte.
     */
    private static class State {
        public static final int STEP_PACKET_TYPE = 0;
        public static final int STEP_BODY_LENGTH = 1;
        public static final int STEP_BODY = 2;

        private int step = 0;
        private int bodyLength = -1;
        private Packet packet;

        public void reset() {
            step = 0;
            bodyLength = -1;
            packet = null;
        }
    }

}
