/*
 * Writes and reads UserSessionPacketExtension in this order: mobile, a company flag byte, the user
 * functions, and then, only when the flag is set, company account id, domain, user id, user name
 * and company name. The flag, read early, decides whether that tail is present, so encode and
 * decode must test the same flag at the same point. A reader that reads the flag wrongly reads the
 * rest of the buffer out of step.
 */
package com.syrenia.im.protocol.v2.packets.ext.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.EmbedPacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class UserSessionPacketExtensionCodec extends EmbedPacketCodec<UserSessionPacketExtension> {
    @Override
    public void decode(UserSessionPacketExtension packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
        packet.setMobile(bodyBuffer.getString());
        // Only a value above zero turns the flag on; encode writes 1 or 0.
        packet.setEnableCompanyAccount(bodyBuffer.getByte() > 0);
        // A fresh UserFunctions is made on every decode, as a newly constructed packet holds none.
        packet.setUserFunctions(new UserFunctions());
        packet.getUserFunctions().decode(bodyBuffer);
        // When the flag is off, none of the five company fields is read, and they stay as the
        // packet had them.
        if (packet.isEnableCompanyAccount()) {
            packet.setCompanyAccountId(bodyBuffer.getString());
            packet.setCompanyAccountDomain(bodyBuffer.getString());
            packet.setCompanyUserId(bodyBuffer.getString());
            packet.setCompanyUserName(bodyBuffer.getString());
            packet.setCompanyName(bodyBuffer.getString());
        }
    }

    @Override
    public void encode(UserSessionPacketExtension packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
        bodyBuffer.writeString(packet.getMobile());
        bodyBuffer.writeByte(packet.isEnableCompanyAccount() ? (byte) 1 : (byte) 0);
        // Throws if userFunctions was never set; a packet filled by this codec's decode always has
        // one.
        packet.getUserFunctions().encode(bodyBuffer);
        if (packet.isEnableCompanyAccount()) {
            bodyBuffer.writeString(packet.getCompanyAccountId());
            bodyBuffer.writeString(packet.getCompanyAccountDomain());
            bodyBuffer.writeString(packet.getCompanyUserId());
            bodyBuffer.writeString(packet.getCompanyUserName());
            bodyBuffer.writeString(packet.getCompanyName());
        }
    }
}
