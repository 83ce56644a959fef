/*
 * Wraps a Message packet for embedding in a file transfer body. On encode, the codec for the
 * context's protocol version writes the message and its extensions into a temporary buffer. The
 * output is then the packet type byte, the body length as a short and the body bytes. On decode,
 * the type byte is skipped, the length is read, that many bytes are copied out, and a new type-3
 * Message is decoded from them. Extensions are read only if bytes are left, and the decoded
 * message replaces the held one.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.Version;
import com.syrenia.im.protocol.v2.VersionManager;
import com.syrenia.im.protocol.v2.packets.v3.Message;

public class MessageFileTransferType implements FileTransferType {
	private Message message;

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	@Override
	public int getType() {
		return FileTransferType.TYPE_MESSAGE;
	}

	@Override
	public void encode(PacketBuffer buffer, PacketCodecContext context) throws ProtocolException {
		// The protocol version in the context selects the codec, so the same message encodes per
		// the negotiated revision.
		Version version = VersionManager.getInstance().getVersion(context.getProtocolVersion());
		if (version == null)
			throw new ProtocolException("Unknown version = " + context.getProtocolVersion());
		PacketCodec codec = version.getPacketCodec(message.getPacketType());

		// Version_3 throws for unknown types inside getPacketCodec, so this branch only matters
		// for versions that return null.
		if (codec == null)
			throw new ProtocolException("Unknown packet = " + message.getPacketType());

		// A separate buffer is used so the body length is known before the prefix goes out.
		PacketBuffer bodyBuffer = new PacketBuffer();

		codec.encode(message, bodyBuffer, context);

		message.getExtensions().encode(bodyBuffer, context);

		buffer.writeByte(message.getPacketType());
		byte[] bytes = bodyBuffer.toByteArray();
		// The prefix tells decode exactly how many bytes belong to this message, so the outer
		// buffer can continue past it.
		buffer.writeShort(bytes.length);
		buffer.write(bytes);
	}

	@Override
	public void decode(PacketBuffer buffer, PacketCodecContext context) throws ProtocolException {
		Version version = VersionManager.getInstance().getVersion(context.getProtocolVersion());
		if (version == null)
			throw new ProtocolException("Unknown version = " + context.getProtocolVersion());
		// Decoding is fixed to packet type 3, so the type byte that encode writes is consumed
		// without being checked.
		PacketCodec codec = version.getPacketCodec(3);

		if (codec == null)
			throw new ProtocolException("Unknown packet = 3");

		buffer.getByte();
		int length = buffer.getShort();
		
		// The copied slice keeps the message codec and extensions from reading past this body.
		PacketBuffer bodyBuffer = new PacketBuffer(buffer.getBytes(length));
		Message msg = (Message) version.createPacket(3);
		codec.decode(msg, bodyBuffer, context);

		// Extensions are read only when bytes remain after the message fields; otherwise they stay
		// undecoded.
		if (bodyBuffer.hasRemaining()) {
			msg.getExtensions().decode(bodyBuffer, context);
		}

		this.message = msg;
	}

}
