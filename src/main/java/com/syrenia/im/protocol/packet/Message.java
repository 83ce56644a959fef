/*
 * Peer chat packet. After the PeerPacket from/to fields, its body packs the message type and
 * business type into one byte, then holds an arrival time, a keyed attribute set and a text body.
 * The typed attribute accessors all forward to one AttributeSupport instance, keyed by the ATTR_
 * constants. toByteArray and fromBytes frame the body with a one-byte packet type and a short body
 * length, and fromBytes checks both before decoding. getCopy builds a new Message from this one's
 * fields.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

public class Message extends PeerPacket {
    public static final int MSG_TYPE_CHAT                                   = 0;
    public static final int MSG_TYPE_GROUP_CHAT                             = 1;
    public static final int MSG_TYPE_SYSTEM                                 = 2;

    public static final int ATTR_OFFLINE                                    = 0;
    public static final int ATTR_SENDER                                     = 1;
    public static final int ATTR_ORIGIN_MESSAGE_ID                          = 2;
    public static final int ATTR_EXTEND_BUSI_TYPE                           = 3;
    public static final int ATTR_HISTORY_MESSAGE                            = 4;

    public static final int ATTR_FILE_NAME                                  = 0XFF;
    public static final int ATTR_FILE_SIZE                                  = 0x100;
    public static final int ATTR_FILE_MIME_TYPE                             = 0x101;
    public static final int ATTR_FILE_SESSION_ID                            = 0x102;
    public static final int ATTR_FILE_IMG_SNAPSHOT                          = 0x103;


    public static final int TYPE_MESSAGE                                    = 3;

    private int messageType;
    private long arrivedTime;
    private int businessType;
    private String messageBody;
    private AttributeSupport attributes;


    /**
     * Defaults to the chat type, business type 0, an empty body, the current time as arrival time
     * and an empty attribute set, so encodeBody never meets a null attributes object or body.
     */
    public Message(){
        this.messageType = MSG_TYPE_CHAT;
        this.arrivedTime = System.currentTimeMillis();
        this.businessType = 0;
        this.messageBody = "";
        this.attributes = new AttributeSupport();
    }

    /**
     * Copies from, to, arrival time, body, message type, business type and attributes. The PeerIds
     * are rebuilt through the copy constructor and the attributes through getCopy. The packet id
     * returned by getId is not set here.
     */
    public Message getCopy(){
        Message m = new Message();
        m.setFrom(new PeerId(this.getFrom()));
        m.setTo(new PeerId(getTo()));
        m.setArrivedTime(this.getArrivedTime());
        m.setMessageBody(this.getMessageBody());
        m.setMessageType(this.getMessageType());
        m.setBusinessType(this.getBusinessType());
        m.attributes = attributes.getCopy();
        return m;
    }

    public byte[] toByteArray() throws ProtocolException {
        // The body is encoded into its own buffer first so its length is known before the header
        // is written. The frame is a type byte, a short length and then the body bytes, so a
        // 40-byte body yields a 43-byte array.
        PacketBuffer head = new PacketBuffer();
        PacketBuffer buffer = new PacketBuffer();
        encodeBody(buffer);
        head.writeByte(getPacketType());
        head.writeShort(buffer.remaining());
        head.write(buffer.toByteArray());
        return head.toByteArray();
    }

    public static Message fromBytes(byte[] buffer) throws ProtocolException {
        Message message = new Message();
        PacketBuffer _buf = new PacketBuffer(buffer);
        int packetType = _buf.getByte();
        if(packetType != Message.TYPE_MESSAGE)
            throw new ProtocolException("Not a message packet");
        int length = _buf.getShort();
        // The 3 is the one type byte plus the two length bytes. A 43-byte array must therefore
        // declare a body length of 40.
        if(length != buffer.length - 3)
            throw new ProtocolException("Not a valid packet");
        message.decodeBody(_buf);
        return message;
    }

    public int getBusinessType() {
        return businessType;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public void removeAttribute(int key){
        attributes.removeAttribute(key);
    }
    public byte[] getByteArrayAttribute(int key){
        return attributes.getByteArrayAttribute(key);
    }

    public void setIntAttribute(int key,int value){
        attributes.setIntAttribute(key,value);
    }

    public Integer getIntAttribute(int key){
        return attributes.getIntAttribute(key);
    }

    public void setByteAttribute(int key,int value){
        attributes.setByteAttribute(key,value);
    }

    public void setShortAttribute(int key,int value){
        attributes.setShortAttribute(key,value);
    }

    public Integer getByteAttribute(int key){
        return attributes.getByteAttribute(key);
    }

    public String getStringAttribute(int key){
        return attributes.getStringAttribute(key);
    }

    public Integer getShortAttribute(int key){
        return attributes.getShortAttribute(key);
    }

    public void setByteArrayAttribute(int key,byte[] b){
        attributes.setByteArrayAttribute(key,b);
    }

    public Long getLongAttribute(int key){
        return attributes.getLongAttribute(key);
    }

    public void setLongAttribute(int key,long b){
        attributes.setLongAttribute(key,b);
    }

    public void setStringAttribute(int key,String b){
        attributes.setStringAttribute(key,b);
    }

    public int getPacketType() {
        return TYPE_MESSAGE;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public long getArrivedTime() {
        return arrivedTime;
    }

    public void setArrivedTime(long arrivedTime) {
        this.arrivedTime = arrivedTime;
    }

    public void decodeBody(PacketBuffer buffer) throws ProtocolException {
        decodeFromTo(buffer);
        // The low three bits hold messageType (0 to 7) and the higher bits hold businessType.
        // Example: byte 25 (binary 11001) gives messageType 1, group chat, and businessType 3.
        int b = buffer.getByte();
        this.messageType = b & 0x7;
        this.businessType = (b >> 3);
        this.arrivedTime = buffer.getLong();
        attributes.decode(buffer);
        this.messageBody = buffer.getString();
    }

    public void encodeBody(PacketBuffer buffer) throws ProtocolException {
        encodeFromTo(buffer);
        // This mirrors decodeBody. messageType must fit in three bits, otherwise its upper bits
        // land in the businessType field. businessType has only the bits that remain in the single
        // written byte.
        int b = this.messageType;
        b |= (this.businessType << 3);
        buffer.writeByte(b);
        buffer.writeLong(this.arrivedTime);
        attributes.encode(buffer);
        buffer.writeString(messageBody);
    }
}
