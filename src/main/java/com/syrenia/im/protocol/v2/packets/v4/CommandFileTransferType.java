/*
 * Wraps a Command packet so it can travel inside a file transfer body. Encoding resolves the codec
 * for the context's protocol version, writes the command body and its extensions into a scratch
 * buffer, and then emits a type byte, a short length and those bytes. Decoding skips the type
 * byte, reads the length, and copies exactly that many bytes into its own buffer. It then decodes
 * a fresh type-5 Command from them, reading extensions only if bytes remain, and the result
 * replaces the stored command.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.Version;
import com.syrenia.im.protocol.v2.VersionManager;
import com.syrenia.im.protocol.v2.packets.v3.Command;

public class CommandFileTransferType implements FileTransferType {
	private Command command;

	public Command getCommand() {
		return command;
	}

	public void setCommand(Command command) {
		this.command = command;
	}

	@Override
	public int getType() {
		return FileTransferType.TYPE_COMMAND;
	}

	@Override
	public void encode(PacketBuffer buffer, PacketCodecContext context) throws ProtocolException {
		// The version comes from the context, so the same wrapper encodes differently per
		// negotiated protocol.
		Version version = VersionManager.getInstance().getVersion(context.getProtocolVersion());
		if (version == null)
			throw new ProtocolException("Unknown version = " + context.getProtocolVersion());
		PacketCodec codec = version.getPacketCodec(command.getPacketType());

		// In Version_3 an unknown type already throws inside getPacketCodec before this null check
		// is reached.
		if (codec == null)
			throw new ProtocolException("Unknown packet = " + command.getPacketType());

		// The body is built separately so its length is known before the length prefix is written.
		PacketBuffer bodyBuffer = new PacketBuffer();

		codec.encode(command, bodyBuffer, context);

		command.getExtensions().encode(bodyBuffer, context);

		buffer.writeByte(command.getPacketType());
		byte[] bytes = bodyBuffer.toByteArray();
		// The length prefix lets decode copy exactly this body and leave the outer buffer
		// positioned after it.
		buffer.writeShort(bytes.length);
		buffer.write(bytes);
	}

	@Override
	public void decode(PacketBuffer buffer, PacketCodecContext context) throws ProtocolException {
		Version version = VersionManager.getInstance().getVersion(context.getProtocolVersion());
		if (version == null)
			throw new ProtocolException("Unknown version = " + context.getProtocolVersion());
		// Decoding always uses packet type 5, so the type byte written by encode is read and
		// discarded below.
		PacketCodec codec = version.getPacketCodec(5);

		if (codec == null)
			throw new ProtocolException("Unknown packet = 5");

		buffer.getByte();
		int length = buffer.getShort();
		
		// Copying the body into its own buffer confines the command codec and the extensions to
		// these bytes.
		PacketBuffer bodyBuffer = new PacketBuffer(buffer.getBytes(length));
		Command cmd = (Command) version.createPacket(5);
		codec.decode(cmd, bodyBuffer, context);

		// Extensions are optional on the wire; an empty remainder leaves the command's extensions
		// undecoded.
		if (bodyBuffer.hasRemaining()) {
			cmd.getExtensions().decode(bodyBuffer, context);
		}

		this.command = cmd;
	}

}
