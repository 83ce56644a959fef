/*
 * Models a version 3 peer message: message and business type, arrival time, body text and a typed
 * attribute map, plus extensions inherited from PeerPacket. Offline, history, received and
 * sync-to-sender are stored as the presence or absence of attribute codes rather than as fields,
 * so they travel inside the attribute block. MessageCodec lays out the body, and toByteArray and
 * fromBytes wrap it with a type byte and a two-byte length so a message can be handled as raw
 * bytes. deepCopy builds on getCopy and adds the packet id, device id and extensions.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.EmbedPacket;
import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.PeerPacket;
import com.syrenia.im.protocol.v2.Version;
import com.syrenia.im.protocol.v2.VersionManager;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

import java.util.Map;
import java.util.UUID;

/**
 * 消息包
 */
public class Message extends PeerPacket
{
    /**
     * 消息附加属性
     */
    public final static int ATTR_FILE_NAME = 0xFF;//文件名称
    public final static int ATTR_FILE_SIZE = 0x100;//文件大小
    public final static int ATTR_FILE_MIME_TYPE = 0x101;//文件类型
    public final static int ATTR_FILE_SESSION_ID = 0x102;//文件会话编号
    
    public final static int ATTR_FILE_IMG_SNAPSHOT = 0x103;//图片快照

    /**
     * 消息类型
     */
    public final static int MSG_TYPE_CHAT = 0x00;//单聊
    public final static int MSG_TYPE_GROUP_CHAT = 0x01;//群聊
    public final static int MSG_TYPE_SYSTEM = 0x02;//系统消息

    /**
     * The private codes 0x00 to 0x06 are used only through the named accessors below; the public
     * file codes start at 0xFF, so the two ranges do not overlap.
     */
    private final static int ATTR_OFFLINE = 0x00;//离线消息标志
    private final static int ATTR_ORIGIN_MESSAGE_ID = 0x02;//原始消息编号，String

    private final static int ATTR_SENDER = 0x01;//消息发送者，String

    private final static int ATTR_SENDER_NAME = 0x03;//消息发送者名字，String

    private final static int ATTR_HISTORY_MESSAGE = 0x04;//是否为历史消息

    /**
     * 发送设备编号
     */
    private UUID fromDeviceId;

    /**
     * When present, the message is not synchronized to the sender; see setSynchronizeToSender.
     */
    private final static int ATTR_SYNC_TO_SENDER = 0x05;

    /**
     * Presence alone marks the message as received; the stored byte is 0, and isReceived checks
     * only for null.
     */
    private final static int ATTR_RECEIVED = 0x06;

    private AttributeSupport attributes;

    /**
     * 消息内容主体
     */
    private String messageBody;

    /**
     * Occupies the low three bits of the flag byte written by MessageCodec, so only values 0 to 7
     * fit; the constants above use 0 to 2.
     */
    private int messageType;

    /**
     * 消息到达时间
     */
    private long arrivedTime;

    /**
     * 业务类型，占标志字节高5位：0-31
     */
    private int businessType;

    public UUID getFromDeviceId()
    {
        return fromDeviceId;
    }

    public void setFromDeviceId(UUID fromDeviceId)
    {
        this.fromDeviceId = fromDeviceId;
    }

    /**
     * A new message is a single chat with business type 0 and an empty body. Its arrival time is
     * the moment of construction, which decoding later overwrites with the transmitted time.
     */
    public Message()
    {
        attributes = new AttributeSupport();
        messageType = MSG_TYPE_CHAT;
        arrivedTime = System.currentTimeMillis();
        businessType = 0;
        messageBody = "";
    }

    @Override
    public Packet deepCopy()
    {
        // getCopy leaves out the packet id, device id and extensions, so they are added here. Each
        // extension goes through its own deepCopy before being stored in the copy.
        Message copy = getCopy();
        copy.setFromDeviceId(fromDeviceId);
        copy.setId(getId());
        for (Map.Entry<Integer, EmbedPacket> entry : getExtensions().getAllExtensions().entrySet()) {
            copy.getExtensions().addExtension(entry.getKey(), entry.getValue().deepCopy());
        }
        return copy;
    }

