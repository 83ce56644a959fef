/*
 * Stand-in for the client's servers: file transfer of the old client (v1). Answers
 * StartUploadFileTransfer (7 -> 8), StartDownloadFileTransfer (10 -> 11) and
 * ActivateDownloadFileTransfer (12 -> CommonResult); the bytes go through the file proxy's socket,
 * where the client binds with [0 send | 1 receive][session id] and the bind is echoed. An upload's
 * file id is its session id, and its bytes are kept in the file proxy's store. An upload whose
 * receiver is a chat (a user, a group, customer service, a task's or approval's chat...) reaches
 * it, once complete, as a file message (business type 31); one sent to a sign
 * ("personSignIn-<id>") becomes that sign's photo.
 */
package com.bradatro.stubserver;

import com.syrenia.im.protocol.packet.ActivateDownloadFileTransfer;
import com.syrenia.im.protocol.packet.CommonResult;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.PeerId;
import com.syrenia.im.protocol.packet.PeerPacket;
import com.syrenia.im.protocol.packet.StartDownloadFileTransfer;
import com.syrenia.im.protocol.packet.StartDownloadFileTransferResult;
import com.syrenia.im.protocol.packet.StartUploadFileTransfer;
import com.syrenia.im.protocol.packet.StartUploadFileTransferResult;

