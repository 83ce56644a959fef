/*
 * Serializable id/name pair for a function granted to the user, plus a company flag kept only in
 * memory. encode and decode move only id and name, in that order, through a PacketBuffer.
 */
package com.syrenia.im.protocol.v2.packets.ext.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;

import java.io.Serializable;

/**
 * One function granted to the user, written as id then name. The company flag is kept locally and
 * is not sent.
 */
public class UserFunction implements Serializable {
    private String id;
    private String name;
    /**
     * Neither encode nor decode touches this flag, so after decode it keeps its previous value,
     * which is false for a new object. Java serialization does include it, because it is not
     * transient.
     */
    private boolean company;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCompany() {
        return company;
    }

    public void setCompany(boolean company) {
        this.company = company;
    }

    public void encode(PacketBuffer buffer) throws ProtocolException {
        buffer.writeString(id);
        buffer.writeString(name);
    }

    public void decode(PacketBuffer buffer) throws ProtocolException {
        id = buffer.getString();
        name = buffer.getString();
    }
}
