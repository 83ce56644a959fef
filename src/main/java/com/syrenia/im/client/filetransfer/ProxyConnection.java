/*
 * Wraps one MINA socket session to a file-transfer proxy, used either to send or to receive a
 * file. connect dials the host, sends a SessionBind and blocks until the bind reply; for receivers
 * it attaches a DataExchanger whose BlockingInputStream readData drains. The session-closed
 * handler marks the connection closed and ends or fails that stream. connect must succeed before
 * the methods that use the session are called.
 */
package com.syrenia.im.client.filetransfer;

import com.syrenia.im.client.ImException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class ProxyConnection
{

	public static final String INPUT_STREAM_KEY = "INPUT_STREAM";
	/**
	 * isSendFileError treats any value stored under this key as an error.
	 */
	public static final String ERROR_SESSION_KEY = "ERROR_SESSION";
	private IoSession session;
	private String host;
	private int port;
	/**
	 * Set only by the session-closed handler, so it reports closure from either side.
	 */
	private AtomicBoolean closed = new AtomicBoolean(false);

	public ProxyConnection(String host, int port)
	{

		this.host = host;
		this.port = port;
	}

	/**
	 * 
	 * @param sessionId
	 * @param receiver
	 * @param size
	 * @throws ImException
	 */
	public void connect(UUID sessionId, boolean receiver, long size) throws ImException
	{

		NioSocketConnector connector = new NioSocketConnector();
		connector.setConnectTimeoutMillis(30000L);
		connector.setHandler(new ProxyHandler()
		{
			@Override
			public void sessionClosed(IoSession session) throws Exception
			{

				super.sessionClosed(session);
				// Fails a write still in progress, so a sendData waiting on it stops waiting
				// instead of running to its 30-second limit.
				WriteRequest wr = session.getCurrentWriteRequest();
				if (wr != null)
				{
					wr.getFuture().setException(new IOException("Session closed"));
				}

				closed.set(true);

				if (receiver)
				{
					// finish reading stream
					DataExchanger echanger = (DataExchanger) session.getAttribute(INPUT_STREAM_KEY);
					// Example: size 5000 and 5000 sent gives EOF; 4000 sent gives an error that
					// readData throws once buffered bytes are read.
					if (echanger.getSent() >= echanger.getSize())
					{
						echanger.getInputStream().putEOF();
					}
					else
					{
						echanger.getInputStream().putError("Session closed");
					}
				}

			}

		});

		connector.getFilterChain().addLast("protocol", new ProtocolCodecFilter(new ProxyCodecFactory()));

		ConnectFuture cf = connector.connect(new InetSocketAddress(host, port));

		// Waits up to the 30-second connect timeout; an interrupt does not stop the wait.
		cf.awaitUninterruptibly();
		if (!cf.isConnected())
		{
			Throwable t = cf.getException();
			// The connector is disposed on failure so its resources are released.
			connector.dispose();
			if (t != null)
			{
				throw new ImException(t.getMessage(), t);
			}
			else
			{
				throw new ImException("Connect failed");
			}
		}

		IoSession session = cf.getSession();
		this.session = session;

		// Lock and exchanger are attached before the bind is written so they exist when the reply
		// or data arrives.
		SessionBindLock lock = new SessionBindLock();
		session.setAttribute("SESSION_BIND_LOCK", lock);

		if (receiver)
		{
			session.setAttribute(INPUT_STREAM_KEY, new DataExchanger(size));
		}

		SessionBind bind = new SessionBind();
		bind.setSessionId(sessionId);
		// 1 marks a receiving session, 0 a sending one.
		bind.setType(receiver ? 1 : 0);

		session.write(bind);

		// Blocks until the bind reply is handled; a null result means the bind failed.
		lock.await();

		if (lock.getResult() == null)
		{
			// close for bind failed.
			session.close(true);
			connector.dispose();
			throw new ImException("Could not bind session for file transfer");
		}

		/**
		 * bind success
		 * 
		 */

	}

	/**
	 * close queue
	 * 
	 */
	public void shutdownInput()
	{

		// Only valid on a receiver session, where the exchanger exists; readers get -1 after
		// buffered bytes are consumed.
		DataExchanger echanger = (DataExchanger) session.getAttribute(INPUT_STREAM_KEY);
		echanger.getInputStream().putEOF();
	}

	public boolean isClosed()
	{

		return closed.get();
	}

	/**
	 * 
	 * @param buffer
	 * @param length
	 * @throws IOException
	 */
	public void sendData(byte[] buffer, int length) throws IOException
	{

		// Exact-size copy of the first length bytes; auto-expand is off because the size is known.
		IoBuffer buf = IoBuffer.allocate(length);
		buf.setAutoExpand(false);
		buf.put(buffer, 0, length);
		buf.flip();

		try
		{
			WriteFuture f = session.write(buf);
			if (f.getException() != null)
			{
				throw new IOException(f.getException().getMessage(), f.getException());
			}

			// Waits at most 30 seconds; a write not done by then, whether timed out or failed,
			// becomes an IOException.
			f.await(30, TimeUnit.SECONDS);
			if (!f.isWritten())
			{
				throw new IOException("Error on write data to peer.");
			}

		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// Other exceptions are wrapped so callers only handle IOException.
			throw new IOException(e.getMessage(), e);
		}
	}

	public boolean isSendFileError()
	{

		Object obj = session.getAttribute(ERROR_SESSION_KEY);
		return obj != null;
	}

	/**
	 * 
	 * @param buffer
	 * @return
	 * @throws IOException
	 */
	public int readData(byte[] buffer) throws IOException
	{

		DataExchanger echanger = (DataExchanger) session.getAttribute(INPUT_STREAM_KEY);
		return echanger.getInputStream().read(buffer);
	}

	public void close()
	{

		// Closes immediately without flushing, then disposes the connector, so the object cannot
		// be reused.
		session.close(true);
		session.getService().dispose();
	}

}
