/*
 * Holds the state of one incoming file transfer, writing received bytes to a local file while
 * keeping a running MD5 digest of its content. initialize() must run before the output stream,
 * local hash or offset are used. Its first call opens the file read-write and hashes the bytes
 * already there, so later writes append after them. Later calls reopen the file and seek to its
 * end, reusing the digest built so far. Bytes written through the stream update the file and the
 * digest together, and getLocalHash can be compared with the remote hash from the attached
 * IncomingFileTransfer.
 */
package com.bradatro.oa.im.imconnectionservice;

import com.syrenia.im.client.filetransfer.IncomingFileTransfer;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 文件传输接收信息类
 *
 */
public class IncomingFileTransferInfo {
    private IncomingFileTransfer incomingFileTransfer;
    private RandomAccessFile randomAccessFile;
    private File file;
    private MessageDigest messageDigest;
    private RandomFileOutputStream outputStream;
    private UUID fileId;
    private UUID sessionId;
    private String fileName;
    private long fileSize;
    private String mimeType;
    private PeerId target;
    /**
     * volatile, so a flag set by setCanceled on one thread is visible to isCanceled on another.
     */
    private volatile boolean canceled = false;
    /**
     * Separates the first initialize, which hashes the existing file, from later ones that only
     * reopen and seek to its end; it also guards closeFile.
     */
    private boolean initialized = false;

    public IncomingFileTransferInfo(File file, PeerId target, UUID fileId, UUID sessionId, String fileName, long fileSize, String mimeType) {
        this.fileId = fileId;
        this.sessionId = sessionId;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.mimeType = mimeType;
        this.target = target;
        this.file = file;
    }

    public void initialize() throws IOException {
        if (!initialized) {
            try {
                // A missing MD5 algorithm is rethrown as IOException, so callers handle a single
                // exception type.
                this.messageDigest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e.getMessage(), e);
            }
            this.randomAccessFile = new RandomAccessFile(file, "rw");
            try {
                // Reads the existing file in 102400-byte chunks until read returns -1, feeding
                // each chunk into the digest so the hash covers bytes already received. For
                // example, a 250 KiB partial file is hashed as 100 + 100 + 50 KiB, which also
                // leaves the file pointer at the end for appending.
                byte[] buffer = new byte[100 * 1024];
                int readLen = randomAccessFile.read(buffer);
                while (readLen >= 0) {
                    messageDigest.update(buffer, 0, readLen);
                    readLen = randomAccessFile.read(buffer);
                }
            } catch (IOException e) {
                // The file is closed before rethrowing, so a failed initialize leaves no open
                // handle.
                randomAccessFile.close();
                throw e;
            }
        } else {
            this.randomAccessFile = new RandomAccessFile(file, "rw");
            try {
                // The digest from the earlier call is kept, and the pointer moves to the end so
                // new writes append.
                randomAccessFile.seek(randomAccessFile.length());
            } catch (IOException e) {
                randomAccessFile.close();
                throw e;
            }
        }
        this.outputStream = new RandomFileOutputStream();
        initialized = true;
    }

    /**
     * Remote hash from the attached transfer; null until setIncomingFileTransfer is called.
     */
    public byte[] getHash() {
        if (incomingFileTransfer != null) {
            return incomingFileTransfer.getHash();
        }
        return null;
    }

    public FileTransferInfo getFileTransferInfo() {
        FileTransferInfo fileTransferInfo = new FileTransferInfo();
        fileTransferInfo.setFileName(fileName);
        fileTransferInfo.setFileSize(fileSize);
        fileTransferInfo.setSessionId(sessionId);
        // The returned info always carries an empty hash array and the Incoming direction,
        // whatever the local or remote hash.
        fileTransferInfo.setHash(new byte[0]);
        fileTransferInfo.setMimeType(mimeType);
        fileTransferInfo.setWay(FileTransferInfo.FileTransferWay.Incoming);
        return fileTransferInfo;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * MessageDigest.digest() finishes and resets the digest, so call this once, after the last
     * write.
     */
    public byte[] getLocalHash() {
        return messageDigest.digest();
    }

    public IncomingFileTransfer getIncomingFileTransfer() {
        return incomingFileTransfer;
    }

    public void setIncomingFileTransfer(IncomingFileTransfer incomingFileTransfer) {
        this.incomingFileTransfer = incomingFileTransfer;
    }

    /**
     * The length of the open file is the resume offset, and the File object's length is the
     * fallback if reading it fails. Requires initialize first, since randomAccessFile is unset
     * before then.
     */
    public synchronized long getCurrentOffset() {
        try {
            return randomAccessFile.length();
        } catch (IOException e) {
            return file.length();
        }
    }

    public UUID getFileId() {
        return fileId;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled() {
        this.canceled = true;
    }

    public UUID getSessionId() {
        return sessionId;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void setSessionId(UUID sessionId) {
        this.sessionId = sessionId;
    }

    public PeerId getTarget() {
        return target;
    }

    public void setTarget(PeerId target) {
        this.target = target;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Closes only after initialize has run, because before that no file is open.
     */
    public synchronized void closeFile() throws IOException {
        if (initialized) {
            randomAccessFile.close();
        }
    }

    /**
     * Each write sends the same bytes and range to the file and then to the digest, keeping the
     * hash in step with the file contents. close and flush do nothing, so the file stays open
     * until closeFile.
     */
    private class RandomFileOutputStream extends OutputStream {
        @Override
        public void write(int b) throws IOException {
            randomAccessFile.write(b);
            messageDigest.update((byte) b);
        }

        @Override
        public void close() throws IOException {
        }

        @Override
        public void flush() throws IOException {

        }

        @Override
        public void write(byte[] buffer) throws IOException {
            randomAccessFile.write(buffer);
            messageDigest.update(buffer);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            randomAccessFile.write(buffer, offset, count);
            messageDigest.update(buffer, offset, count);
        }
    }
}
