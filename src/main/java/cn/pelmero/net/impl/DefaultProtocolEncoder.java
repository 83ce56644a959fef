/*
 * Encodes only byte arrays, forwarding them unchanged to the output. Any other message type is
 * rejected.
 */
package cn.pelmero.net.impl;

import cn.pelmero.net.core.IoSession;
import cn.pelmero.net.core.ProtocolEncoder;
import cn.pelmero.net.core.ProtocolEncoderOutput;

public class DefaultProtocolEncoder implements ProtocolEncoder {

    public final static ProtocolEncoder INSTANCE = new DefaultProtocolEncoder();

    @Override
    public void encode(IoSession ioSession, Object message, ProtocolEncoderOutput output) throws Exception {
        // A null message also fails this instanceof check, so it raises IllegalArgumentException
        // as well.
        if (!(message instanceof byte[])) {
            throw new IllegalArgumentException("message should be byte array.");
        }

        output.write((byte[]) message);
    }
}
