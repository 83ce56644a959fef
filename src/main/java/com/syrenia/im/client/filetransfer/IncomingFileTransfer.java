/*
 * Downloads one file through a ProxyConnection that is already connected in receiver mode.
 * startReceiveFile sends an activation packet over the ImConnection and, on a worker thread, waits
 * for its CommonResult, then copies proxy data into the caller's stream while reporting progress.
 * The cancelled flag is shared between cancel and the worker; cancel also ends the proxy's input
 * so a blocked read returns. Each handled outcome closes the proxy and then notifies listeners
 * with onCancel, onError or onComplete.
 */
package com.syrenia.im.client.filetransfer;

import com.syrenia.im.client.ImConnection;
import com.syrenia.im.client.ImException;
import com.syrenia.im.client.PacketFilter;
import com.syrenia.im.protocol.packet.ActivateDownloadFileTransfer;
import com.syrenia.im.protocol.packet.CommonResult;
import com.syrenia.im.protocol.packet.Packet;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class IncomingFileTransfer implements FileTransfer
{

	private UUID sessionId;
	private String fileName;
	private long fileSize;
	private long startTransferOffset;
	private String mimeType;
	private byte[] hash;

	private AtomicBoolean cancelled = new AtomicBoolean(false);

	/**
	 * Must be connected as a receiver: cancel and the read loop both look up its DataExchanger.
	 */
	private ProxyConnection proxy;
	private ImConnection connection;

	/**
	 * Add and remove go through the synchronized wrapper, as listeners may be changed from threads
	 * other than the worker.
	 */
	private List<FileTransferListener> listeners = Collections.synchronizedList(new ArrayList<FileTransferListener>());
	private PeerId target;
	private UUID fileId;

	public IncomingFileTransfer(ProxyConnection proxy, ImConnection connection, PeerId target, UUID sessionId,
			UUID requestedFileId, String fileName, long fileSize, long startTransferOffset, String mimeType,
			byte[] hash)
	{

		this.connection = connection;
		this.target = target;
		this.proxy = proxy;
		this.sessionId = sessionId;
		this.fileId = requestedFileId;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.startTransferOffset = startTransferOffset;
		this.mimeType = mimeType;
		this.hash = hash;

	}

	private void fireDataReceived(long count)
	{

		for (FileTransferListener l : listeners)
		{
			// count is the cumulative total, starting from the transfer offset, not the size of
			// the last chunk.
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

		// The flag is set before the EOF so that, when the worker's read returns -1, it reports a
		// cancel rather than completion.
		this.cancelled.set(true);
		proxy.shutdownInput();
	}

	/**
	 * Returns at once; the caller's stream is written and, once the worker reaches its try block,
	 * closed by the worker thread.
	 */
	public void startReceiveFile(final OutputStream os)
	{

		/**
		 * send activate packet and wait for response
		 * 
		 */

		final ActivateDownloadFileTransfer packet = new ActivateDownloadFileTransfer();
		// From is the connected user, to is the peer that offered the file.
		packet.setFrom(new PeerId(connection.getUser()));
		packet.setTo(target);
		packet.setStartTransferOffset(this.startTransferOffset);
		packet.setSessionId(sessionId);

		packet.setRequestFileId(fileId);

		Thread t = new Thread()
		{
			@Override
			public void run()
			{

				// A cancel before the thread runs skips the activation entirely.
				if (cancelled.get())
				{
					proxy.close();
					fireCancelled();
					return;
				}

				try
				{
					// Only a CommonResult whose id equals this packet's id is taken as the reply;
					// the wait lasts up to 30000 ms.
					Packet p = connection.sendPacketAndWait(packet, new PacketFilter()
					{

						@Override
						public boolean accept(Packet p)
						{
							if (p instanceof CommonResult)
							{
								CommonResult result = (CommonResult) p;
								return result.getId().equals(packet.getId());
							}

							return false;
						}
					}, 30000L);

					CommonResult r = (CommonResult) p;
					// A negative state means the server refused activation.
					if (r.getState() < 0)
					{
						/**
						 * activation failed
						 */
						proxy.close();
						fireError(new FileContentInvalidException("Could not activate file transfer"));
						return;
					}

					// Checked again because cancel may arrive while waiting for the reply.
					if (cancelled.get())
					{
						/**
						 * cancelled by user
						 */
						proxy.close();
						fireCancelled();
						return;
					}

					// now start receiving file

					byte[] buffer = new byte[10240];
					// Progress is absolute in the file: with offset 1000 and reads of 10240 then
					// 500 bytes, listeners see 11240 and then 11740.
					long total = getStartTransferOffset();

					// readData blocks until data, end or error; -1 comes after a complete transfer
					// or after cancel pushed EOF, while an incomplete session close surfaces as an
					// IOException.
					for (int count = proxy.readData(buffer); count >= 0 && !cancelled.get(); count = proxy
							.readData(buffer))
					{
						os.write(buffer, 0, count);
						total += count;
						fireDataReceived(total);
					}

					// EOF alone cannot tell completion from cancel, so the flag decides.
					if (cancelled.get())
					{
						/**
						 * cancelled by user
						 */
						proxy.close();
						fireCancelled();
						return;
					}
					else
					{
						proxy.close();
						fireComplete();
					}

				}
				catch (ImException e)
				{
					proxy.close();
					fireError(e);
				}
				catch (IOException e)
				{
					proxy.close();
					fireError(e);
				}
				finally
				{
					// Reached by every path inside the try, so the stream is closed there; close
					// errors are ignored.
					try
					{
						os.close();
					}
					catch (IOException e)
					{
					}
				}

			}
		};

		t.setName("Download file transfer worker [" + fileName + "]");
		// Daemon, so a running download does not keep the JVM alive.
		t.setDaemon(true);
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

	/**
	 * 
	 * @param sessionId
	 *            The sessionId to set.
	 */
	public void setSessionId(UUID sessionId)
	{

		this.sessionId = sessionId;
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
	 * @param fileName
	 *            The fileName to set.
	 */
	public void setFileName(String fileName)
	{

		this.fileName = fileName;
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
	 * @param fileSize
	 *            The fileSize to set.
	 */
	public void setFileSize(long fileSize)
	{

		this.fileSize = fileSize;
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
	 * @param startTransferOffset
	 *            The startTransferOffset to set.
	 */
	public void setStartTransferOffset(long startTransferOffset)
	{

		// startReceiveFile copies this into the packet at call time, while the worker reads it
		// again for its starting total.
		this.startTransferOffset = startTransferOffset;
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
	 * @param mimeType
	 *            The mimeType to set.
	 */
	public void setMimeType(String mimeType)
	{

		this.mimeType = mimeType;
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

	/**
	 * 
	 * @param hash
	 *            The hash to set.
	 */
	public void setHash(byte[] hash)
	{

		this.hash = hash;
	}

	/**
	 * 
	 * @return Returns the fileId.
	 */
	@Override
	public UUID getFileId()
	{

		return fileId;
	}

	/**
	 * 
	 * @param fileId
	 *            The fileId to set.
	 */
	public void setFileId(UUID fileId)
	{

		this.fileId = fileId;
	}
}
