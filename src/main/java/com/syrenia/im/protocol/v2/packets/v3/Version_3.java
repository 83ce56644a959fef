/*
 * Describes protocol version 3 as two lookup tables indexed by the packet type byte: one maps a
 * type to its packet class, the other to a shared codec instance. Both tables are filled once in
 * the static initializer. A reader can take the type byte, get an empty packet from createPacket
 * and then fill it with the codec from getPacketCodec. Both lookups reject codes outside 0..255
 * and codes with no entry by throwing ProtocolException. Version 3 defines no file transfer types.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.Version;
import com.syrenia.im.protocol.v2.packets.PacketTypes;
import com.syrenia.im.protocol.v2.packets.StartUploadFileTransferCodec;
import com.syrenia.im.protocol.v2.packets.v4.FileTransferType;

public class Version_3 extends Version {

	/**
	 * 256 slots cover every unsigned byte value, so any code from 0 to 0xff indexes safely, and
	 * slots never assigned below stay null.
	 */
	private static final Class<? extends Packet>[] packetTypes = new Class[256];

	/**
	 * One codec instance per type is created here and handed to every caller, so the same object
	 * serves all packets of that type.
	 */
	private static final PacketCodec[] packetCodecs = new PacketCodec[256];

	static {
		// Every type registered here also gets a codec in the second list, 23 in each. A type
		// added to only one table would let createPacket succeed while getPacketCodec throws
		// "Unknown packet type". If two constants shared a value, the later assignment would win.
		packetTypes[PacketTypes.AUTH_FAILED] = AuthenticateFailed.class;
		packetTypes[PacketTypes.AUTH_SUCCESS] = AuthenticateSuccess.class;
		packetTypes[PacketTypes.HANDSHAKE] = Handshake.class;
		packetTypes[PacketTypes.CLIENT_AUTH] = ClientAuthenticate.class;
		packetTypes[PacketTypes.COMMAND] = Command.class;
		packetTypes[PacketTypes.SET_MESSAGE_RECEIVER_READY] = SetMessageReceiverReady.class;
		packetTypes[PacketTypes.SERVER_TIME] = ServerTime.class;
		packetTypes[PacketTypes.MESSAGE_RECEIPT] = MessageReceipt.class;
		packetTypes[PacketTypes.MESSAGE] = Message.class;
		packetTypes[PacketTypes.REGISTER_IOS_DEVICE] = RegisterIOSDevice.class;
		packetTypes[PacketTypes.NOTIFICATION] = Notification.class;
		packetTypes[PacketTypes.NOTIFICATION_RECEIPT] = NotificationReceipt.class;
		packetTypes[PacketTypes.START_UPLOAD_FILE_TRANSFER] = StartUploadFileTransfer.class;
		packetTypes[PacketTypes.START_UPLOAD_FILE_TRANSFER_RESULT] = StartUploadFileTransferResult.class;
		packetTypes[PacketTypes.INNER_SEND_FILE_MESSAGE] = InnerSendFileMessage.class;
		packetTypes[PacketTypes.START_DOWNLOAD_FILE_TRANSFER] = StartDownloadFileTransfer.class;
		packetTypes[PacketTypes.START_DOWNLOAD_FILE_TRANSFER_RESULT] = StartDownloadFileTransferResult.class;
		packetTypes[PacketTypes.ACTIVATE_DOWNLOAD_FILE_TRANSFER] = ActivateDownloadFileTransfer.class;
		packetTypes[PacketTypes.COMMON_RESULT] = CommonResult.class;
		packetTypes[PacketTypes.COMPONENT_AUTH] = ComponentAuthenticate.class;
		packetTypes[PacketTypes.COMPONENT_AUTH_RESULT] = ComponentAuthenticateResult.class;
		packetTypes[PacketTypes.COMPONENT_CONNECT] = ComponentConnect.class;
		packetTypes[PacketTypes.COMPONENT_CONNECT_RESULT] = ComponentConnectResult.class;

		packetCodecs[PacketTypes.AUTH_FAILED] = new AuthenticateFailedCodec();
		packetCodecs[PacketTypes.AUTH_SUCCESS] = new AuthenticateSuccessCodec();
		packetCodecs[PacketTypes.CLIENT_AUTH] = new ClientAuthenticateCodec();
		packetCodecs[PacketTypes.HANDSHAKE] = new HandshakeCodec();
		packetCodecs[PacketTypes.COMMAND] = new CommandCodec();
		packetCodecs[PacketTypes.SET_MESSAGE_RECEIVER_READY] = new SetMessageReceiverReadyCodec();
		packetCodecs[PacketTypes.SERVER_TIME] = new ServerTimeCodec();
		packetCodecs[PacketTypes.MESSAGE_RECEIPT] = new MessageReceiptCodec();
		packetCodecs[PacketTypes.MESSAGE] = new MessageCodec();
		packetCodecs[PacketTypes.REGISTER_IOS_DEVICE] = new RegisterIOSDeviceCodec();
		packetCodecs[PacketTypes.NOTIFICATION] = new NotificationCodec();
		packetCodecs[PacketTypes.NOTIFICATION_RECEIPT] = new NotificationReceiptCodec();
		// This codec comes from the shared packets package through the import, while the other
		// codecs here resolve in this package.
		packetCodecs[PacketTypes.START_UPLOAD_FILE_TRANSFER] = new StartUploadFileTransferCodec();
		packetCodecs[PacketTypes.START_UPLOAD_FILE_TRANSFER_RESULT] = new StartUploadFileTransferResultCodec();
		packetCodecs[PacketTypes.INNER_SEND_FILE_MESSAGE] = new InnerSendFileMessageCodec();
		packetCodecs[PacketTypes.START_DOWNLOAD_FILE_TRANSFER] = new StartDownloadFileTransferCodec();
		packetCodecs[PacketTypes.START_DOWNLOAD_FILE_TRANSFER_RESULT] = new StartDownloadFileTransferResultCodec();
		packetCodecs[PacketTypes.ACTIVATE_DOWNLOAD_FILE_TRANSFER] = new ActivateDownloadFileTransferCodec();
		packetCodecs[PacketTypes.COMMON_RESULT] = new CommonResultCodec();
		packetCodecs[PacketTypes.COMPONENT_AUTH] = new ComponentAuthenticateCodec();
		packetCodecs[PacketTypes.COMPONENT_AUTH_RESULT] = new ComponentAuthenticateResultCodec();
		packetCodecs[PacketTypes.COMPONENT_CONNECT] = new ComponentConnectCodec();
		packetCodecs[PacketTypes.COMPONENT_CONNECT_RESULT] = new ComponentConnectResultCodec();
	}

	@Override
	public int getVersionCode() {
		return 3;
	}

	@Override
	public Packet createPacket(int packetType) throws ProtocolException {
		// The range check runs before indexing so that a code like 300 raises "Illegal packet
		// type" instead of an ArrayIndexOutOfBoundsException, while an in-range empty slot such as
		// 200 gives "Unknown packet type".
		if (packetType < 0 || packetType > 0xff)
			throw new ProtocolException("Illegal packet type = " + packetType);

		Class<? extends Packet> clz = packetTypes[packetType];
		if (clz == null)
			throw new ProtocolException("Unknown packet type = " + packetType);

		try {
			// Each call builds a fresh packet through the class's no-argument constructor. Any
			// reflection or constructor failure is rethrown as ProtocolException with the original
			// exception kept as the cause.
			return clz.newInstance();
		} catch (Exception e) {
			throw new ProtocolException(e.getMessage(), e);
		}
	}

	@Override
	public PacketCodec<?> getPacketCodec(int packetType) throws ProtocolException {
		if (packetType < 0 || packetType > 0xff)
			throw new ProtocolException("Illegal packet type = " + packetType);

		PacketCodec<?> codec = packetCodecs[packetType];
		if (codec == null)
			throw new ProtocolException("Unknown packet type = " + packetType);

		// Returns the same shared instance on every call for a given type.
		return codec;
	}

	@Override
	public FileTransferType createFileTransferType(int type) throws ProtocolException {
		// Returns null for every type, so callers working with version 3 receive no
		// FileTransferType object and must handle null.
		return null;
	}

}
