/*
 * Holds a packet's extensions keyed by numeric id and encodes them as a one-byte count, then for
 * each entry a two-byte id followed by the extension's own bytes. Decoding looks up each id in
 * ProviderManager, builds the registered class through its no-argument constructor and lets that
 * instance read its bytes. Every id on the wire must therefore be registered before decoding.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PacketExtensions {

   private Map<Integer, PacketExtension> extensionMap = new HashMap<Integer, PacketExtension>();

   public void removeExtension(int id) {
      this.extensionMap.remove(id);
   }

   public PacketExtension getExtension(int id) {
      return this.extensionMap.get(id);
   }

   public void addExtension(int id, PacketExtension extension) {
      this.extensionMap.put(id, extension);
   }

   public int getExtensionCount() {
      return this.extensionMap.size();
   }

   public void clear() {
      this.extensionMap.clear();
   }

   /**
    * A read-only view backed by the live map, so later adds and removals show through it.
    */
   public Map<Integer, PacketExtension> getAllExtensions() {
      return Collections.unmodifiableMap(this.extensionMap);
   }

   public void encode(PacketBuffer buffer) throws ProtocolException {
      if (getExtensionCount() > 0) {
         buffer.writeByte(getExtensionCount());
         // Entries are written in HashMap iteration order, which need not match the order they
         // were added.
         for (Map.Entry<Integer, PacketExtension> entry : this.extensionMap
               .entrySet()) {
            int id = entry.getKey();
            PacketExtension extension = entry.getValue();
            buffer.writeShort(id);
            extension.encode(buffer);
         }
      }
   }

   public void decode(PacketBuffer buffer) throws ProtocolException {
      int count = buffer.getByte();
      for (int i = 0; i < count; ++i) {
         int id = buffer.getShort();
         // An unknown id stops decoding with an exception, since the length of that extension's
         // bytes cannot be known.
         Class<? extends PacketExtension> clz = ProviderManager.getInstance()
               .getPacketExtension(id);
         if (clz == null) {
            throw new ProtocolException("Not registered packet extension = "
                  + id);
         }
         try {
            PacketExtension ext = clz.newInstance();
            ext.decode(buffer);
            // A repeated id replaces the extension decoded earlier under it.
            this.extensionMap.put(id, ext);
         } catch (InstantiationException e) {
            throw new ProtocolException(e.getMessage(), e);
         } catch (IllegalAccessException e) {
            throw new ProtocolException(e.getMessage(), e);
         }
      }
   }

}
