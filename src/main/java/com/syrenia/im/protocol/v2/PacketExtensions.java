/*
 * Keeps a packet's extensions keyed by integer id and converts them to and from the wire. encode
 * and decode both resolve a Version from the context's protocol version, check each id against the
 * class that Version registers for it, and hand the body to that class's codec. On the wire a
 * leading count is followed by each entry's id and its codec's bytes. previousVersion copies
 * extensions, downgraded to an older packet version, into another set.
 */
package com.syrenia.im.protocol.v2;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PacketExtensions {
    /**
     * Because this is a HashMap, encode writes entries in no fixed order; decoding does not depend
     * on order because every entry carries its own id.
     */
    private Map<Integer, EmbedPacket> extensionMap = new HashMap<Integer, EmbedPacket>();

    public void removeExtension(int id) {
        extensionMap.remove(id);
    }

    public EmbedPacket getExtension(int id) {
        return extensionMap.get(id);
    }

    public void addExtension(int id, EmbedPacket extension) {
        // Null is refused here so encode and previousVersion can call getClass and
        // getPacketVersion on every stored value.
        if (extension == null) {
            throw new IllegalArgumentException("extension is null");
        }

        extensionMap.put(id, extension);
    }

    public int getExtensionCount() {
        return extensionMap.size();
    }

    public void clear() {
        extensionMap.clear();
    }

    public Map<Integer, EmbedPacket> getAllExtensions() {
        return Collections.unmodifiableMap(extensionMap);
    }

    public void encode(PacketBuffer buffer, PacketCodecContext context) throws ProtocolException {
        Version version = VersionManager.getInstance().getVersion(context.getProtocolVersion());

        // With no extensions nothing is written at all, not even a zero count.
        if (getExtensionCount() > 0) {

            buffer.writeByte(getExtensionCount());
            for (Map.Entry<Integer, EmbedPacket> entry : extensionMap.entrySet()) {
                int id = entry.getKey();
                EmbedPacket extension = entry.getValue();

                Class<?> packetExtensionClass = version.getPacketExtensionClass(id);
                // The match is on exact class, so a subclass or another version's class under the
                // same id is rejected.
                if (packetExtensionClass == null || !packetExtensionClass.equals(extension.getClass())) {
                    throw new ProtocolException("Unsupported packet extension in version = " + context.getProtocolVersion());
                }

                buffer.writeShort(id);

                @SuppressWarnings("unchecked")
                EmbedPacketCodec<EmbedPacket> codec = (EmbedPacketCodec<EmbedPacket>) version.getEmbedPacketCodec(extension.getClass());

                codec.encode(extension, buffer, context);
            }
        }
    }

    public void decode(PacketBuffer buffer, PacketCodecContext context) throws ProtocolException {
        int count = buffer.getByte();
        Version version = VersionManager.getInstance().getVersion(context.getProtocolVersion());
        for (int i = 0; i < count; i++) {
            int id = buffer.getShort();
            // An id the Version does not register aborts the whole decode: no per-entry length is
            // written, so the body cannot be skipped to reach later entries.
            Class<?> clz = version.getPacketExtensionClass(id);
            if (clz == null) {
                throw new ProtocolException("Not registered packet extension = " + id + " for current version = " + version.getVersionCode());
            }

            try {
                EmbedPacket ext = (EmbedPacket) clz.newInstance();

                @SuppressWarnings("unchecked")
                EmbedPacketCodec<EmbedPacket> codec = (EmbedPacketCodec<EmbedPacket>) version.getEmbedPacketCodec(clz);

                codec.decode(ext, buffer, context);

                // A repeated id replaces the earlier entry, so the last one read wins.
                extensionMap.put(id, ext);
            } catch (InstantiationException e) {
                throw new ProtocolException(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                throw new ProtocolException(e.getMessage(), e);
            }
        }
    }

    public void previousVersion(PacketExtensions extensions, int packetVersion) {
        Version version = VersionManager.getInstance().getVersion(packetVersion);

        if (getExtensionCount() > 0) {
            for (Map.Entry<Integer, EmbedPacket> entry : extensionMap.entrySet()) {
                int id = entry.getKey();
                EmbedPacket extension = entry.getValue();

                // Steps the extension back until its version is at or below the target; if
                // previousVersion returns null first, the extension is dropped.
                while (extension != null && extension.getPacketVersion() > packetVersion) {
                    // must support previous version
                    extension = extension.previousVersion();
                }

                if (extension != null) {
                    Class<?> extensionClass = version.getPacketExtensionClass(id);
                    // An extension is kept only if the target version registers exactly its class
                    // for the id; it goes into the passed-in set, and this set is left unchanged.
                    if (extensionClass != null && extensionClass.equals(extension.getClass())) {
                        extensions.addExtension(id, extension);
                    }
                }
            }
        }
    }
}
