/*
 * Decodes proxy replies on a file-transfer connection in phases tracked per session: a type byte,
 * then a 16-byte UUID emitted as a SessionBind, then either repeated 16-byte UUIDs or raw bytes,
 * chosen by that type. Progress lives in a State stored as a session attribute, so decoding
 * resumes when bytes arrive split across reads.
 */
package com.syrenia.im.client.filetransfer;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class ProxyDecoder extends CumulativeProtocolDecoder {

	private static final String STATE_KEY = "STATE_KEY";

	private static class State {
		public static final int STEP1 = 0;
		public static final int STEP2 = 1;
		public static final int STEP3 = 2;

		private int step = STEP1;
		private int type = 0;
	}

	/*
	 * Step1. 类型字节 0x1 或 0x0 Step2. 16字节的UUID(Session id) Step3. 类型0x0为UUID序列, 类型0x1为字节流
	 */
	@Override
	protected boolean doDecode(IoSession session, IoBuffer in,
			ProtocolDecoderOutput out) throws Exception {
		State state = (State) session.getAttribute(STATE_KEY);
		if (state == null) {
			state = new State();
			session.setAttribute(STATE_KEY, state);
		}
		while (true) {
			if (!in.hasRemaining()) {
				return false;
			}
			if (state.step == State.STEP1) {
				if (in.remaining() >= 1) {
					int type = in.get();
					// The byte is read signed; any value but 0 or 1 ends decoding with a
					// ProtocolCodecException.
					if (type != 1 && type != 0) {
						throw new ProtocolCodecException(
								"Error on connect to proxy server");
					}
					state.type = type;
					state.step = State.STEP2;
					continue;
				}
				return false;
			}
			if (state.step == State.STEP2) {
				if (in.remaining() >= 16) {
					long most = in.getLong();
					long least = in.getLong();
					UUID sessionId = new UUID(most, least);

					SessionBind sessionBind = new SessionBind();
					sessionBind.setType(state.type);
					sessionBind.setSessionId(sessionId);
					out.write(sessionBind);
					state.step = State.STEP3;
					// Returning true after these 17 bytes lets the cumulative decoder call again
					// if more bytes are waiting.
					return true;
				}
				return false;
			} else {
				if (state.type == 0) {
					// Type 0 emits one UUID per full 16 bytes; a shorter remainder returns false,
					// so the base class keeps it until the next read.
					if (in.remaining() >= 16) {
						long most = in.getLong();
						long least = in.getLong();
						UUID sessionId = new UUID(most, least);
						out.write(sessionId);
					} else {
						return false;
					}
					continue;
				}
				if (!in.hasRemaining()) {
					return false;
				}
				// Type 1 copies every remaining byte into a new buffer, so a 40-byte read yields
				// one 40-byte IoBuffer message.
				byte[] data = new byte[in.remaining()];
				in.get(data);
				IoBuffer ioBuffer = IoBuffer.wrap(data);
				out.write(ioBuffer);
				return true;
			}
		}
	}
}
