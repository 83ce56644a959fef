/*
 * Routes the messages that ProxyDecoder produces by their type. A SessionBind completes the
 * SessionBindLock stored on the session, and a UUID is recorded under "ERROR_SESSION". An IoBuffer
 * feeds file bytes into the DataExchanger stored under "INPUT_STREAM". Both attributes must be set
 * before the matching messages arrive. Any exception closes the session at once.
 */
package com.syrenia.im.client.filetransfer;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class ProxyHandler extends IoHandlerAdapter {
	
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		super.sessionCreated(session);
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		super.sessionOpened(session);
	}
	
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		
	}
	
	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		super.sessionIdle(session, status);
	}
	
	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		session.close(true);
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		if (message instanceof SessionBind) {
			SessionBindLock lock = (SessionBindLock) session
					.getAttribute(SessionBindLock.SESSION_BIND_LOCK_KEY);
			lock.setResult((SessionBind) message);
		} else if (message instanceof UUID) {
			session.setAttribute("ERROR_SESSION", message);
		}
		else if(message instanceof IoBuffer){
			IoBuffer in = (IoBuffer)message;
			DataExchanger fs = (DataExchanger) session.getAttribute("INPUT_STREAM");
			// Takes at most the bytes still expected. With size 100, sent 90 and 25 bytes
			// buffered, len becomes 10, sent reaches 100 and EOF is signalled, while the other 15
			// bytes stay unread.
			int len = (int) (fs.getSize() - fs.getSent());
			len = len>=0?len:0;
			len = in.remaining()>len ? len :in.remaining();
			byte[] bytes = new byte[len];
			if(bytes.length>0){
				in.get(bytes);
				fs.getInputStream().put(bytes);
			}
			fs.setSent(fs.getSent()+bytes.length);
			if(fs.getSent()>=fs.getSize()){
				fs.getInputStream().putEOF();
			}
		}
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		super.messageSent(session, message);
	}
}
