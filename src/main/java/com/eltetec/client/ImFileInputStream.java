/*
 * Wraps a DownloadFileTransfer as an InputStream that checks the data while it is read. Each chunk
 * updates a running byte count, which may not exceed the transfer's declared size, and is fed into
 * the MessageDigest. When the transfer signals end of data, the finished digest must equal the
 * transfer's hash. A size or hash mismatch throws IOException, and FileTransferException is
 * rethrown as IOException. Both read methods are synchronized, and after end of data every read
 * returns -1.
 */
package com.eltetec.client;

import com.eltetec.client.filetransfer.DownloadFileTransfer;
import com.eltetec.client.filetransfer.FileTransferException;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.UUID;

public class ImFileInputStream extends InputStream {
	/**
	 * Running total of bytes delivered, compared with the declared file size after every chunk.
	 */
	private long received = 0;

	/**
	 * Set once the hash check at end of data has passed; later reads return -1 without touching
	 * the transfer.
	 */
	private boolean EOF = false;

	private UUID fileId;

	private DownloadFileTransfer fileTransfer;

	private MessageDigest digest;

	ImFileInputStream(UUID fileId, DownloadFileTransfer fileTransfer,
			MessageDigest digest) {
		this.fileId = fileId;
		this.fileTransfer = fileTransfer;
		this.digest = digest;
	}

	private boolean isBytesEquals(byte[] a, byte[] b) {
		if (a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

	@Override
	public synchronized int read() throws IOException {
		byte[] bytes = new byte[1];
		int e;
		// A read of zero bytes is retried until one byte arrives or end of data gives -1.
		while ((e = read(bytes, 0, 1)) < 1) {
			if (e < 0) {
				return -1;
			}
		}
		// Masking gives 0 to 255, so byte -1 is returned as 255 and is not mistaken for end of
		// stream.
		return ((int)bytes[0]) & 0xff ;
	}

	private void validateHash() throws IOException {
		byte[] hash = digest.digest();

		if (!isBytesEquals(hash, fileTransfer.getHash()))
			throw new IOException("File content maybe damaged");
	}

	private void validateSize() throws IOException {
		if (this.received > this.fileTransfer.getFileSize()) {
			throw new IOException("File content maybe damaged");
		}
	}

	@Override
	public synchronized int read(byte[] buffer, int offset,
			int length) throws IOException {
		if (this.EOF)
			return -1;

		// The transfer fills a temporary array of the requested length, and only the e bytes it
		// returns are copied to the caller's buffer at offset.
		byte[] received = new byte[length];
		int e = 0;
		try {
			e = fileTransfer.readData(received);
			if (e < 0) {
				// The hash is checked only when the transfer returns a negative count. If it does
				// not match, EOF stays false.
				validateHash();
				EOF = true;
			} else {
				this.received += e;
				// The size is checked before the digest update and the copy, so an oversized chunk
				// is never handed to the caller.
				validateSize();
				digest.update(received, 0, e);
				System.arraycopy(received, 0, buffer, offset, e);
			}
		} catch (FileTransferException fte) {
			throw new IOException(fte.getMessage(), fte);
		}
		return e;
	}

	@Override
	public synchronized void close() throws IOException {
		this.fileTransfer.close();
	}

	public String getFileName() {
		return fileTransfer.getFileName();
	}

	public long getFileSize() {
		return fileTransfer.getFileSize();
	}

	public String getMimeType() {
		return fileTransfer.getMimeType();
	}

	public UUID getFileId() {
		return fileId;
	}
}
