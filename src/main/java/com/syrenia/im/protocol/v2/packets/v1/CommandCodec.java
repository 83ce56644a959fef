/*
 * Encodes and decodes a Command body: the addressing goes first through the PeerPacketCodec
 * helpers, then the command type, the command id and the attribute set.
 */
package com.syrenia.im.protocol.v2.packets.v1;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.PeerPacketCodec;

public class CommandCodec extends PeerPacketCodec<Command> {

	@Override
	public void decode(Command packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
		// Fields are read in the exact order encode writes them; changing one side without the
		// other misaligns every later field.
		decodeFromTo(packet, bodyBuffer, context);
		packet.setCommandType(bodyBuffer.getByte());
		packet.setCommandId(bodyBuffer.getShort());
		packet.getAttributes().decode(bodyBuffer);
	}

	@Override
	public void encode(Command packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
		encodeFromTo(packet, bodyBuffer, context);
		bodyBuffer.writeByte(packet.getCommandType());
		bodyBuffer.writeShort(packet.getCommandId());
		packet.getAttributes().encode(bodyBuffer);
	}

}
