package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.PeerPacketCodec;

/**
 * Writes a download result after the peers: the session UUID, the proxy host and port, and an
 * accept flag. The file name, size, MIME type and hash follow. Encode and decode must keep this
 * exact sequence, because the fields carry no tags.
 */
public class StartDownloadFileTransferResultCodec extends PeerPacketCodec<StartDownloadFileTransferResult> {

  @Override
  public void decode(StartDownloadFileTransferResult packet, PacketBuffer bodyBuffer, PacketCodecContext context)
      throws ProtocolException {
    super.decodeFromTo(packet, bodyBuffer, context);
    packet.setSessionId(bodyBuffer.getUUID());
    packet.setProxyHost(bodyBuffer.getString());
    // The port travels as a two-byte short.
    packet.setProxyPort(bodyBuffer.getShort());
    // Any byte above zero decodes as accepted; encode writes 1 or 0.
    packet.setAccept(bodyBuffer.getByte() > 0);
    packet.setFileName(bodyBuffer.getString());
    packet.setFileSize(bodyBuffer.getLong());
    packet.setMimeType(bodyBuffer.getString());
    // The hash carries its own length prefix, so its size can vary.
    packet.setHash(bodyBuffer.getPrefixedBytes());
  }

  @Override
  public void encode(StartDownloadFileTransferResult packet, PacketBuffer bodyBuffer, PacketCodecContext context)
      throws ProtocolException {
    super.encodeFromTo(packet, bodyBuffer, context);
    bodyBuffer.writeUUID(packet.getSessionId());
    bodyBuffer.writeString(packet.getProxyHost());
    bodyBuffer.writeShort(packet.getProxyPort());
    bodyBuffer.writeByte(packet.isAccept() ? 1 : 0);
    bodyBuffer.writeString(packet.getFileName());
    bodyBuffer.writeLong(packet.getFileSize());
    bodyBuffer.writeString(packet.getMimeType());
    bodyBuffer.writePrefixedBytes(packet.getHash());
  }
}
