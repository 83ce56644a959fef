/*
 * Hands MINA the packet encoder and decoder that a filter chain uses to turn packets into bytes
 * and back.
 */
package com.syrenia.im.protocol;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * Packet framing for a MINA filter chain; the decoder keeps its state in each session.
 */
public class PacketCodecFactory implements ProtocolCodecFactory {

    /**
     * Built once. getEncoder and getDecoder ignore the session and always return these same two
     * objects, so every connection shares them.
     */
    private final PacketEncoder encoder = new PacketEncoder();

    private final PacketDecoder decoder = new PacketDecoder();

    @Override
    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        return encoder;
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) throws Exception {
        return decoder;
    }
}
