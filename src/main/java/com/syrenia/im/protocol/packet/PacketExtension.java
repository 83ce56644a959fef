/*
 * Contract for an optional packet add-on that reads and writes its own bytes in a PacketBuffer.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

public interface PacketExtension {

   void decode(PacketBuffer buffer) throws ProtocolException;

   void encode(PacketBuffer buffer) throws ProtocolException;

}
