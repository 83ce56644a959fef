/*
 * Turns a byte stream into packets with a per-session state machine: a one-byte type, then a
 * two-byte body length, then the body. Partial progress is kept in a session attribute between
 * calls. A version handshake packet stores the chosen Version in the session, and every later body
 * is decoded with that version's packet factory, codec and extensions. The encoder reads the same
 * PROTOCOL_VERSION_KEY attribute, so outbound framing follows the version the decoder last
 * accepted.
 */
package com.syrenia.im.protocol.v2;

import cn.pelmero.net.core.IoBuffer;
import cn.pelmero.net.core.IoSession;
import cn.pelmero.net.core.ProtocolDecoder;
import cn.pelmero.net.core.ProtocolDecoderOutput;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.packets.Ping;

public class VersionPacketDecoder implements ProtocolDecoder
{

    /**
     * Public so that VersionPacketEncoder reads the same session attribute.
     */
    public static final String PROTOCOL_VERSION_KEY = "PROTOCOL_VERSION";
    private static final String STATE_KEY = "S_KEY";

    @Override
    public boolean decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception
    {
        boolean result = false;

        // State survives across calls, so a frame split over several reads resumes at the step
        // where it stopped.
        State state = (State) session.getAttribute(STATE_KEY);
        if (state == null)
        {
            state = new State();
            session.setAttribute(STATE_KEY, state);
        }

        // The second clause lets a zero-length body complete with no bytes left, for example when
        // a type byte and a length of 0 were the last three bytes of the read.
        while (in.hasRemaining() || state.step == State.STEP_BODY && state.bodyLength == 0)
        {
            if (state.step == State.STEP_PACKET_TYPE)
            {
                // A consumed type byte is not pushed back when the length or body is still short;
                // the step field records the progress instead.
                if (in.remaining() >= 1)
                {
                    int type = in.getByte();
                    // A ping has no length or body, so it is emitted at once and the state resets
                    // for the next frame.
                    if (type == 0xFE)
                    {
                        Ping ping = new Ping();
                        out.write(ping);
                        state.reset();
                        result = true;
                        // Each call emits at most one message and returns true, and any bytes
                        // after it stay in the buffer.
                        break;
                    }
                    else
                    {
                        state.packetType = type;
                        state.step = State.STEP_BODY_LENGTH;
                    }
                }
                else
                {
                    break;
                }
            }
            else if (state.step == State.STEP_BODY_LENGTH)
            {
                if (in.remaining() >= 2)
                {
                    state.bodyLength = in.getShort();
                    // A negative length is rejected here, before it can be used to size the body
                    // array.
                    if (state.bodyLength < 0)
                    {
                        throw new ProtocolException("body length < 0");
                    }
                    state.step = State.STEP_BODY;
                }
                else
                {
                    break;
                }
            }
            else if (state.step == State.STEP_BODY)
            {
                // Waits until the whole body is buffered. With fewer bytes the loop exits and the
                // next call resumes at STEP_BODY.
                if (in.remaining() >= state.bodyLength)
                {
                    byte[] bodyData = new byte[state.bodyLength];
                    in.getBytes(bodyData);
                    // 当前接收的消息为版本设置消息，需要将后续消息按照给定的版本进行解析
                    if (state.packetType == 255)
                    {
                        // The handshake body starts with a short version number. 3 or 4 selects V3
                        // or V4, and any other value ends decoding with an exception. The
                        // handshake packet is then decoded below like any other packet.
                        PacketBuffer buffer = new PacketBuffer(bodyData);
                        int version = buffer.getShort();
                        Version v = VersionManager.getInstance().getVersion(version);
                        if (v == null)
                        {
                            throw new UnsupportedProtocolVersionException("Unsupported protocol version " + version);
                        }
                        session.setAttribute(PROTOCOL_VERSION_KEY, v);
                    }
                    // Any packet that arrives before a successful handshake fails here.
                    Version protocolVersion = (Version) session.getAttribute(PROTOCOL_VERSION_KEY);
                    if (protocolVersion == null)
                    {
                        throw new ProtocolException("handshake first");
                    }

                    Packet packet = protocolVersion.createPacket(state.packetType);
                    if (packet == null)
                    {
                        throw new ProtocolException("Unknown packet type = " + state.packetType);
                    }

                    PacketCodec<Packet> codec = (PacketCodec<Packet>) protocolVersion.getPacketCodec(state.packetType);
                    // A fresh buffer over the same bytes, because the version number above was
                    // read through a separate buffer.
                    PacketBuffer buffer = new PacketBuffer(bodyData);
                    PacketCodecContext context = new PacketCodecContext(protocolVersion.getVersionCode());
                    codec.decode(packet, buffer, context);
                    // Bytes left after the packet's own fields are parsed as extensions. Anything
                    // still left after that means the frame does not match its declared length,
                    // and the frame is rejected.
                    if (buffer.hasRemaining())
                    {
                        PacketExtensions exts = packet.getExtensions();
                        exts.decode(buffer, context);
                    }
                    if (buffer.hasRemaining())
                    {
                        throw new ProtocolException("Bad packet");
                    }
                    out.write(packet);
                    // Resets before returning so the next call starts at a type byte.
                    state.reset();
                    result = true;
                    break;
                }
                else
                {
                    break;
                }
            }
            else
            {
                break;
            }
        }
        return result;
    }

    /**
     * Cursor for one frame. packetType and bodyLength stay -1 until they are read.
     */
    private static class State
    {
        public static final int STEP_PACKET_TYPE = 0;
        public static final int STEP_BODY_LENGTH = 1;
        public static final int STEP_BODY = 2;
        private int step = STEP_PACKET_TYPE;
        private int packetType = -1;
        private int bodyLength = -1;

        public void reset()
        {
            this.step = STEP_PACKET_TYPE;
            this.bodyLength = -1;
            this.packetType = -1;
        }

    }
}
