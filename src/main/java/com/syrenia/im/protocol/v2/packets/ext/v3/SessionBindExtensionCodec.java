/*
 * Writes and reads a SessionBindExtension as four strings in a fixed order: user id, user name,
 * account id and global user id. No count or version is written, so decode depends on matching
 * encode's order exactly.
 */
package com.syrenia.im.protocol.v2.packets.ext.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.EmbedPacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class SessionBindExtensionCodec extends EmbedPacketCodec<SessionBindExtension> {

    @Override
    public void decode(SessionBindExtension packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
        // decode fills the packet it is given instead of returning a new one, so the caller
        // supplies the instance.
        packet.setUserId(bodyBuffer.getString());
        packet.setUserName(bodyBuffer.getString());
        packet.setAccountId(bodyBuffer.getString());
        packet.setUserGlobalId(bodyBuffer.getString());
    }

    @Override
    public void encode(SessionBindExtension packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
        bodyBuffer.writeString(packet.getUserId());
        bodyBuffer.writeString(packet.getUserName());
        bodyBuffer.writeString(packet.getAccountId());
        bodyBuffer.writeString(packet.getUserGlobalId());
    }
}
