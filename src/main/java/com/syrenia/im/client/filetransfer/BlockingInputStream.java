/*
 * Pipe-like stream: one thread feeds bytes with put and ends the stream with putEOF or putError,
 * while readers block in read until bytes, end or error arrive. All state is guarded by the
 * object's monitor, and every put or terminal call wakes waiting readers with notifyAll. Buffered
 * bytes are always drained before a reader sees -1 or the stored error.
 */
package com.syrenia.im.client.filetransfer;

import java.io.IOException;
import java.io.InputStream;

public class BlockingInputStream extends InputStream
{

	/**
	 * Bytes between readIndex and writeIndex are unread; the array is replaced by a larger one
	 * only inside put.
	 */
	private byte[] buffer = new byte[10240];
	private int readIndex = 0;
	private int writeIndex = 0;
	private boolean end;
	private boolean error;
	private String errorMsg;

	@Override
	public int read(byte[] b) throws IOException
	{

		synchronized (this)
		{
			int len;
			// End is checked before error, and both only once the buffer is empty. An interrupt is
			// printed and the wait resumes.
			while (readIndex >= writeIndex)
			{
				if (end)
				{
					len = -1;
					return len;
				}
				else
				{
					if (error)
					{
						throw new IOException(errorMsg);
					}

					try
					{
						wait();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}

			// Returns at most b.length bytes, fewer if less is buffered; it never waits for b to
			// fill.
			if (writeIndex - readIndex >= b.length)
			{
				System.arraycopy(buffer, readIndex, b, 0, b.length);
				readIndex += b.length;
				len = b.length;

			}
			else
			{
				len = writeIndex - readIndex;
				System.arraycopy(buffer, readIndex, b, 0, len);
				readIndex += len;
			}

			return len;
		}
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{

		synchronized (this)
		{
			while (readIndex >= writeIndex)
			{
				if (end)
				{
					len = -1;
					return len;
				}
				else
				{
					if (error)
					{
						throw new IOException(errorMsg);
					}

					try
					{
						wait();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}

			if (writeIndex - readIndex >= len)
			{
				System.arraycopy(buffer, readIndex, b, off, len);
				readIndex += len;

			}
			else
			{
				len = writeIndex - readIndex;
				System.arraycopy(buffer, readIndex, b, off, len);
				readIndex += len;
			}

			return len;
		}
	}

	@Override
	public long skip(long n) throws IOException
	{

		throw new IOException("skip not supported");
	}

	@Override
	public int available() throws IOException
	{

		throw new IOException("available not supported");
	}

	@Override
	public void close() throws IOException
	{

	}

	@Override
	public synchronized void reset() throws IOException
	{

		throw new IOException("reset not supported");
	}

	@Override
	public boolean markSupported()
	{

		return false;
	}

	@Override
	public synchronized void mark(int readlimit)
	{

	}

	@Override
	public int read() throws IOException
	{

		synchronized (this)
		{
			int i;

			while (readIndex >= writeIndex)
			{
				if (end)
				{
					i = -1;
					return i;
				}
				else
				{
					if (this.error)
					{
						throw new IOException(errorMsg);
					}

					try
					{
						wait();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}

			// Masking turns byte -1 into 255, so only a real end of stream returns -1.
			byte b = buffer[readIndex++];

			i = b & 0xFF;

			return i;
		}
	}

	public void put(byte[] bytes)
	{

		synchronized (this)
		{
			// Once end or error is set, the first terminal state wins and later data is dropped.
			if (end || error)
				return;

			// Space before readIndex is reclaimed only when the tail is too short. Example: length
			// 10240, readIndex 9000, writeIndex 10000, put of 500 bytes: 240 bytes are free, so a
			// new 11240-byte array gets the 1000 unread bytes at 0 and writeIndex ends at 1500.
			if (buffer.length - writeIndex >= bytes.length)
			{
				System.arraycopy(bytes, 0, buffer, writeIndex, bytes.length);

				writeIndex += bytes.length;

			}
			else
			{
				// compact unread data into a larger buffer
				byte[] newBuffer = new byte[buffer.length + bytes.length * 2];
				System.arraycopy(buffer, readIndex, newBuffer, 0, writeIndex - readIndex);
				writeIndex -= readIndex;
				readIndex = 0;
				System.arraycopy(bytes, 0, newBuffer, writeIndex, bytes.length);

				writeIndex += bytes.length;

				buffer = newBuffer;
			}

			notifyAll();
		}

	}

	public void putEOF()
	{

		synchronized (this)
		{
			if (end || error)
				return;
			end = true;
			notifyAll();

		}

	}

	public void putError(String msg)
	{

		synchronized (this)
		{
			if (end || error)
				return;
			error = true;
			this.errorMsg = msg;
			notifyAll();

		}

	}
}
