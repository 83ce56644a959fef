package com.syrenia.im.protocol.v2;

public final class PacketUtils {

    private PacketUtils() { }

    /**
     * Get Packet with latest version by provide any version of Packet.
     *
     * @param packet packet with any version
     * @return Packet with last version
     */
    public static Packet lastVersionPacket(Packet packet) {
        if (packet == null) {
            throw new IllegalArgumentException("packet is null");
        }

        // Loops until nextVersion returns null, so a cycle in the version chain would never end.
        while (true) {
            Packet nextPacket = packet.nextVersion();
            if (nextPacket != null) {
                packet = nextPacket;
            } else {
                break;
            }
        }

        return packet;
    }

    /**
     * Get EmbedPacket with latest version by provide any version of EmbedPacket.
     *
     * @param packet packet with any version
     * @return EmbedPacket with last version
     */
    public static EmbedPacket lastVersionEmbedPacket(EmbedPacket packet) {
        if (packet == null) {
            throw new IllegalArgumentException("packet is null");
        }

        // Same walk as for Packet; a cyclic chain never ends.
        while (true) {
            EmbedPacket nextPacket = packet.nextVersion();
            if (nextPacket != null) {
                packet = nextPacket;
            } else {
                break;
            }
        }

        return packet;
    }

    /**
     * Get Packet with target version provide any version of source Packet.
     *
     * @param packet        source packet with any version
     * @param packetVersion target version
     * @return Packet if match target version, null if not matched
     */
    public static Packet targetVersionPacket(Packet packet, int packetVersion) {
        if (packet == null) {
            throw new IllegalArgumentException("packet is null");
        }

        // Example: version 5 with target 3 steps 5 to 4 to 3; if 4 has no previous version, the
        // result is null.
        while (packet.getPacketVersion() > packetVersion) {
            Packet previousPacket = packet.previousVersion();
            if (previousPacket != null) {
                packet = previousPacket;
            } else {
                // Null means the target version cannot be reached.
                packet = null;
                break;
            }
        }

        return packet;
    }

    /**
     * Get EmbedPacket with target version provide any version of source EmbedPacket.
     *
     * @param packet        source packet with any version
     * @param packetVersion target version
     * @return EmbedPacket if match target version, null if not matched
     */
    public static EmbedPacket targetVersionEmbedPacket(EmbedPacket packet, int packetVersion) {
        if (packet == null) {
            throw new IllegalArgumentException("packet is null");
        }

        // A target at or above the current version returns the input unchanged.
        while (packet.getPacketVersion() > packetVersion) {
            EmbedPacket previousPacket = packet.previousVersion();
            if (previousPacket != null) {
                packet = previousPacket;
            } else {
                packet = null;
                break;
            }
        }

        return packet;
    }

}
