/*
 * Handshake packet of type 0xFF. Its body is a protocol version written as a short, followed by a
 * connection type written as a byte (client 0 or component 1). isVersionCompatible decides whether
 * a peer's version is accepted by comparing it with the local VERSION.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

public final class Handshake extends Packet {
    public static final  int    CON_TYPE_CLIENT                     = 0;
    public static final  int    CON_TYPE_COMPONENT                  = 1;
    public static final  int    VERSION                             = 0x0003;

    /**
     * Only an upper bound is checked. With VERSION at 3, versions 1 to 3 are accepted, 4 is
     * rejected, and 0 or negative values also pass.
     */
    public static boolean isVersionCompatible(int version){
        return version <= VERSION;
    }

    public static final int TYPE_HANDSHAKE                          = 0xFF;

    private int                 version;
    private int                 connectionType;


    public int getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getPacketType() {
        return TYPE_HANDSHAKE;
    }

    public void decodeBody(PacketBuffer buffer) throws ProtocolException {
        // Any exception from the two reads is rethrown as ProtocolException with the cause
        // attached, so callers see a single exception type.
        try {
            this.version = buffer.getShort();
            this.connectionType = buffer.getByte();
        }catch (Exception e){
            throw new ProtocolException(e.getMessage(),e);
        }
    }

    public void encodeBody(PacketBuffer buffer) throws ProtocolException {
        buffer.writeShort(version);
        buffer.writeByte(connectionType);
    }
}
