/*
 * Routes decoded messages straight to the handler's onMessageReceived for its one session.
 * Separately, it keeps an IoBufferImpl that callers fill with raw bytes through writeBuffer and
 * read back through getIoBuffer.
 */
package cn.pelmero.net.impl;

import cn.pelmero.net.core.IoHandler;
import cn.pelmero.net.core.IoSession;
import cn.pelmero.net.core.ProtocolDecoderOutput;

public class ProtocolDecoderOutputImpl implements ProtocolDecoderOutput {

    private IoHandler ioHandler;

    private IoSession ioSession;

    public ProtocolDecoderOutputImpl(IoHandler ioHandler, IoSession ioSession) {
        this.ioHandler = ioHandler;
        this.ioSession = ioSession;
    }

    private IoBufferImpl ioBuffer;

    {
        ioBuffer = new IoBufferImpl();
    }

    @Override
    public void write(Object message) {
        // Delivery is synchronous: the handler runs on the caller's thread before write returns.
        ioHandler.onMessageReceived(ioSession, message);
    }

    public void writeBuffer(byte[] data, int length) {
        ioBuffer.write(data, length);
    }

    public IoBufferImpl getIoBuffer() {
        return ioBuffer;
    }
}
