/*
 * Base for every packet type: each subclass supplies its type code and body codec, and each
 * instance owns a separate extension set.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

public abstract class Packet {

   private PacketExtensions extensions = new PacketExtensions();

   public PacketExtensions getPacketExtensions() {
      return extensions;
   }

   public abstract int getPacketType();

   public abstract void decodeBody(PacketBuffer buffer) throws ProtocolException;

   public abstract void encodeBody(PacketBuffer buffer) throws ProtocolException;

}
