package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.PeerPacketCodec;

/**
 * Writes the download request as the from and to peers, then the session UUID, then the requested
 * file UUID. Decode mirrors this order.
 */
public class StartDownloadFileTransferCodec extends PeerPacketCodec<StartDownloadFileTransfer> {

  @Override
  public void decode(StartDownloadFileTransfer packet, PacketBuffer bodyBuffer, PacketCodecContext context)
      throws ProtocolException {
    // Peer addressing comes first, so the UUIDs start right after it.
    super.decodeFromTo(packet, bodyBuffer, context);
    packet.setSessionId(bodyBuffer.getUUID());
    packet.setRequestFileId(bodyBuffer.getUUID());
  }

  @Override
  public void encode(StartDownloadFileTransfer packet, PacketBuffer bodyBuffer, PacketCodecContext context)
      throws ProtocolException {
    super.encodeFromTo(packet, bodyBuffer, context);
    bodyBuffer.writeUUID(packet.getSessionId());
    bodyBuffer.writeUUID(packet.getRequestFileId());
  }
}
