/*
 * One per-target entry of a Notification. It keeps a link back to the notification it belongs to,
 * while only its id and target string travel through encode and decode.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

import java.util.UUID;

/**
 * One target of a notification: the instance id and the target string.
 */
public class NotificationInstance implements PacketSupport {

   /**
    * Fixed by the constructor and never encoded. A decoded instance therefore knows its
    * notification only from the constructor argument, not from the wire.
    */
   private Notification notification;

   private UUID id;

   private String target;

   public NotificationInstance(Notification notification) {
      this.notification = notification;
   }

   public Notification getNotification() {
      return notification;
   }

   public UUID getId() {
      return id;
   }

   public void setId(UUID id) {
      this.id = id;
   }

   public String getTarget() {
      return target;
   }

   public void setTarget(String target) {
      this.target = target;
   }

   /**
    * Reads only id and target. The parent must already have been supplied through the constructor.
    */
   @Override
   public void decode(PacketBuffer buffer) throws ProtocolException {
      this.id = buffer.getUUID();
      this.target = buffer.getString();
   }

   @Override
   public void encode(PacketBuffer buffer) throws ProtocolException {
      buffer.writeUUID(this.id);
      buffer.writeString(this.target);
   }
}
