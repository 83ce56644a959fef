/*
 * Carries one peer-to-peer notification: a type code, a priority, a send time, an optional single
 * target device, an optional list of per-target instances and a set of typed attributes. fromBytes
 * and toByteArray frame the packet as one type byte, a two-byte body length and then the body.
 * decodeBody and encodeBody read and write the body fields in one fixed order, and both sides must
 * keep that order identical. The attribute accessors forward to the AttributeSupport held in
 * attributes, and getCopy gives each copy its own attribute set.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

import java.util.UUID;

public class Notification extends PeerPacket {
   /**
    * Notification type codes travel as a two-byte unsigned value, so every code up to 65535
    * survives a round trip, including 255 and 256 below.
    */
   public 	static final int TYPE_ADD_CONTACT = 0;
   public 	static final int TYPE_ADD_GROUP = 1;
   public 	static final int TYPE_WAIT_ACCEPT_CONTACT = 2;
   public 	static final int TYPE_ADD_GROUP_MEMBER = 3;

   public 	static final int TYPE_REMOVE_GROUP = 4;
   public 	static final int TYPE_REMOVE_GROUP_MEMBER = 5;
   public 	static final int TYPE_REMOVE_CONTACT = 6;

   public 	static final int TYPE_UPDATE_GROUP_MEMBER_REMARK = 7;
   public static final int TYPE_UPDATE_GROUP_INFO = 8;
   public static final int TYPE_UPDATE_CONTACT_NICK_NAME = 9;
   public 	static final int TYPE_UPDATE_CONTACT_PHOTO = 10;
   public static final int TYPE_UPDATE_CONTACT_PERSONAL_INFO = 11;

   // 初始化联系人信息
   public static final int TYPE_INIT_CONTACT = 255;
   // 初始化群组信息
   public static final int TYPE_INIT_GROUP = 256;

   /**
    * Packet type code this class reports; PacketTypes puts Notification in this slot.
    */
   public 	static final int TYPE = 15;

   /**
    * Priority travels as a single byte and is read back unsigned, so only values 0 to 255 come
    * back unchanged.
    */
   public 	static final int PRIORITY_TOP = 0;
   public 	static final int PRIORITY_HIGH = 10;
   public 	static final int PRIORITY_NORMAL = 100;
   public 	static final int PRIORITY_LOW = 200;

   private int type;

   /** 用户期望的消息优先级
    */
   private int priority;
   private long time; // 消息发送的时间

   private UUID deviceId;

   /**
    * Stays null after decoding when the count on the wire is zero.
    */
   private NotificationInstance[] targets;
   private AttributeSupport attributes = new AttributeSupport();

   public AttributeSupport getAttributes() {
      return attributes;
   }

   public void setAttributes(AttributeSupport attributes) {
      this.attributes = attributes;
   }

   public UUID getDeviceId() {
      return deviceId;
   }

   public void setDeviceId(UUID deviceId) {
      this.deviceId = deviceId;
   }

   public NotificationInstance[] getTargets() {
      return targets;
   }

   public void setTargets(NotificationInstance[] targets) {
      this.targets = targets;
   }

   /**
    * Parses a full frame. Example: a 50-byte body arrives as a 53-byte array whose first byte is
    * 15 and whose next two bytes read 50. Any other length field is rejected before the body is
    * read.
    */
   public static Notification fromBytes(byte[] buffer) throws ProtocolException {
      Notification message = new Notification();
      PacketBuffer buf = new PacketBuffer(buffer);
      int type = buf.getByte();
      // message is a new Notification here, so this compares the first byte against TYPE.
      if (type != message.getPacketType()) {
         throw new ProtocolException("Not a notification packet");
      }
      int length = buf.getShort();
      if (length != buffer.length - 3) {
         throw new ProtocolException("Not a valid packet");
      }
      message.decodeBody(buf);
      return message;
   }

   /**
    * True when there are no per-target instances, whether the array is null or empty.
    */
   public boolean isToPeer() {
      return this.targets == null || this.targets.length == 0;
   }

   public boolean isSingleDevice() {
      return this.deviceId != null;
   }

   /**
    * Only TYPE_WAIT_ACCEPT_CONTACT counts as one-time.
    */
   public boolean isOneTime() {
      return this.type == TYPE_WAIT_ACCEPT_CONTACT;
   }

   /**
    * From and to must be set, since the PeerId copy constructor reads them. The copy gets new
    * PeerId objects and its own attribute set, keeps its own randomly generated id, and does not
    * receive deviceId or targets.
    */
   public Notification getCopy() {
      Notification copy = new Notification();
      copy.setFrom(new PeerId(getFrom()));
      copy.setTo(new PeerId(getTo()));
      copy.setTime(getTime());
      copy.setPriority(getPriority());
      copy.setType(getType());
      copy.attributes = this.attributes.getCopy();

      return copy;
   }

   /**
    * The body is encoded first into its own buffer so that its length is known before the header
    * is written. remaining() equals the body length because nothing has been read from that buffer
    * yet.
    */
   public byte[] toByteArray() throws ProtocolException {
      PacketBuffer head = new PacketBuffer();
      PacketBuffer buffer = new PacketBuffer();
      encodeBody(buffer);
      head.writeByte(getPacketType());
      head.writeShort(buffer.remaining());
      head.write(buffer.toByteArray());
      return head.toByteArray();
   }

   public int getPriority() {
      return priority;
   }

   public void setPriority(int priority) {
      this.priority = priority;
   }

   public int getType() {
      return type;
   }

   public void setType(int type) {
      this.type = type;
   }

   public long getTime() {
      return time;
   }

   public void setTime(long time) {
      this.time = time;
   }

   @Override
   public int getPacketType() {
      return TYPE;
   }

   @Override
   public void decodeBody(PacketBuffer buffer) throws ProtocolException {
      decodeFromTo(buffer);
      // The order here must match encodeBody field for field. Type is read as an unsigned short
      // and priority as an unsigned byte.
      this.type = buffer.getShort();
      this.priority = buffer.getByte();
      this.time = buffer.getLong();

      // deviceId
      String deviceIdStr = buffer.getString();
      // An empty string on the wire means no specific device, which mirrors encodeBody writing ""
      // for a null deviceId.
      if (deviceIdStr == null || deviceIdStr.length() == 0) {
         this.deviceId = null;
      } else {
         this.deviceId = UUID.fromString(deviceIdStr);
      }

      int instanceCount = buffer.getShort();
      if (instanceCount > 0) {
         // Each instance is given this notification as its owner before it decodes its own fields
         // from the shared buffer.
         this.targets = new NotificationInstance[instanceCount];
         for (int i = 0; i < instanceCount; i++) {
            NotificationInstance instance = new NotificationInstance(this);
            instance.decode(buffer);
            this.targets[i] = instance;
         }
      }

      // Attributes come last, after every target instance has consumed its bytes.
      attributes.decode(buffer);
   }

   @Override
   public void encodeBody(PacketBuffer buffer) throws ProtocolException {
      encodeFromTo(buffer);
      buffer.writeShort(this.type);
      buffer.writeByte(this.priority);
      buffer.writeLong(this.time);

      // A null deviceId is written as an empty string and a null targets array as a zero count, so
      // both decode back to null.
      buffer.writeString(this.deviceId == null ? "" : this.deviceId.toString());
      buffer.writeShort(targets == null ? 0 : this.targets.length);
      if (this.targets != null && this.targets.length > 0) {
         for (NotificationInstance instance : this.targets) {
            instance.encode(buffer);
         }
      }

      attributes.encode(buffer);
   }

   /**
    * These accessors go through the current AttributeSupport, so replacing it with setAttributes
    * changes what they read and write.
    */
   public Integer getIntAttribute(int attrId) {
      return attributes.getIntAttribute(attrId);
   }

   public void setByteAttribute(int attrId, int value) {
      attributes.setByteAttribute(attrId, value);
   }

   public void setIntAttribute(int attrId, int value) {
      attributes.setIntAttribute(attrId, value);
   }

   public void setStringAttribute(int attrId, String value) {
      attributes.setStringAttribute(attrId, value);
   }

   public Integer getByteAttribute(int attrId) {
      return attributes.getByteAttribute(attrId);
   }

   public Integer getShortAttribute(int attrId) {
      return attributes.getShortAttribute(attrId);
   }

   public byte[] getByteArrayAttribute(int attrId) {
      return attributes.getByteArrayAttribute(attrId);
   }

   public void setByteArrayAttribute(int attrId, byte[] value) {
      attributes.setByteArrayAttribute(attrId, value);
   }

   public Long getLongAttribute(int attrId) {
      return attributes.getLongAttribute(attrId);
   }

   public void setShortAttribute(int attrId, int value) {
      attributes.setShortAttribute(attrId, value);
   }

   public void setLongAttribute(int attrId, long value) {
      attributes.setLongAttribute(attrId, value);
   }

   public String getStringAttribute(int attrId) {
      return attributes.getStringAttribute(attrId);
   }

   public void removeAttribute(int attrId) {
      attributes.removeAttribute(attrId);
   }
}
