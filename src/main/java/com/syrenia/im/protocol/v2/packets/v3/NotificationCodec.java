package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.PeerPacketCodec;

import java.util.UUID;

/**
 * Lays out a Notification body as sender and receiver, then a short type, a byte priority, a long
 * time, and the device id as a string. A short count of target instances follows, each with a UUID
 * and a target string, and the attributes come last. Decode reads the fields in exactly the order
 * encode writes them.
 */
public class NotificationCodec extends PeerPacketCodec<Notification> {

  @Override
  public void decode(Notification packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
    // The superclass handles the from and to peers, which must come first in the body.
    super.decodeFromTo(packet, bodyBuffer, context);
    packet.setType(bodyBuffer.getShort());
    packet.setPriority(bodyBuffer.getByte());
    packet.setTime(bodyBuffer.getLong());
    String deviceIdStr = bodyBuffer.getString();
    // An empty string stands for no device id, matching what encode writes for null.
    if (deviceIdStr == null || deviceIdStr.length() == 0) {
      packet.setDeviceId(null);
    } else {
      packet.setDeviceId(UUID.fromString(deviceIdStr));
    }
    int instanceCount = bodyBuffer.getShort();
    // A zero count leaves the targets null, so a null array and an empty array both round-trip as
    // null.
    if (instanceCount > 0) {
      NotificationInstance[] targets = new NotificationInstance[instanceCount];
      for (int i = 0; i < instanceCount; i++) {
        NotificationInstance instance = new NotificationInstance();
        instance.setId(bodyBuffer.getUUID());
        instance.setTarget(bodyBuffer.getString());
        // Each decoded instance keeps a back-reference to the notification it belongs to.
        instance.setNotification(packet);
        targets[i] = instance;
      }
      packet.setTargets(targets);
    }
    packet.getAttributes().decode(bodyBuffer);
  }

  @Override
  public void encode(Notification packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
    super.encodeFromTo(packet, bodyBuffer, context);
    bodyBuffer.writeShort(packet.getType());
    bodyBuffer.writeByte(packet.getPriority());
    bodyBuffer.writeLong(packet.getTime());
    bodyBuffer.writeString(packet.getDeviceId() == null ? "" : packet.getDeviceId().toString());
    // A null targets array is written as a count of 0 with no entries.
    int instanceCount = packet.getTargets() == null ? 0 : packet.getTargets().length;
    bodyBuffer.writeShort(instanceCount);
    for (int i = 0; i < instanceCount; i++) {
      NotificationInstance instance = packet.getTargets()[i];
      bodyBuffer.writeUUID(instance.getId());
      bodyBuffer.writeString(instance.getTarget());
    }
    packet.getAttributes().encode(bodyBuffer);
  }
}
