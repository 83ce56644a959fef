/*
 * Marker interface with no members, so it declares nothing for implementers to provide.
 */
package com.syrenia.im.protocol.v2;

public interface PacketFeature {
}
