/*
 * Maps a one-byte packet type code to the class that handles it, so that a type byte can be turned
 * into a fresh packet object. The static table has 256 slots indexed by code, and an unset slot
 * means the code is unknown.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

public class PacketTypes {

	/**
	 * The index is the type code. Slots 253, 254 (Ping.TYPE_PING, 0xFE) and 255 hold the highest
	 * codes.
	 */
	private static Class<? extends Packet>[] types = new Class[256];
	
	static {
      // Handshake pair
      types[255] = Handshake.class;
      
      // Auth pairs
      types[0]                  = ClientAuthenticate.class;
      types[1]                  = AuthenticateFailed.class;
      types[2]                  = AuthenticateSuccess.class;
      
      // Message pair
      types[3]                 = Message.class;
      types[4]                 = MessageReceipt.class;
      
      // Command pair
      types[5]                 = Command.class;

      // file
      types[6]                 = SetMessageReceiverReady.class;
      types[7]                 = StartUploadFileTransfer.class;
      types[8]                 = StartUploadFileTransferResult.class;
      types[9]                 = RequestFileTransfer.class;
      types[10]                = StartDownloadFileTransfer.class;
      types[11]                = StartDownloadFileTransferResult.class;
      types[12]                = ActivateDownloadFileTransfer.class;

      // ios device notification support
      types[13]                = RegisterIOSDevice.class;

      types[14]                = InnerSendFileMessage.class;

      // notification
      types[Notification.TYPE]                            = Notification.class;
      types[NotificationReceipt.TYPE]                     = NotificationReceipt.class;

      types[17]                = ServerTime.class;

      // Component pair
      types[100] = ComponentAuthenticate.class;
      types[101] = ComponentAuthenticateResult.class;

      types[102] = ComponentConnect.class;
      types[103] = ComponentConnectResult.class;

      // Common Result
      types[253]                  = CommonResult.class;
      
      // Ping pair
      types[Ping.TYPE_PING] = Ping.class;
 	}
	
	
	/**
	 * Codes outside 0 to 255 and codes with no registered class both raise ProtocolException, so
	 * callers never receive null.
	 */
	@SuppressWarnings("unchecked")
	public static Class<? extends Packet> getType(int type) throws ProtocolException {
		if (type < 0 || type > 255) {
			throw new ProtocolException("Illegal packet type = " + type);
		}
		Class<? extends Packet> clz = types[type];
		if (clz == null) {
			throw new ProtocolException("Unknown packet type = " + type);
		}
		return clz;
	}
	
	
	public static Packet newPacket(int type) throws ProtocolException {
		Class<? extends Packet> clz = getType(type);
		try {
			// The class needs a no-argument constructor. Any failure to create the instance is
			// reported as ProtocolException.
			return (Packet)clz.newInstance();
		} catch (Exception e) {
			throw new ProtocolException("Could not create new packet instance of type = " + type);
		} 
	}
}
