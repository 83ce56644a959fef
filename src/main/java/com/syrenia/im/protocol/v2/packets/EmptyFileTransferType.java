/*
 * A file-transfer type with code 2 that carries no body, since encode and decode leave the buffer
 * untouched.
 */
package com.syrenia.im.protocol.v2.packets;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.packets.v4.FileTransferType;

public class EmptyFileTransferType implements FileTransferType {
    @Override
    public int getType() {
        return 2;
    }

    /**
     * Writes nothing, so the matching decode must also read nothing to keep the buffer position
     * aligned.
     */
    @Override
    public void encode(PacketBuffer buffer, PacketCodecContext context) throws ProtocolException {

    }

    @Override
    public void decode(PacketBuffer buffer, PacketCodecContext context) throws ProtocolException {

    }
}
