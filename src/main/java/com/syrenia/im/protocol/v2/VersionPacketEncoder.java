/*
 * Frames outgoing packets for the session's negotiated version. A ping goes out as its single type
 * byte. Any other packet is converted to the target version, encoded with that version's codec and
 * followed by its extensions, then prefixed with a type byte and a two-byte body length. The
 * version comes from the session attribute the decoder sets at handshake.
 */
package com.syrenia.im.protocol.v2;

import cn.pelmero.net.core.IoSession;
import cn.pelmero.net.core.ProtocolEncoder;
import cn.pelmero.net.core.ProtocolEncoderOutput;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.packets.Ping;

public class VersionPacketEncoder implements ProtocolEncoder
{
    @Override
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception
    {
        try
        {
            Packet packet = (Packet) message;
            if (packet instanceof Ping)
            {
                out.write(new byte[]{(byte) packet.getPacketType()});
                out.flush();
            }
            else
            {
                // Requires the handshake to have set this attribute, and this method does not
                // check it for null.
                Version protocolVersion = (Version) session.getAttribute(VersionPacketDecoder.PROTOCOL_VERSION_KEY);
                Packet p = PacketUtils.targetVersionPacket(packet, protocolVersion.getVersionCode());
                // A null result means the packet has no form in this version, and nothing is
                // written.
                if (p != null)
                {
                    PacketExtensions exts = new PacketExtensions();
                    // Fills exts with the extensions in the form they take for the session's
                    // version; exts, not the packet's own set, is what gets encoded.
                    packet.getExtensions().previousVersion(exts, protocolVersion.getVersionCode());

                    PacketCodec<Packet> codec = (PacketCodec<Packet>) protocolVersion.getPacketCodec(p.getPacketType());
                    PacketBuffer buffer = new PacketBuffer();
                    PacketCodecContext context = new PacketCodecContext(protocolVersion.getVersionCode());
                    codec.encode(p, buffer, context);
                    exts.encode(buffer, context);
                    PacketBuffer out1 = new PacketBuffer();
                    out1.writeByte(packet.getPacketType());
                    // The length counts codec fields plus extensions, which is what the decoder
                    // reads as the body.
                    out1.writeShort(buffer.remaining());
                    out1.write(buffer.toByteArray());
                    out.write(out1.toByteArray());
                    out.flush();
                }
            }
        }
        catch (ProtocolException e)
        {
            // The failure is only printed: the message is dropped and the caller is not told.
            e.printStackTrace();
        }

    }
}
