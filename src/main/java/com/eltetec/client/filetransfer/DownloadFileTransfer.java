/*
 * Opens a plain or TLS socket to the proxy host and port given by a negotiated download result,
 * and writes a request header carrying the session id. After that it hands the caller the server's
 * bytes straight from the socket. connect must succeed once before readData is called. Name, size,
 * MIME type and hash come from the negotiation result, not from the stream. close releases the
 * socket in any state.
 */
package com.eltetec.client.filetransfer;

import android.content.Context;

import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateDownloadFileResult_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateDownloadFile_V4;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DownloadFileTransfer {

	private Context context;
	private Socket socket;
	private InputStream is;

	/**
	 * Set only after the request header has been written; connect refuses a second call and
	 * readData refuses to run until it is true.
	 */
	private boolean connected = false;

	private NegotiateDownloadFile_V4 packet;
	private NegotiateDownloadFileResult_V4 result;

	public DownloadFileTransfer(NegotiateDownloadFile_V4 packet, NegotiateDownloadFileResult_V4 result, Context context) {
		this.result = result;
		this.packet = packet;
		this.context = context;
	}

	public void connect() throws FileTransferException {
		if (connected) {
			throw new IllegalStateException("Already connect");
		}
		try {

			// The application's IM service setting decides whether TLS is used, for downloads and
			// uploads alike.
			if (((EltetecApplication) context.getApplicationContext()).getImService().enableSSL()) {
				SSLContext ctx = SSLContext.getInstance("TLS");
				ctx.init(new KeyManager[0], new TrustManager[] { new X509TrustManager() {

					@Override
					public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					}

					@Override
					public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
						try {
							TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
							tmf.init((KeyStore) null);
							for (TrustManager tm : tmf.getTrustManagers()) {
								if (tm instanceof X509TrustManager) {
									((X509TrustManager) tm).checkServerTrusted(chain, authType);
									return;
								}
							}
						} catch (GeneralSecurityException e) {
							throw new CertificateException(e);
						}
						throw new CertificateException("No default trust manager");
					}

					@Override
					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}

				} }, null);

				socket = (SSLSocket) ctx.getSocketFactory().createSocket(result.getProxyHost(), result.getProxyPort());
			} else {
				socket = new Socket(result.getProxyHost(), result.getProxyPort());
			}
			OutputStream os = socket.getOutputStream();
			is = socket.getInputStream();
			PacketBuffer buf = new PacketBuffer();

			// 1 marks a download request, followed by the negotiated session id
			buf.writeByte(1);
			buf.writeUUID(result.getSessionId());

			// Any exception before connected is set, from TLS setup, socket creation or this
			// write, is rethrown as FileTransferException and leaves connected false.
			os.write(buf.toByteArray());
			connected = true;
		} catch (Exception ioe) {
			throw new FileTransferException("连接服务器失败");
		}
	}

	public long getFileSize() {
		return result.getFileSize();
	}

	public String getFileName() {
		return result.getFileName();
	}

	public String getMimeType() {
		return result.getMimeType();
	}

	public byte[] getHash() {
		return result.getHash();
	}

	public void close() {
		try {
			// socket stays null when connect failed before creating it, so close can still be
			// called during cleanup.
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Logger.w(e.getMessage(), e);
		}
	}

	public int readData(byte[] buffer) throws FileTransferException {
		if (!connected) {
			throw new IllegalStateException("Not connected to server");
		}
		try {
			// Returns the count actually read, which may be less than the buffer length, and -1
			// once the server ends the stream, so callers must loop and can compare the running
			// total with getFileSize.
			return is.read(buffer);
		} catch (IOException e) {
			throw new FileTransferException("接收数据失败");
		}
	}

}
