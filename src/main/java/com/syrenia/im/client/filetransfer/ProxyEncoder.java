/*
 * Writes a SessionBind as 17 bytes in the layout ProxyDecoder reads: the type byte, then the most
 * and least significant longs of the session UUID. Any other message produces no output.
 */
package com.syrenia.im.client.filetransfer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class ProxyEncoder extends ProtocolEncoderAdapter {
	@Override
	public void encode(IoSession session, Object message,
			ProtocolEncoderOutput out) throws Exception {
		if (message instanceof SessionBind) {
			SessionBind sb = (SessionBind) message;
			IoBuffer ioBuffer = IoBuffer.allocate(17);
			ioBuffer.setAutoExpand(false);
			ioBuffer.put((byte) sb.getType());
			ioBuffer.putLong(sb.getSessionId().getMostSignificantBits());
			ioBuffer.putLong(sb.getSessionId().getLeastSignificantBits());
			// Flipping sets the limit to 17 and the position to 0, so every written byte is sent.
			ioBuffer.flip();
			out.write(ioBuffer);
		}

	}
}
