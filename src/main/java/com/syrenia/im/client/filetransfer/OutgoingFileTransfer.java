/*
 * Uploads an InputStream through a ProxyConnection on a daemon worker thread, reporting cumulative
 * progress from the starting offset. After the input ends it does not close the proxy itself but
 * polls for the server to close the session, then checks whether the session was flagged with a
 * content error. The cancelled flag, set by cancel, is the only state shared with callers.
 */
package com.syrenia.im.client.filetransfer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class OutgoingFileTransfer implements FileTransfer
{

	private UUID sessionId;
	private String fileName;
	private long fileSize;
	private long startTransferOffset;
	private String mimeType;
	private byte[] hash;

	private AtomicBoolean cancelled = new AtomicBoolean(false);
	private ProxyConnection proxy;

	private List<FileTransferListener> listeners = Collections.synchronizedList(new ArrayList<FileTransferListener>());

	public OutgoingFileTransfer(ProxyConnection proxy, UUID sessionId, String fileName, long fileSize,
			long startTransferOffset, String mimeType, byte[] hash)
	{

		this.proxy = proxy;
		this.sessionId = sessionId;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.startTransferOffset = startTransferOffset;
		this.mimeType = mimeType;
		this.hash = hash;

	}

	private void fireDataSent(long count)
	{

		for (FileTransferListener l : listeners)
		{
			l.onDataProcessed(this, fileSize, count);
		}
	}

	public void addFileTransferListener(FileTransferListener listener)
	{

		this.listeners.add(listener);
	}

	public void removeFileTransferListener(FileTransferListener listener)
	{

		this.listeners.remove(listener);
	}

	private void fireError(Throwable t)
	{

		for (FileTransferListener l : listeners)
		{
			l.onError(this, t);
		}
	}

	private void fireCancelled()
	{

		for (FileTransferListener l : listeners)
		{
			l.onCancel(this);
		}
	}

	private void fireComplete()
	{

		for (FileTransferListener l : listeners)
		{
			l.onComplete(this);
		}
	}

	public void cancel()
	{

		// Only sets the flag; the worker notices it after its current read and send, so a blocked
		// read is not interrupted.
		this.cancelled.set(true);
	}

	public void sendFile(final InputStream is)
	{

		Thread t = new Thread()
		{
			@Override
			public void run()
			{

				try
				{
					byte[] buffer = new byte[10240];
					int count;
					long sent = startTransferOffset;
					// Ends on end of input or cancel; zero-byte reads are skipped and sent starts
					// at the start offset, e.g. offset 2048 plus one 10240-byte chunk reports
					// 12288.
					for (count = is.read(buffer); count >= 0 && !cancelled.get(); count = is.read(buffer))
					{
						if (count > 0)
						{
							proxy.sendData(buffer, count);
							sent += count;
							fireDataSent(sent);
						}
					}

					if (cancelled.get())
					{
						proxy.close();
						fireCancelled();
						return;
					}

					// wait up to 30 seconds for the server to close the session
					int i = 0;
					// Polls once per second, 30 times, roughly 30 seconds in total; an interrupted
					// sleep just moves on to the next try.
					while (i < 30)
					{

						// Closure by the server is the success signal; a mark left on the session
						// turns it into an error.
						if (proxy.isClosed())
						{
							// check sending error
							if (proxy.isSendFileError())
							{
								fireError(new FileContentInvalidException("File content not matched"));
								return;
							}
							fireComplete();
							return;
						}

						try
						{
							Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{

						}

						i++;
					}

					// No closure seen in time: close from this side and report an IOException.
					proxy.close();

					fireError(new IOException("No response from server. force closed"));

				}
				catch (Exception e)
				{
					// Any failure, including an IOException from sendData, closes the proxy and
					// goes to listeners.
					proxy.close();
					fireError(e);
				}
				finally
				{
					// The input stream is closed on every path inside the try, including cancel
					// and success.
					try
					{
						is.close();
					}
					catch (IOException e)
					{

					}

				}
			}
		};

		t.setDaemon(true);
		t.setName("Upload file transfer worker [" + fileName + "]");
		t.start();

	}

	/**
	 * 
	 * @return Returns the sessionId.
	 */
	@Override
	public UUID getSessionId()
	{

		return sessionId;
	}

	@Override
	public UUID getFileId()
	{

		// Outgoing transfers report the session id as their file id.
		return sessionId;
	}

	/**
	 * 
	 * @return Returns the fileName.
	 */
	@Override
	public String getFileName()
	{

		return fileName;
	}

	/**
	 * 
	 * @return Returns the fileSize.
	 */
	@Override
	public long getFileSize()
	{

		return fileSize;
	}

	/**
	 * 
	 * @return Returns the startTransferOffset.
	 */
	@Override
	public long getStartTransferOffset()
	{

		return startTransferOffset;
	}

	/**
	 * 
	 * @return Returns the mimeType.
	 */
	@Override
	public String getMimeType()
	{

		return mimeType;
	}

	/**
	 * 
	 * @return Returns the hash.
	 */
	@Override
	public byte[] getHash()
	{

		return hash;
	}

}
