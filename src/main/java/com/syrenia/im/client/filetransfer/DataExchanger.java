package com.syrenia.im.client.filetransfer;

/**
 * Holds the receive-side stream with the expected size and a sent counter, which ProxyConnection
 * compares to choose EOF or error on close.
 */
public class DataExchanger
{

	private BlockingInputStream inputStream = new BlockingInputStream();
	private long size;
	private long sent;

	public DataExchanger(long size)
	{

		this.size = size;

		// Assigns the field to itself, so sent stays 0 until setSent is called.
		this.sent = this.sent;

	}

	/**
	 *
	 * @return Returns the sent.
	 */
	public long getSent()
	{

		return sent;
	}

	/**
	 *
	 * @param sent
	 *            The sent to set.
	 */
	public void setSent(long sent)
	{

		this.sent = sent;
	}

	/**
	 *
	 * @return Returns the size.
	 */
	public long getSize()
	{

		return size;
	}

	/**
	 *
	 * @return Returns the inputStream.
	 */
	public BlockingInputStream getInputStream()
	{

		return inputStream;
	}

}
