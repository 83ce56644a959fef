/*
 * Passes raw bytes through unchanged. Each decode call drains whatever the buffer holds into one
 * byte array and hands it to the output as a single message.
 */
package cn.pelmero.net.impl;

import cn.pelmero.net.core.IoBuffer;
import cn.pelmero.net.core.IoSession;
import cn.pelmero.net.core.ProtocolDecoder;
import cn.pelmero.net.core.ProtocolDecoderOutput;

public class DefaultProtocolDecoder implements ProtocolDecoder {

    public final static ProtocolDecoder INSTANCE = new DefaultProtocolDecoder();

    @Override
    public boolean decode(IoSession ioSession, IoBuffer ioBuffer, ProtocolDecoderOutput output) throws Exception {
        if (ioBuffer.hasRemaining()) {
            byte[] buffer = new byte[ioBuffer.remaining()];
            ioBuffer.getBytes(buffer);
            output.write(buffer);
        }
        // Returns false on every call, including when the buffer was empty and nothing was
        // written.
        return false;
    }
}
