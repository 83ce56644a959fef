/*
 * Identifies a peer by an id plus a component id. Null parts become empty strings, so equals and
 * hashCode compare both fields without null checks.
 */
package com.syrenia.im.protocol.packet;

public class PeerId {

    /**
     * Both parts are empty.
     */
    public final static PeerId DEFAULT = new PeerId("", "");

    private String id = "";
    private String componentId = "";

    public PeerId(String id, String componentId) {
        if (id != null) {
            this.id  = id;
        }
        if (componentId != null) {
            this.componentId = componentId;
        }
    }

    /**
     * The argument must not be null; the new PeerId holds the same two strings.
     */
    public PeerId(PeerId id) {
        this(id.getId(), id.getComponentId());
    }

    public PeerId(String id) {
        this(id, "");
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

        // Two PeerIds are equal only when both the component id and the id match.
        if (!componentId.equals(peerId.componentId)) return false;
        if (!id.equals(peerId.id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + componentId.hashCode();
        return result;
    }
}
