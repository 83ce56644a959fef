/*
 * Contract for a payload attached to a file transfer: a type code (0 message, 1 command, 2 empty)
 * and methods that write and read it through a PacketBuffer using the codec context.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public interface FileTransferType {
	public final static int TYPE_MESSAGE = 0;
	public final static int TYPE_COMMAND = 1;
	public final static int TYPE_EMPTY = 2;

	public int getType();

	public void encode(PacketBuffer buffer, PacketCodecContext context) throws ProtocolException;

	public void decode(PacketBuffer buffer, PacketCodecContext context) throws ProtocolException;
}
