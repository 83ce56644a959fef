/*
 * Uploads a file's bytes to the proxy named in a negotiated upload result, resuming from the start
 * offset the server reported. connect opens a plain or TLS socket and sends an upload header with
 * the file id. sendData then streams chunks and counts bytes in sent. When that count reaches the
 * file size, it waits for the server's acknowledgement before marking the upload completed. With
 * negotiation status 2, connect and sendData do nothing and isCompleted reports true.
 */
package com.eltetec.client.filetransfer;

import android.content.Context;

import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFileResult_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFile_V4;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.Logger;
import com.eltetec.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class OutgoingFileTransfer {

	private Socket socket;
	private OutputStream os;
	private InputStream is;

	private Context context;
	/**
	 * Starts at the server's start offset, so progress and the size limit include bytes already
	 * stored remotely; offset 400 of a 1000-byte file leaves 600 to send.
	 */
	private long sent;

	private boolean connected = false;
	private boolean completed;

	private NegotiateUploadFile_V4 packet;
	private NegotiateUploadFileResult_V4 result;

	public OutgoingFileTransfer(NegotiateUploadFile_V4 packet, NegotiateUploadFileResult_V4 result, Context context) {
		this.packet = packet;
		this.result = result;
		this.sent = result.getStartOffset();
		this.context = context;
	}

	public void connect() throws FileTransferException {

		// status 2: the file is already complete on the server, nothing to upload
		if (result.getStatus() == 2) {
			return;
		}

		// The status check runs before this guard, so connect may be called repeatedly for a file
		// that is already finished.
		if (connected) {
			throw new IllegalStateException("Already connect");
		}

		try {
			if (((EltetecApplication) context.getApplicationContext()).getImService().enableSSL()) {
				SSLContext ctx = SSLContext.getInstance("TLS");
				// Looked up before the context is initialised, so a missing platform trust manager
				// aborts connect through the catch below rather than failing during the handshake.
				final X509TrustManager defaultTm = defaultTrustManager();
				ctx.init(new KeyManager[0], new TrustManager[] { new X509TrustManager() {
					@Override
					public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					}

					@Override
					public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
						defaultTm.checkServerTrusted(chain, authType);
					}

					@Override
					public X509Certificate[] getAcceptedIssuers() {
						return defaultTm.getAcceptedIssuers();
					}

				} }, null);

				socket = (SSLSocket) ctx.getSocketFactory().createSocket(result.getProxyHost(), result.getProxyPort());
			} else {
				socket = new Socket(result.getProxyHost(), result.getProxyPort());
			}

			os = socket.getOutputStream();
			is = socket.getInputStream();

			// 0 marks an upload request, followed by the file id
			PacketBuffer buf = new PacketBuffer();
			buf.writeByte(0);
			buf.writeUUID(packet.getFileId());

			os.write(buf.toByteArray());
			connected = true;
		} catch (Exception e) {
			throw new FileTransferException("连接服务器失败");
		}
	}

	public void sendData(byte[] data) throws FileTransferException {
		sendData(data, 0, data.length);
	}

	public void sendData(byte[] data, int offset, int length) throws FileTransferException {

		if (result.getStatus() == 2) {
			return;
		}

		if (!connected) {
			throw new IllegalStateException("Not connected to server");
		}

		// Sending too much throws the fatal subtype, while write failures below throw the plain
		// FileTransferException.
		if (completed) {
			throw new FileTransferFatalException("文件发送已完成，不能发送过多的内容");
		} else if (sent + length > getFileSize()) {
			throw new FileTransferFatalException("不能发送过多的内容");
		}

		try {
			os.write(data, offset, length);
			sent += length;
		} catch (IOException e) {
			throw new FileTransferException("发送数据失败");
		}

		// Only the chunk that lands exactly on the size reaches this, because the check above
		// refuses any chunk that would pass it.
		if (sent == getFileSize()) {
			try {
				// server answers with a 16 byte acknowledgement once the whole file is received
				StreamUtils.readFull(is, 16);
				completed = true;
			} catch (IOException e) {
				throw new FileTransferException("文件内容校验出错，需要重新上传");
			}
		}
	}

	public void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Logger.w(e.getMessage(), e);
		}
	}

	public long getSent() {
		return sent;
	}

	public long getFileSize() {
		return packet.getFileSize();
	}

	public boolean isCompleted() {
		return result.getStatus() == 2 || completed;
	}

	public boolean isConnected() {
		return connected;
	}

	public NegotiateUploadFileResult_V4 getResult() {
		return result;
	}

	/**
	 * Returns the first X509 trust manager from the platform default factory, initialised with a
	 * null keystore so the system trust store is used.
	 */
	private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				return (X509TrustManager) tm;
			}
		}
		throw new KeyStoreException("No X509TrustManager available");
	}

}
