/*
 * Carries a peer-to-peer notification: a numeric type, a priority, a timestamp, an optional device
 * id, optional target instances and keyed typed attributes. Callers set the fields, then
 * toByteArray frames the version 3 codec output behind a type byte and a two-byte length.
 * fromBytes checks that frame and decodes it back. getCopy duplicates the routing and attribute
 * state but not the device id or the targets.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.PeerPacket;
import com.syrenia.im.protocol.v2.Version;
import com.syrenia.im.protocol.v2.VersionManager;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

import java.util.UUID;

public class Notification extends PeerPacket {

  /**
   * NotificationCodec writes the priority as a single byte.
   */
  public static final int PRIORITY_TOP = 0;
  public static final int PRIORITY_HIGH = 10;
  public static final int PRIORITY_NORMAL = 100;
  public static final int PRIORITY_LOW = 200;

  private UUID deviceId;
  /**
   * Each notification owns its own attribute store; getCopy replaces it with a copy.
   */
  private AttributeSupport attributes = new AttributeSupport();

  private int type;
  private int priority = PRIORITY_NORMAL;

  /**
   * Defaults to the creation moment; a decode overwrites it with the sender's value.
   */
  private long time = System.currentTimeMillis();

  /**
   * Stays null when a decoded packet lists no targets.
   */
  private NotificationInstance[] targets;

  @Override
  public int getPacketVersion() {
    return 3;
  }

  @Override
  public int getPacketType() {
    return PacketTypes.NOTIFICATION;
  }

  @Override
  public Packet previousVersion() {
    return null;
  }

  @Override
  public Packet nextVersion() {
    return null;
  }

  /**
   * This accessor and those below forward to the attributes object, which defines their behaviour
   * for missing keys.
   */
  public int getCount() {
    return attributes.getCount();
  }

  public byte[] getByteArrayAttribute(int key) {
    return attributes.getByteArrayAttribute(key);
  }

  public Integer getByteAttribute(int key) {
    return attributes.getByteAttribute(key);
  }

  public Integer getShortAttribute(int key) {
    return attributes.getShortAttribute(key);
  }

  public Integer getIntAttribute(int key) {
    return attributes.getIntAttribute(key);
  }

  public Long getLongAttribute(int key) {
    return attributes.getLongAttribute(key);
  }

  public String getStringAttribute(int key) {
    return attributes.getStringAttribute(key);
  }

  public void setByteAttribute(int key, int value) {
    attributes.setByteAttribute(key, value);
  }

  public void setShortAttribute(int key, int value) {
    attributes.setShortAttribute(key, value);
  }

  public void setIntAttribute(int key, int value) {
    attributes.setIntAttribute(key, value);
  }

  public void setLongAttribute(int key, long value) {
    attributes.setLongAttribute(key, value);
  }

  public void setStringAttribute(int key, String value) {
    attributes.setStringAttribute(key, value);
  }

  public void setByteArrayAttribute(int key, byte[] value) {
    attributes.setByteArrayAttribute(key, value);
  }

  public void removeAttribute(int key) {
    attributes.removeAttribute(key);
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  /**
   * Frame layout is one type byte, a two-byte body length and the body. For example, a 40-byte
   * body yields a 43-byte array.
   */
  public byte[] toByteArray(int incomingProtocolVersion) throws ProtocolException {
    PacketBuffer head = new PacketBuffer();
    PacketBuffer buffer = new PacketBuffer();

    VersionManager vm = VersionManager.getInstance();
    Version version = vm.getVersion(this.getPacketVersion());
    // The codec is chosen by this packet's version and type, so encoding always uses the version 3
    // layout.
    PacketCodec codec = version.getPacketCodec(this.getPacketType());

    PacketCodecContext context = new PacketCodecContext(incomingProtocolVersion);
    codec.encode(this, buffer, context);
    head.writeByte(this.getPacketType());
    // Taken after encoding, so the length counts the body only and excludes the three header
    // bytes.
    head.writeShort(buffer.remaining());
    head.write(buffer.toByteArray());

    return head.toByteArray();
  }

  /**
   * The codec writes the type as a short, so values above 255 such as TYPE_INIT_GROUP still fit.
   */
  public static final int TYPE_ADD_CONTACT = 0;
  public static final int TYPE_ADD_GROUP = 1;
  public static final int TYPE_WAIT_ACCEPT_CONTACT = 2;
  public static final int TYPE_ADD_GROUP_MEMBER = 3;
  public static final int TYPE_REMOVE_GROUP = 4;
  public static final int TYPE_REMOVE_GROUP_MEMBER = 5;
  public static final int TYPE_REMOVE_CONTACT = 6;
  public static final int TYPE_UPDATE_GROUP_MEMBER_REMARK = 7;
  public static final int TYPE_UPDATE_GROUP_INFO = 8;
  public static final int TYPE_UPDATE_CONTACT_NICK_NAME = 9;
  public static final int TYPE_UPDATE_CONTACT_PHOTO = 10;
  public static final int TYPE_UPDATE_CONTACT_PERSONAL_INFO = 11;
  public static final int TYPE_INIT_GROUP = 256;
  public static final int TYPE_INIT_CONTACT = 255;
  public static final int TYPE_INIT_CONTACT_PROFILE = 254;

  public NotificationInstance[] getTargets() {
    return targets;
  }

  public void setTargets(NotificationInstance[] targets) {
    this.targets = targets;
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  /**
   * True only for TYPE_WAIT_ACCEPT_CONTACT.
   */
  public boolean isOneTime() {
    return type == TYPE_WAIT_ACCEPT_CONTACT;
  }

  public UUID getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(UUID deviceId) {
    this.deviceId = deviceId;
  }

  public AttributeSupport getAttributes() {
    return attributes;
  }

  public Notification getCopy() {
    Notification n = new Notification();
    // New PeerId objects are built from this packet's peers, so the copy does not hold these
    // PeerId instances.
    n.setFrom(new PeerId(this.getFrom()));
    n.setTo(new PeerId(this.getTo()));
    n.setType(this.getType());
    n.setTime(this.getTime());
    n.setPriority(this.getPriority());
    n.attributes = this.attributes.getCopy();
    return n;
  }

  /**
   * Reverses toByteArray: it checks the type byte and the length, then hands the rest of the
   * buffer to the codec.
   */
  public static Notification fromBytes(byte[] content, int packetVersion, int incomingProtocolVersion) throws ProtocolException {
    VersionManager vm = VersionManager.getInstance();
    Version version = vm.getVersion(packetVersion);
    // The codec is fetched for type 15 before the content is checked, so an unknown packetVersion
    // fails before any byte is read.
    PacketCodec codec = version.getPacketCodec(15);
    PacketBuffer buf = new PacketBuffer(content);
    int type = buf.getByte();
    if (type != 15) {
      throw new ProtocolException("Not a notification packet");
    }
    // header is one type byte plus a two-byte length
    int length = buf.getShort();
    // The length must cover exactly the bytes after the three-byte header. For example, 43 bytes
    // of content must declare 40.
    if (length != content.length - 3) {
      throw new ProtocolException("Not a valid packet");
    }
    Notification msg = new Notification();
    PacketCodecContext context = new PacketCodecContext(incomingProtocolVersion);
    codec.decode(msg, buf, context);
    return msg;
  }
}
