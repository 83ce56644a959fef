/*
 * Process-wide registry from extension id to extension class, created once and eagerly.
 * PacketExtensions.decode queries it for each id it reads.
 */
package com.syrenia.im.protocol.packet;

import java.util.HashMap;
import java.util.Map;

public final class ProviderManager {

   private static ProviderManager instance = new ProviderManager();

   private Map<Integer, Class<? extends PacketExtension>> extensions = new HashMap<Integer, Class<? extends PacketExtension>>();

   private ProviderManager() {
   }

   public static ProviderManager getInstance() {
      return instance;
   }

   public void registerPacketExtension(int id,
                                       Class<? extends PacketExtension> clz) {
      // Registering an id again replaces the earlier class.
      this.extensions.put(id, clz);
   }

   /**
    * Returns null for an unregistered id.
    */
   public Class<? extends PacketExtension> getPacketExtension(int id) {
      return this.extensions.get(id);
   }

}
