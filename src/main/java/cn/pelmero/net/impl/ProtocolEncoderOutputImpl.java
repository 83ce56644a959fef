/*
 * Collects encoded bytes in memory and sends them to the wrapped stream only on flush, so several
 * writes go out as one array.
 */
package cn.pelmero.net.impl;

import cn.pelmero.net.core.ProtocolEncoderOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProtocolEncoderOutputImpl implements ProtocolEncoderOutput {

    private OutputStream outputStream;

    private ByteArrayOutputStream buffer;

    {
        buffer = new ByteArrayOutputStream();
    }

    public ProtocolEncoderOutputImpl(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public void write(byte[] bytes) {
        buffer.write(bytes, 0, bytes.length);
    }

    @Override
    public void flush() {
        try {
            outputStream.write(buffer.toByteArray());
            // A fresh buffer is created only after the stream write succeeds. If the write throws,
            // the bytes stay queued and a later flush sends them again.
            buffer = new ByteArrayOutputStream();
        } catch (IOException e) {
            throw new NetException(e.getMessage(), e);
        }
    }
}
