/*
 * Holds one outgoing file and what its transfer needs: name, size and guessed MIME type from
 * construction, an MD5 hash from initialize, and session and peer ids set later. initialize must
 * run before the stream or hash is used; it opens the file read-only and leaves the pointer at the
 * start. The input stream reads straight from that RandomAccessFile, so moveTo sets where the next
 * read starts. setCanceled or closeFile closes the file under it.
 */
package com.bradatro.oa.im.imconnectionservice;

import com.syrenia.im.client.filetransfer.OutgoingFileTransfer;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class OutgoingFileTransferInfo {
	
	/**
	 * Shares the outer file pointer; closing it does nothing, and mark, reset and skip are
	 * refused, so the file is repositioned only through moveTo.
	 */
	private class RandomAccessFileInputStream extends InputStream {

		@Override
		public int available() throws IOException {
			// Bytes left from the current pointer to the end of the file.
			return (int)(randomAccessFile.length() - randomAccessFile.getFilePointer());
		}

		@Override
		public void close() throws IOException {
		}

		@Override
		public void mark(int readlimit) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean markSupported() {
			return false;
		}

		@Override
		public synchronized void reset() throws IOException {
			throw new UnsupportedOperationException();
		}

		@Override
		public long skip(long byteCount) throws IOException {
			throw new UnsupportedOperationException();
		}

		@Override
		public int read() throws IOException {
			return randomAccessFile.read();
		}

		@Override
		public int read(byte[] buffer) throws IOException {
			return randomAccessFile.read(buffer);
		}

		@Override
		public int read(byte[] buffer, int offset, int amount) throws IOException {
			return randomAccessFile.read(buffer, offset, amount);
		}
		
	}
		
	private File file;
	private String fileName;
	/**
	 * Captured at construction; later changes to the file are not reflected.
	 */
	private long fileSize;
	private String mimeType;
	private byte[] hash;
	/**
	 * Volatile so a cancel from one thread is seen by another thread polling isCanceled.
	 */
	private volatile boolean canceled = false;
	private UUID sessionId;
	private PeerId receiver;
	private PeerId target;
	
	private RandomAccessFile randomAccessFile;
	private RandomAccessFileInputStream inputStream;
	private boolean initialized = false;
	private OutgoingFileTransfer outgoingFileTransfer;
	
	public OutgoingFileTransferInfo(File file) {
		this.file = file;
		this.fileName = file.getName();
		this.fileSize = file.length();
		// Null when the extension is not recognised; setMimeType can replace it.
		this.mimeType = URLConnection.guessContentTypeFromName(this.fileName);
	}
	
	public synchronized void initialize() throws IOException {
		this.randomAccessFile = new RandomAccessFile(this.file, "r");
		this.inputStream = new RandomAccessFileInputStream();
		
		// A repeat call has still replaced the file handle and stream above, but keeps the earlier
		// hash and pointer at 0.
		if(this.initialized)
			return;
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			
			// The whole file is hashed in 100 KB chunks; read returns -1 at end of file, which
			// ends the loop.
			byte[] buffer = new byte[1024 * 100];
			int c = this.randomAccessFile.read(buffer);
			while(c >= 0) {
				md.update(buffer, 0, c);
				c = this.randomAccessFile.read(buffer);
			}
			
			this.hash = md.digest();
			// Rewinds so the transfer stream starts at byte 0 after hashing.
			this.randomAccessFile.seek(0);
			
		} catch(NoSuchAlgorithmException e) {
			// On failure the file is closed and initialized stays false, so a later call hashes
			// again.
			this.randomAccessFile.close();
			throw new IOException(e.getMessage(), e);
		} catch(IOException e) {
			this.randomAccessFile.close();
			throw e;
		}
		
		this.initialized = true;
	}
	
	public FileTransferInfo getFileTransferInfo() {
		FileTransferInfo fileTransferInfo = new FileTransferInfo();
		fileTransferInfo.setFileName(this.fileName);
		fileTransferInfo.setFileSize(this.fileSize);
		// Session id and hash are copied as they are now, so both are null if this runs before
		// setSessionId and initialize.
		fileTransferInfo.setSessionId(this.sessionId);
		fileTransferInfo.setHash(this.hash);
		fileTransferInfo.setMimeType(this.mimeType);
		fileTransferInfo.setWay(FileTransferInfo.FileTransferWay.Outgoing);
		return fileTransferInfo;
	}
	
	public boolean isCanceled() {
		return this.canceled;
	}
	
	/**
	 * After the close, reads through the stream fail with an IOException; errors from the close
	 * itself are ignored.
	 */
	public void setCanceled() {
		this.canceled = true;
		try {
			this.randomAccessFile.close();
		} catch(IOException e) { }
	}
	
	public UUID getSessionId() {
		return this.sessionId;
	}
	
	/**
	 * On a failed seek the file is closed before the exception is rethrown.
	 */
	public synchronized void moveTo(long position) throws IOException {
		try {
			this.randomAccessFile.seek(position);
		} catch(IOException e) {
			this.randomAccessFile.close();
			throw e;
		}
	}
	
	public InputStream getInputStream() {
		return this.inputStream;
	}
	
	public void setSessionId(UUID sessionId) {
		this.sessionId = sessionId;
	}
	
	public PeerId getReceiver() {
		return receiver;
	}

	public void setReceiver(PeerId receiver) {
		this.receiver = receiver;
	}

	public PeerId getTarget() {
		return target;
	}

	public void setTarget(PeerId target) {
		this.target = target;
	}

	public String getFileName() {
		return this.fileName;
	}
	
	public long getFileSize() {
		return this.fileSize;
	}
	
	public byte[] getHash() {
		return this.hash;
	}
	
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	
	public String getMimeType() {
		return this.mimeType;
	}
	
	/**
	 * Does nothing before a successful initialize.
	 */
	public synchronized void closeFile() throws IOException {
		if(this.initialized) {
			this.randomAccessFile.close();
		}
	}

	public OutgoingFileTransfer getOutgoingFileTransfer() {
		return outgoingFileTransfer;
	}

	public void setOutgoingFileTransfer(OutgoingFileTransfer outgoingFileTransfer) {
		this.outgoingFileTransfer = outgoingFileTransfer;
	}

}