    /**
     * Copies addressing, time, body, both types and attributes, but not the packet id, device id
     * or extensions; use deepCopy for a full duplicate.
     */
    public Message getCopy()
    {
        Message copy = new Message();
        copy.setFrom(new PeerId(getFrom()));
        copy.setTo(new PeerId(getTo()));
        copy.setArrivedTime(getArrivedTime());
        copy.setMessageBody(getMessageBody());
        copy.setMessageType(this.getMessageType());
        copy.setBusinessType(this.getBusinessType());
        // Assigned from attributes.getCopy() rather than sharing this message's AttributeSupport
        // instance.
        copy.attributes = attributes.getCopy();
        return copy;
    }

    public boolean isOfflineMessage()
    {
        // Only presence counts: setOfflineMessage(true) stores 1 and false removes the code, so
        // the stored value is never inspected.
        return getByteAttribute(ATTR_OFFLINE) != null;
    }

    public void setOfflineMessage(boolean offline)
    {
        if (offline)
        {
            setByteAttribute(ATTR_OFFLINE, 0x1);
        }
        else
        {
            removeAttribute(ATTR_OFFLINE);
        }
    }

    public boolean isHistoryMessage()
    {
        return getByteAttribute(ATTR_HISTORY_MESSAGE) != null;
    }

    public void setHistoryMessage(boolean history)
    {
        if (history)
        {
            setByteAttribute(ATTR_HISTORY_MESSAGE, 0x1);
        }
        else
        {
            removeAttribute(ATTR_HISTORY_MESSAGE);
        }
    }

    public String getSender()
    {
        return getStringAttribute(ATTR_SENDER);
    }

    public void setSender(String sender)
    {
        setStringAttribute(ATTR_SENDER, sender);
    }

    public String getSenderName()
    {
        return getStringAttribute(ATTR_SENDER_NAME);
    }

    public void setSenderName(String senderName)
    {
        setStringAttribute(ATTR_SENDER_NAME, senderName);
    }

    public String getOriginMessageId()
    {
        return getStringAttribute(ATTR_ORIGIN_MESSAGE_ID);
    }

    public void setOriginMessageId(String messageId)
    {
        setStringAttribute(ATTR_ORIGIN_MESSAGE_ID, messageId);
    }

    /**
     * Storage is inverted: false stores the ATTR_SYNC_TO_SENDER byte and true removes it. A
     * message without the attribute, including a new one, therefore synchronizes to the sender by
     * default.
     */
    public void setSynchronizeToSender(boolean synchronizeToSender)
    {
        if (!synchronizeToSender)
        {
            setByteAttribute(ATTR_SYNC_TO_SENDER, 0x01);
        }
        else
        {
            removeAttribute(ATTR_SYNC_TO_SENDER);
        }
    }

    public void setReceived(boolean received)
    {
        if (received)
        {
            setByteAttribute(ATTR_RECEIVED, 0x00);
        }
        else
        {
            removeAttribute(ATTR_RECEIVED);
        }
    }

    public boolean isReceived()
    {
        return getByteAttribute(ATTR_RECEIVED) != null;
    }

    public boolean isSynchronizeToSender()
    {
        return getByteAttribute(ATTR_SYNC_TO_SENDER) == null;
    }

    public byte[] getByteArrayAttribute(int code)
    {
        return attributes.getByteArrayAttribute(code);
    }

    public Integer getByteAttribute(int code)
    {
        return attributes.getByteAttribute(code);
    }

    public Integer getShortAttribute(int code)
    {
        return attributes.getShortAttribute(code);
    }

    public Integer getIntAttribute(int code)
    {
        return attributes.getIntAttribute(code);
    }

    public Long getLongAttribute(int code)
    {
        return attributes.getLongAttribute(code);
    }

    public String getStringAttribute(int code)
    {
        return attributes.getStringAttribute(code);
    }

    public void setByteAttribute(int code, int value)
    {
        attributes.setByteAttribute(code, value);
    }

    public void setShortAttribute(int code, int value)
    {
        attributes.setShortAttribute(code, value);
    }

    public void setIntAttribute(int code, int value)
    {
        attributes.setIntAttribute(code, value);
    }

    public void setLongAttribute(int code, long value)
    {
        attributes.setLongAttribute(code, value);
    }

    public void setStringAttribute(int code, String value)
    {
        attributes.setStringAttribute(code, value);
    }

    public void setByteArrayAttribute(int code, byte[] value)
    {
        attributes.setByteArrayAttribute(code, value);
    }

    public void removeAttribute(int code)
    {
        attributes.removeAttribute(code);
    }

    /**
     * @return the messageType
     */
    public int getMessageType()
    {
        return messageType;
    }

