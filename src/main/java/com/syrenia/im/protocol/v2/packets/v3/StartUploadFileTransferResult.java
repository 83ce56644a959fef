/*
 * Result of an upload request, sent between peers. It holds the session UUID, the byte offset to
 * start from, and the proxy host and port to connect through. It reports version 3 with no linked
 * earlier or later version.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PeerPacket;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

import java.util.UUID;

public class StartUploadFileTransferResult extends PeerPacket {

  // request result
  private UUID sessionId;
  /**
   * Offset in bytes where the upload should begin; it is 0 unless set.
   */
  private long startOffset;
  /**
   * Together with proxyPort, this tells the peer where to connect.
   */
  private String proxyHost;
  private int proxyPort;

  public UUID getSessionId() {
    return sessionId;
  }

  public void setSessionId(UUID sessionId) {
    this.sessionId = sessionId;
  }

  public long getStartOffset() {
    return startOffset;
  }

  public void setStartOffset(long startOffset) {
    this.startOffset = startOffset;
  }

  public String getProxyHost() {
    return proxyHost;
  }

  public void setProxyHost(String proxyHost) {
    this.proxyHost = proxyHost;
  }

  public int getProxyPort() {
    return proxyPort;
  }

  public void setProxyPort(int proxyPort) {
    this.proxyPort = proxyPort;
  }

  @Override
  public int getPacketVersion() {
    return 3;
  }

  @Override
  public int getPacketType() {
    return PacketTypes.START_UPLOAD_FILE_TRANSFER_RESULT;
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