import org.apache.mina.core.session.IoSession;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class OldFileTransfer {

	private final ImV1Server v1;
	private final Store store;
	/** download session id -> its session, until the client activates it */
	private final Map<UUID, Session> downloads = new ConcurrentHashMap<UUID, Session>();

	public OldFileTransfer(ImV1Server v1, Store store) {
		this.v1 = v1;
		this.store = store;
	}

	class Session {
		IoSession im;
		Store.User user;
		UUID fileId;
		FileProxy.StoredFile file;
		/** the upload asked for, or null for a download */
		StartUploadFileTransfer upload;
		final CountDownLatch activated = new CountDownLatch(1);
		long offset;

		void transfer(int kind, byte[] id, DataInputStream in, OutputStream out) throws Exception {
			out.write(kind);
			out.write(id);
			out.flush();
			if (upload == null) {
				if (activated.await(60, TimeUnit.SECONDS)) {
					byte[] all = file.data.toByteArray();
					int from = (int) Math.min(all.length, offset);
					out.write(all, from, all.length - from);
					out.flush();
				}
				return;
			}
			if (!FileProxy.readRest(file, in)) {
				return;
			}
			byte[] md5 = MessageDigest.getInstance("MD5").digest(file.data.toByteArray());
			if (upload.getHash().length > 0 && !Arrays.equals(md5, upload.getHash())) {
				// a session id after the bind tells the client its contents did not match
				v1.v4.files.files.remove(fileId);
				out.write(id);
				out.flush();
				return;
			}
			file.hash = md5;
			System.out.println("[stub-server] v1 stored file " + fileId + " (" + file.name + ", " + file.size + " bytes)");
			PeerId to = upload.getReceiver();
			store.records.signs.photoSent(user.id, to.getId(), fileId.toString());
			// what goes to the company (a sign's photo) or to "personal" (a record's file) is no chat's
			if (store.companyByDomain(to.getComponentId()) == null && !"personal".equals(to.getComponentId())) {
				Message m = new Message();
				m.setId(fileId);
				m.setFrom(new PeerId(user.id));
				m.setTo(to);
				// a user's chat has no component; groups and the chats the server keeps have theirs
				m.setMessageType(to.getComponentId().length() > 0 ? Message.MSG_TYPE_GROUP_CHAT : Message.MSG_TYPE_CHAT);
				m.setBusinessType(31);
				m.setArrivedTime(System.currentTimeMillis());
				m.setStringAttribute(255, file.name);
				m.setLongAttribute(256, file.size);
				m.setStringAttribute(257, file.mime);
				m.setStringAttribute(258, fileId.toString());
				// as the old client's ChatActivity.sendFile builds its own copy: the body of its kind, a
				// picture's thumbnail (at most 65536 pixels), a voice's length in seconds (AMR, 50 frames a second)
				String mime = file.mime == null ? "" : file.mime;
				byte[] all = file.data.toByteArray();
				m.setMessageBody(mime.startsWith("image/") ? "[图片]" : "audio/exsyschat".equals(mime) ? "[语音]" : "[发送文件]");
				BufferedImage image = mime.startsWith("image/") ? ImageIO.read(new ByteArrayInputStream(all)) : null;
				if (image != null) {
					m.setByteArrayAttribute(259, ImV4Server.thumbnail(all, (int) Math.min(image.getWidth(),
							Math.sqrt(65536.0 * image.getWidth() / image.getHeight()))));
				}
				int head = all.length > 6 ? all[6] & 0xff : 0;
				if ("audio/exsyschat".equals(mime) && (head & 0xc7) == 4) {
					float seconds = (all.length - 6) / new int[] {13, 14, 16, 18, 20, 21, 27, 32}[head >> 3] / 50f;
					// a short, which the new client reads; the old one writes its own int over it
					m.setShortAttribute(254, (int) (seconds > 0 && seconds < 1 ? 1 : seconds));
				}
				v1.relay(im, user, m);
			}
		}
	}

	void serve(IoSession session, Store.User user, PeerPacket packet) {
		FileProxy proxy = v1.v4.files;
		String host = ((InetSocketAddress) session.getLocalAddress()).getAddress().getHostAddress();
		Session s = new Session();
		s.im = session;
		s.user = user;
		if (packet instanceof StartUploadFileTransfer) {
			s.upload = (StartUploadFileTransfer) packet;
			s.fileId = s.upload.getSessionId();
			s.file = proxy.files.get(s.fileId);
			if (s.file == null) {
				s.file = new FileProxy.StoredFile();
				s.file.name = s.upload.getFileName();
				s.file.size = s.upload.getFileSize();
				s.file.mime = s.upload.getMimeType();
				proxy.files.put(s.fileId, s.file);
			}
			proxy.oldSessions.put(s.fileId, s);
			StartUploadFileTransferResult r = new StartUploadFileTransferResult();
			packet.setReply(r);
			r.setSessionId(s.fileId);
			r.setProxyHost(host);
			r.setProxyPort(proxy.getPort());
			r.setStartOffset(s.file.data.size());
			session.write(r);
		} else if (packet instanceof StartDownloadFileTransfer) {
			StartDownloadFileTransfer ask = (StartDownloadFileTransfer) packet;
			s.fileId = ask.getRequestFileId();
			s.file = proxy.files.get(s.fileId);
			StartDownloadFileTransferResult r = new StartDownloadFileTransferResult();
			packet.setReply(r);
			r.setSessionId(ask.getSessionId());
			r.setProxyHost(host);
			r.setProxyPort(proxy.getPort());
			boolean accept = s.file != null && s.file.data.size() == s.file.size;
			r.setAccept(accept);
			r.setFileName(accept ? s.file.name : "");
			r.setFileSize(accept ? s.file.size : 0);
			r.setMimeType(accept && s.file.mime != null ? s.file.mime : "");
			r.setHash(accept && s.file.hash != null ? s.file.hash : new byte[0]);
			if (accept) {
				proxy.oldSessions.put(ask.getSessionId(), s);
				downloads.put(ask.getSessionId(), s);
			}
			session.write(r);
		} else if (packet instanceof ActivateDownloadFileTransfer) {
			ActivateDownloadFileTransfer ask = (ActivateDownloadFileTransfer) packet;
			Session d = downloads.remove(ask.getSessionId());
			CommonResult r = new CommonResult();
			packet.setReply(r);
			r.setState(d == null ? -1 : 0);
			if (d != null) {
				d.offset = ask.getStartTransferOffset();
				d.activated.countDown();
			}
			session.write(r);
		}
	}
}