    /**
     * @param messageType the messageType to set
     */
    public void setMessageType(int messageType)
    {
        this.messageType = messageType;
    }

    /**
     * @return the arrivedTime
     */
    public long getArrivedTime()
    {
        return arrivedTime;
    }

    /**
     * @param arrivedTime the arrivedTime to set
     */
    public void setArrivedTime(long arrivedTime)
    {
        this.arrivedTime = arrivedTime;
    }

    /**
     * @return the businessType
     */
    public int getBusinessType()
    {
        return businessType;
    }

    /**
     * @param businessId the businessType to set
     */
    public void setBusinessType(int businessId)
    {
        this.businessType = businessId;
    }

    /**
     * @return the messageBody
     */
    public String getMessageBody()
    {
        return messageBody;
    }

    /**
     * @param messageBody the messageBody to set
     */
    public void setMessageBody(String messageBody)
    {
        this.messageBody = messageBody;
    }

    @Override
    public int getPacketVersion()
    {
        return 3;
    }

    @Override
    public int getPacketType()
    {
        return PacketTypes.MESSAGE;
    }

    @Override
    public Packet previousVersion()
    {
        return null;
    }

    @Override
    public Packet nextVersion()
    {
        return null;
    }

    public AttributeSupport getAttributes()
    {
        return attributes;
    }

    /**
     * A peer counts as a client when its component id is the empty string. System messages are
     * never treated as coming from a client, whatever their sender.
     */
    public boolean isFromClientPeer()
    {
        return messageType != MSG_TYPE_SYSTEM && "".equals(getFrom().getComponentId());
    }

    public boolean isToClientPeer()
    {
        return "".equals(getTo().getComponentId());
    }

    /**
     * Produces the framing that fromBytes expects. The codec for this packet's version and type
     * encodes the body, and the extensions are appended to it. A head buffer then writes the type
     * byte, the length as a short and the body. Example: 100 bytes of body and extensions give 1 +
     * 2 + 100 = 103 bytes in total.
     */
    public byte[] toByteArray(int incomingProtocolVersion) throws ProtocolException
    {
        PacketBuffer head = new PacketBuffer();
        PacketBuffer buffer = new PacketBuffer();
        Version version = VersionManager.getInstance().getVersion(getPacketVersion());
        PacketCodec codec = version.getPacketCodec(getPacketType());

        PacketCodecContext context = new PacketCodecContext(incomingProtocolVersion);

        codec.encode(this, buffer, context);

        // Extensions are written after the codec output and inside the counted length, which is
        // why fromBytes decodes them only when bytes remain.
        getExtensions().encode(buffer, context);

        head.writeByte(this.getPacketType());
        head.writeShort(buffer.remaining());
        head.write(buffer.toByteArray());

        return head.toByteArray();
    }

    /**
     * A null or empty component id counts as a client peer, and then the peer id is compared with
     * userId; getFrom().getId() must not be null.
     */
    public boolean isFromMe(String userId)
    {
        return (getFrom().getComponentId() == null || getFrom().getComponentId().length() == 0) && getFrom().getId().equals(userId);
    }

    /**
     * Reverses toByteArray. It takes the codec for type 3 from packetVersion, checks the header
     * and decodes the body and any trailing extensions into a new Message.
     */
    public static Message fromBytes(byte[] content, int packetVersion, int incomingProtocolVersion) throws ProtocolException
    {

        Version version = VersionManager.getInstance().getVersion(packetVersion);
        PacketCodec codec = version.getPacketCodec(3);

        PacketBuffer buf = new PacketBuffer(content);

        // header: 1 byte packet type (3 = message), 2 bytes body length
        if (buf.getByte() != 3)
        {
            throw new ProtocolException("Not a message packet");
        }
        int length = buf.getShort();
        // The length field must equal exactly the bytes after the three-byte header: for a
        // 103-byte array it must read 100, so a truncated or padded array is rejected.
        if (length != content.length - 3)
        {
            throw new ProtocolException("Not a valid packet");
        }
        Message msg = new Message();

        PacketCodecContext context = new PacketCodecContext(incomingProtocolVersion);
        codec.decode(msg, buf, context);
        // Extensions are optional on the wire, so a message with nothing after its body still
        // decodes.
        if (buf.hasRemaining())
        {
            msg.getExtensions().decode(buf, context);
        }
        return msg;
    }
}
