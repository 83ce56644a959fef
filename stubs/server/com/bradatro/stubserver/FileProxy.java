/*
 * Stand-in for the client's servers: file transfer of the new client. Answers the negotiate
 * packets (19 -> 20, 21 -> 22) and runs the proxy socket they name: [0][file id] + the bytes
 * uploads a file (answered by its 16-byte MD5 once complete), [1][session id] downloads one.
 * The files are kept in memory. The old client's transfers (OldFileTransfer) use the same socket.
 */
package com.bradatro.stubserver;

import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateDownloadFileResult_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateDownloadFile_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFileResult_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFile_V4;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ServerSocketFactory;

public class FileProxy {

	static class StoredFile {
		String name;
		long size;
		String mime;
		byte[] hash;
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
	}

	final Map<UUID, StoredFile> files = new ConcurrentHashMap<UUID, StoredFile>();
	/** the old client's transfer sessions, bound by their session id */
	final Map<UUID, OldFileTransfer.Session> oldSessions = new ConcurrentHashMap<UUID, OldFileTransfer.Session>();
	/** what is to happen once an upload is whole, by its file id */
	private final Map<UUID, Runnable> whenWhole = new ConcurrentHashMap<UUID, Runnable>();
	/** download session id -> {file id, start offset} */
	private final Map<UUID, Object[]> downloads = new ConcurrentHashMap<UUID, Object[]>();
	private final ServerSocket serverSocket;

	public FileProxy(ServerSocketFactory sockets, int port) throws IOException {
		serverSocket = sockets.createServerSocket(port);
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket s = serverSocket.accept();
						Thread w = new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						}, "file-proxy-" + s.getPort());
						w.setDaemon(true);
						w.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "file-proxy-accept");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	/** The bytes of a stored file, or null. */
	byte[] bytes(UUID id) {
		StoredFile f = files.get(id);
		return f == null ? null : f.data.toByteArray();
	}

	NegotiateUploadFileResult_V4 upload(NegotiateUploadFile_V4 ask, String proxyHost) {
		NegotiateUploadFileResult_V4 r = new NegotiateUploadFileResult_V4();
		r.setFileId(ask.getFileId());
		for (Map.Entry<UUID, StoredFile> e : files.entrySet()) {
			StoredFile f = e.getValue();
			if (f.hash != null && Arrays.equals(f.hash, ask.getHash()) && f.data.size() == f.size) {
				r.setStatus(2);
				r.setReusedFileId(e.getKey());
				return r;
			}
		}
		StoredFile f = files.get(ask.getFileId());
		if (f == null) {
			f = new StoredFile();
			f.name = ask.getFileName();
			f.size = ask.getFileSize();
			f.mime = ask.getMimeType();
			f.hash = ask.getHash();
			files.put(ask.getFileId(), f);
		}
		r.setStatus(1);
		r.setProxyHost(proxyHost);
		r.setProxyPort(getPort());
		r.setStartOffset(f.data.size());
		return r;
	}

	/** Runs then once the upload of id is whole. */
	void whenWhole(UUID id, Runnable then) {
		whenWhole.put(id, then);
	}

	NegotiateDownloadFileResult_V4 download(NegotiateDownloadFile_V4 ask, String proxyHost) {
		NegotiateDownloadFileResult_V4 r = new NegotiateDownloadFileResult_V4();
		r.setSessionId(ask.getSessionId());
		StoredFile f = files.get(ask.getDownloadFileId());
		if (f == null || f.data.size() != f.size) {
			r.setStatus(100);
			return r;
		}
		downloads.put(ask.getSessionId(), new Object[]{ask.getDownloadFileId(), ask.getStartOffset()});
		r.setStatus(1);
		r.setFileName(f.name);
		r.setFileSize(f.size);
		r.setMimeType(f.mime == null ? "" : f.mime);
		r.setHash(f.hash == null ? new byte[0] : f.hash);
		r.setProxyHost(proxyHost);
		r.setProxyPort(getPort());
		return r;
	}

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			int kind = in.readUnsignedByte();
			byte[] id = new byte[16];
			in.readFully(id);
			UUID uuid = new PacketBuffer(id).getUUID();
			OldFileTransfer.Session old = oldSessions.remove(uuid);
			if (old != null) {
				old.transfer(kind, id, in, out);
			} else if (kind == 0) {
				StoredFile f = files.get(uuid);
				if (f == null) {
					return;
				}
				if (!readRest(f, in)) {
					return;
				}
				out.write(MessageDigest.getInstance("MD5").digest(f.data.toByteArray()));
				out.flush();
				System.out.println("[stub-server] stored file " + uuid + " (" + f.name + ", " + f.size + " bytes)");
				Runnable then = whenWhole.remove(uuid);
				if (then != null) {
					then.run();
				}
			} else if (kind == 1) {
				Object[] d = downloads.remove(uuid);
				StoredFile f = d == null ? null : files.get((UUID) d[0]);
				if (f != null) {
					byte[] all = f.data.toByteArray();
					int from = (int) Math.min(all.length, ((Long) d[1]).longValue());
					out.write(all, from, all.length - from);
					out.flush();
				}
			}
		} catch (Exception e) {
			// the client went away
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** Reads the bytes a file still lacks up to its size; false if the stream ends first. */
	static boolean readRest(StoredFile f, InputStream in) throws IOException {
		byte[] buf = new byte[8192];
		while (f.data.size() < f.size) {
			int n = in.read(buf, 0, (int) Math.min(buf.length, f.size - f.data.size()));
			if (n < 0) {
				return false;
			}
			f.data.write(buf, 0, n);
		}
		return true;
	}
}
