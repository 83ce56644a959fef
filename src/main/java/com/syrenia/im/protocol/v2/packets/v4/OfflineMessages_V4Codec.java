/*
 * Reads and writes a batch of offline entries for version 4. A batch is a short count, the entries
 * back to back, and a trailing more-flag byte. Each entry is a kind byte followed by an embedded
 * packet: a packet-type byte, a short length, and that many body bytes. The body holds the
 * packet's codec output plus any extensions. A sync entry adds a second embedded receipt. split
 * pre-encodes entries with encodeOfflinePacket and cuts them into batches, which encode then
 * writes verbatim.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.Version;
import com.syrenia.im.protocol.v2.VersionManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class OfflineMessages_V4Codec extends PacketCodec<OfflineMessages_V4> {
    @Override
    public void decode(OfflineMessages_V4 packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
        // The count fixes the array size up front. Each slot is filled by one branch below, and a
        // kind byte outside the four known codes aborts the whole decode.
        int messageCount = (int) bodyBuffer.getShort();
        OfflinePacket[] packets = new OfflinePacket[messageCount];
        for (int i = 0; i < messageCount; i ++) {
            // Codecs and packet instances come from the Version registered for the connection's
            // protocol version. Entries are therefore parsed with the same version as the
            // enclosing packet.
            Version version = VersionManager.getInstance().getVersion(context.getProtocolVersion());
            int type = (int) bodyBuffer.getByte();
            if (type == OfflinePacket.TYPE_OFFLINE_MESSAGE) {
                PacketCodec codec = version.getPacketCodec(3);
                // The embedded type byte must equal 3, the code whose codec and packet instance
                // this branch uses.
                if (bodyBuffer.getByte() != 3) {
                    throw new ProtocolException("Not a message packet");
                }

                int length = (int) bodyBuffer.getShort();
                // The declared length is checked against what is left in the outer buffer. A
                // truncated body is therefore rejected before any bytes are taken.
                if (length > bodyBuffer.remaining()) {
                    throw new ProtocolException("Message content invalid");
                }

                byte[] bytes = bodyBuffer.getBytes(length);
                // Decoding from a separate buffer of exactly length bytes confines the inner codec
                // to this entry. Anything the codec leaves unread is treated as extensions and
                // cannot spill into the next entry.
                PacketBuffer newBuf = new PacketBuffer(bytes);

                Packet msg = version.createPacket(3);

                codec.decode(msg, newBuf, context);

                // Extensions are read only when body bytes remain. This matches
                // encodeOfflinePacket, which appends them only when the packet has at least one.
                if (newBuf.hasRemaining()) {
                    msg.getExtensions().decode(newBuf, context);
                }

                OfflineMessage offlineMessage = new OfflineMessage();
                offlineMessage.setMessage(msg);
                // Both version fields record the connection's protocol version, the one used to
                // decode this entry.
                offlineMessage.setIncomingProtocolVersion(context.getProtocolVersion());
                offlineMessage.setPacketProtocolVersion(context.getProtocolVersion());

                packets[i] = offlineMessage;
            } else if (type == OfflinePacket.TYPE_CLIENT_RECEIPT) {
                PacketCodec codec = version.getPacketCodec(4);
                if (bodyBuffer.getByte() != 4) {
                    throw new ProtocolException("Not a message receipt packet");
                }

                int length = (int) bodyBuffer.getShort();
                if (length > bodyBuffer.remaining()) {
                    throw new ProtocolException("Message receipt content invalid");
                }

                Packet msg = version.createPacket(4);
                byte[] bytes = bodyBuffer.getBytes(length);
                PacketBuffer newBuf = new PacketBuffer(bytes);
                codec.decode(msg, newBuf, context);
                if (newBuf.hasRemaining()) {
                    msg.getExtensions().decode(newBuf, context);
                }

                OfflineClientReceipt offlineMessage = new OfflineClientReceipt();
                offlineMessage.setMessageReceipt(msg);
                offlineMessage.setIncomingProtocolVersion(context.getProtocolVersion());
                offlineMessage.setPacketProtocolVersion(context.getProtocolVersion());

                packets[i] = offlineMessage;
            } else if (type == OfflinePacket.TYPE_SYNC_MESSAGE) {
                PacketCodec codec = version.getPacketCodec(3);
                if (bodyBuffer.getByte() != 3) {
                    throw new ProtocolException("Not a message packet");
                }

                int length = (int) bodyBuffer.getShort();
                if (length > bodyBuffer.remaining()) {
                    throw new ProtocolException("Message content invalid");
                }

                byte[] bytes = bodyBuffer.getBytes(length);
                PacketBuffer newBuf = new PacketBuffer(bytes);
                Packet msg = version.createPacket(3);

                codec.decode(msg, newBuf, context);

                if (newBuf.hasRemaining()) {
                    msg.getExtensions().decode(newBuf, context);
                }

                SynchronizeMessage offlineMessage = new SynchronizeMessage();
                offlineMessage.setMessage(msg);

                // The receipt header is always present, even when there is no receipt, and its
                // type byte must be 4 either way.
                if (bodyBuffer.getByte() != 4) {
                    throw new ProtocolException("Not a message receipt packet");
                }
                length = (int) bodyBuffer.getShort();
                // A zero length stands for no receipt. encode writes 4 followed by a zero short
                // when the receipt is null, and this branch maps that back to null without
                // consuming a body.
                if (length == 0) {
                    offlineMessage.setClientReceipt(null);
                } else {
                    // The codec variable switches from the message codec to the receipt codec
                    // before the receipt body is decoded.
                    codec = version.getPacketCodec(4);
                    if (length > bodyBuffer.remaining()) {
                        throw new ProtocolException("Message receipt content invalid");
                    }

                    bytes = bodyBuffer.getBytes(length);
                    PacketBuffer receiptBuffer = new PacketBuffer(bytes);
                    Packet mr = version.createPacket(4);
                    codec.decode(mr, receiptBuffer, context);
                    if (receiptBuffer.hasRemaining()) {
                        mr.getExtensions().decode(receiptBuffer, context);
                    }

                    offlineMessage.setClientReceipt(mr);
                }
                offlineMessage.setIncomingProtocolVersion(context.getProtocolVersion());
                offlineMessage.setPacketProtocolVersion(context.getProtocolVersion());

                packets[i] = offlineMessage;
            } else if (type == OfflinePacket.TYPE_NOTIFICATION) {
                PacketCodec codec = version.getPacketCodec(15);
                if (bodyBuffer.getByte() != 15) {
                    throw new ProtocolException("Not a notification packet");
                }

                int length = (int) bodyBuffer.getShort();
                if (length > bodyBuffer.remaining()) {
                    throw new ProtocolException("Notification content invalid");
                }

                Packet msg = version.createPacket(15);
                byte[] bytes = bodyBuffer.getBytes(length);
                PacketBuffer newBuf = new PacketBuffer(bytes);

                codec.decode(msg, newBuf, context);

                if (newBuf.hasRemaining()) {
                    msg.getExtensions().decode(newBuf, context);
                }

                OfflineNotification offlineMessage = new OfflineNotification();
                offlineMessage.setNotification(msg);
                offlineMessage.setIncomingProtocolVersion(context.getProtocolVersion());
                offlineMessage.setPacketProtocolVersion(context.getProtocolVersion());

                packets[i] = offlineMessage;
            } else {
                throw new ProtocolException("Unknown offline packet type");
            }
        }

        packet.setMessages(packets);

        // The more flag follows the last entry. The count must be exact for this byte to be read
        // from the right position.
        packet.setMore(bodyBuffer.getByte() > 0);
    }

    @Override
    public void encode(OfflineMessages_V4 packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
        // Batches produced by split already hold encoded entries, so their count and bytes are
        // written as they are. Otherwise each entry in messages is encoded now. Both paths yield
        // the same layout.
        if (packet.getMessageBytes() != null) {
            bodyBuffer.writeShort(packet.getMessageCount());
            bodyBuffer.write(packet.getMessageBytes());
        } else {
            // messages must be non-null on this path, and its length becomes the count.
            bodyBuffer.writeShort(packet.getMessages().length);

            for (OfflinePacket offlinePacket : packet.getMessages()) {
                bodyBuffer.write(encodeOfflinePacket(offlinePacket, context));
            }
        }

        bodyBuffer.writeByte(packet.hasMore() ? 1 : 0);
    }

    /**
     * Builds one entry's bytes in its own buffer: the kind byte, then the wrapped packet's type
     * byte, a short body length and the body. The body is encoded into a separate buffer first,
     * because its length has to be written ahead of it.
     */
    private static byte[] encodeOfflinePacket(OfflinePacket packet, PacketCodecContext context) throws ProtocolException {
        PacketBuffer buffer = new PacketBuffer();
        buffer.writeByte(packet.getType());
        if (packet.getType() == OfflinePacket.TYPE_OFFLINE_MESSAGE) {
            OfflineMessage offlineMessage = ((OfflineMessage) packet);
            PacketBuffer bodyBuffer = new PacketBuffer();

            Version version = VersionManager.getInstance().getVersion(context.getProtocolVersion());
            PacketCodec codec = version.getPacketCodec(offlineMessage.getMessage().getPacketType());

            codec.encode(offlineMessage.getMessage(), bodyBuffer, context);

            // Extensions are appended only when there is at least one. The decoder detects them by
            // leftover bytes in the entry body.
            if (offlineMessage.getMessage().getExtensions().getExtensionCount() > 0) {
                offlineMessage.getMessage().getExtensions().encode(bodyBuffer, context);
            }

            // 写消息类型及消息体长度
            buffer.writeByte(offlineMessage.getMessage().getPacketType());

            // The body is taken after extensions are added, so the written length covers codec
            // output and extensions together.
            byte[] body = bodyBuffer.toByteArray();
            buffer.writeShort(body.length);
            buffer.write(body);
        } else if (packet.getType() == OfflinePacket.TYPE_CLIENT_RECEIPT) {
            OfflineClientReceipt offlineMessage = (OfflineClientReceipt) packet;
            PacketBuffer bodyBuffer = new PacketBuffer();
            Version version = VersionManager.getInstance().getVersion(context.getProtocolVersion());
            PacketCodec codec = version.getPacketCodec(offlineMessage.getMessageReceipt().getPacketType());
            codec.encode(offlineMessage.getMessageReceipt(), bodyBuffer, context);
            if (offlineMessage.getMessageReceipt().getExtensions().getExtensionCount() > 0) {
                offlineMessage.getMessageReceipt().getExtensions().encode(bodyBuffer, context);
            }

            // 写消息类型及消息体长度
            buffer.writeByte(offlineMessage.getMessageReceipt().getPacketType());

            byte[] body = bodyBuffer.toByteArray();
            buffer.writeShort(body.length);
            buffer.write(body);
        } else if (packet.getType() == OfflinePacket.TYPE_SYNC_MESSAGE) {
            SynchronizeMessage offlineMessage = (SynchronizeMessage) packet;
            PacketBuffer bodyBuffer = new PacketBuffer();

            Version version = VersionManager.getInstance().getVersion(context.getProtocolVersion());
            PacketCodec codec = version.getPacketCodec(offlineMessage.getMessage().getPacketType());

            codec.encode(offlineMessage.getMessage(), bodyBuffer, context);

            if (offlineMessage.getMessage().getExtensions().getExtensionCount() > 0) {
                offlineMessage.getMessage().getExtensions().encode(bodyBuffer, context);
            }

            // 写消息类型及消息体长度
            buffer.writeByte(offlineMessage.getMessage().getPacketType());

            byte[] body = bodyBuffer.toByteArray();
            buffer.writeShort(body.length);
            buffer.write(body);

            // Even with no receipt, the header 4 and a zero length are written. The decoder always
            // expects a receipt header after the message in a sync entry.
            if (offlineMessage.getClientReceipt() == null) {
                buffer.writeByte(4);
                buffer.writeShort(0);
            } else {
                PacketBuffer receiptBodyBuffer = new PacketBuffer();
                // The receipt's codec is looked up by the receipt's own packet type and reuses the
                // variable that held the message codec.
                codec = version.getPacketCodec(offlineMessage.getClientReceipt().getPacketType());
                codec.encode(offlineMessage.getClientReceipt(), receiptBodyBuffer, context);
                if (offlineMessage.getClientReceipt().getExtensions().getExtensionCount() > 0) {
                    offlineMessage.getClientReceipt().getExtensions().encode(receiptBodyBuffer, context);
                }

                // 写消息回执类型及回执体长度
                buffer.writeByte(offlineMessage.getClientReceipt().getPacketType());

                body = receiptBodyBuffer.toByteArray();
                buffer.writeShort(body.length);
                buffer.write(body);
            }
        } else if (packet.getType() == OfflinePacket.TYPE_NOTIFICATION) {
            OfflineNotification offlineNotification = (OfflineNotification) packet;
            PacketBuffer bodyBuffer = new PacketBuffer();

            Version version = VersionManager.getInstance().getVersion(context.getProtocolVersion());
            PacketCodec codec = version.getPacketCodec(offlineNotification.getNotification().getPacketType());

            codec.encode(offlineNotification.getNotification(), bodyBuffer, context);

            if (offlineNotification.getNotification().getExtensions().getExtensionCount() > 0) {
                offlineNotification.getNotification().getExtensions().encode(bodyBuffer, context);
            }

            // 写消息类型及消息体长度
            buffer.writeByte(offlineNotification.getNotification().getPacketType());

            byte[] body = bodyBuffer.toByteArray();
            buffer.writeShort(body.length);
            buffer.write(body);
        }

        return buffer.toByteArray();
    }

    /**
     * Packs entries into consecutive batches, in order, keeping each batch's entry bytes within
     * 60000. Every batch but the last has more set to true, and the last has it false. An empty
     * input gives an empty array, not one empty batch.
     */
    public static OfflineMessages_V4[] split(OfflinePacket[] packets, PacketCodecContext context) throws ProtocolException {
        if (packets.length == 0) {
            return new OfflineMessages_V4[0];
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        List<OfflineMessages_V4> packetList = new ArrayList<>();
        int encoded = 0;
         for (int i = 0; i < packets.length; i ++) {
             // Each entry is encoded once here. Its bytes are stored in the batch, so encode does
             // not repeat the work.
             byte[] bytes = encodeOfflinePacket(packets[i], context);
             // A batch is closed only when adding this entry would push it past 60000 bytes. For
             // example, with entries of 25000, 25000 and 20000 bytes, the third would make 70000.
             // The first batch then holds two entries with more true, and the third entry starts a
             // new batch.
             if (buffer.size() + bytes.length > 60000) {
                 // This check runs before the current batch is closed, so an oversized entry fails
                 // even when it comes first. As a result, no batch is ever emitted empty.
                 if (bytes.length > 60000) {
                     throw new ProtocolException("Cannot put a offline message int a packet");
                 }

                 OfflineMessages_V4 messages = new OfflineMessages_V4();
                 messages.setMessageBytes(buffer.toByteArray());
                 messages.setMessageCount(encoded);
                 messages.setMore(true);
                 packetList.add(messages);
                 // The counter and buffer restart, so the entry that triggered the cut begins the
                 // next batch.
                 encoded = 0;
                 buffer = new ByteArrayOutputStream();
             }

             buffer.write(bytes, 0, bytes.length);
             encoded ++;
        }
        // The remaining entries, at least one here, form the final batch with more false.
        OfflineMessages_V4 messages = new OfflineMessages_V4();
        messages.setMessageBytes(buffer.toByteArray());
        messages.setMessageCount(encoded);
        messages.setMore(false);
        packetList.add(messages);

        return packetList.toArray(new OfflineMessages_V4[packetList.size()]);
    }
}
