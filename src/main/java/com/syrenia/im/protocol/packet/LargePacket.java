/*
 * Marker interface with no members, so implementing it adds no methods.
 */
package com.syrenia.im.protocol.packet;

public interface LargePacket {
}
