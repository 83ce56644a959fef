package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PeerPacket;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

import java.util.UUID;

/**
 * Requests a download in a peer packet, naming a transfer session and the file wanted by UUID.
 * StartDownloadFileTransferCodec writes both after the from and to peers.
 */
public class StartDownloadFileTransfer extends PeerPacket {

  // request
  private UUID sessionId;

  /**
   * Paired with sessionId; the codec writes it second.
   */
  private UUID requestFileId;

  public UUID getSessionId() {
    return sessionId;
  }

  public void setSessionId(UUID sessionId) {
    this.sessionId = sessionId;
  }

  public UUID getRequestFileId() {
    return requestFileId;
  }

  public void setRequestFileId(UUID requestFileId) {
    this.requestFileId = requestFileId;
  }

  @Override
  public int getPacketVersion() {
    return 3;
  }

  @Override
  public int getPacketType() {
    return PacketTypes.START_DOWNLOAD_FILE_TRANSFER;
  }

  @Override
  public Packet previousVersion() {
    return null;
  }

  @Override
  public Packet nextVersion() {
    return null;
  }
}
