/*
 * Acknowledges a notification by its UUID. The body is exactly the 16 bytes of that UUID, most
 * significant half first, under packet type 16.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

import java.util.UUID;

public class NotificationReceipt extends Packet {

   public 	static final int TYPE = 16;

   private UUID notificationId;

   public UUID getNotificationId() {
      return notificationId;
   }

   public void setNotificationId(UUID notificationId) {
      this.notificationId = notificationId;
   }

   @Override
   public int getPacketType() {
      return TYPE;
   }

   @Override
   public void decodeBody(PacketBuffer buffer) throws ProtocolException {
      this.notificationId = buffer.getUUID();
   }

   @Override
   public void encodeBody(PacketBuffer buffer) throws ProtocolException {
      // notificationId must be set before encoding, because both halves of the UUID are read from
      // it.
      buffer.writeUUID(this.notificationId);
   }

}
