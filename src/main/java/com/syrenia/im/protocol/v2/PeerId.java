/*
 * Identifies a peer by an id and a component id, neither ever null. Equality and hashing use only
 * those two, so the optional session id never affects matching or map lookups.
 */
package com.syrenia.im.protocol.v2;

import java.util.UUID;

public class PeerId {
    public static final PeerId DEFAULT = new PeerId("", "");

    private String id = "";
    private String componentId = "";
    private UUID sessionId = null;

    /**
     * Null arguments leave the empty-string defaults in place, which keeps equals and hashCode
     * free of null checks.
     */
    public PeerId(String id, String componentId) {
        if (id != null) {
            this.id = id;
        }
        if (componentId != null) {
            this.componentId = componentId;
        }
    }

    public PeerId(PeerId peer) {
        // Copies only the id and component id; the new instance's session id starts null.
        this(peer.getId(), peer.getComponentId());
    }

    public PeerId(String id) {
        this(id, "");
    }

    public UUID getSessionId() {
        return sessionId;
    }

    public void setSessionId(UUID sessionId) {
        this.sessionId = sessionId;
    }

    public String getId() {
        return id;
    }

    public String getComponentId() {
        return componentId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PeerId peerId = (PeerId) o;

        if (!componentId.equals(peerId.componentId)) return false;
        if (!id.equals(peerId.id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Example: id "a" with component "" gives 97 * 31 + 0 = 3007.
        int result = id.hashCode();
        result = 31 * result + componentId.hashCode();
        return result;
    }
}
