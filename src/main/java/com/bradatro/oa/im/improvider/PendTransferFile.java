/*
 * Stores pending file transfers as rows of a content provider table and maps them to objects and
 * back. Readers query CONTENT_URI with a caller's where clause and build objects through
 * getTransfer. The list reader also resolves each row's file id, either from the stored message
 * blob or from a matching time record. The three savePendTransferFileF... helpers fill an object
 * from a sign record, a time record or a message, then insert it through save, which turns the
 * fields into ContentValues. updateStatue writes a new transfer status for a session, copies it to
 * the message table while the old status is not SendSuccess_c2c, and for voice messages writes the
 * audio length back into the message blob.
 */
package com.bradatro.oa.im.improvider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bradatro.oa.im.imconnectionservice.FileTransferInfo.FileTransferWay;
import com.bradatro.oa.im.imconnectionservice.RecordTimeService;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.provider.RecordTimeFile;
import com.bradatro.oa.util.LogUtil;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The annotation lists the stored columns; fileId is not among them and toContentValues never
 * writes it, so a file id lives only in memory after getPendTransferFiles fills it.
 */
@Entity(table = PendTransferFile.TABLE_NAME, uriIdentity = 27, fields = { "_id", // 编号
		PendTransferFile.MSGID, // 消息id
		PendTransferFile.SENDER, // 发送方
		PendTransferFile.SESSIONID, // 会话编号
		PendTransferFile.RECEIVER, // 接收方
		PendTransferFile.TARGET,// 发送方的接收方
		PendTransferFile.RECEIVERCOMPONENTID,// 接收方的组件编号
		PendTransferFile.SENDERCOMPONENTID,// 发送方的组件编号
		PendTransferFile.TARGETCOMPONENTID,// 发送方的接收方的组件编号
		PendTransferFile.FILENAME, // 文件名称
		PendTransferFile.FILEPATH,
		PendTransferFile.FILESIZE,// 文件大小
		PendTransferFile.SENDSIZE, // 传输的文件大小
		PendTransferFile.MIMETYPE,// 文件类型
		PendTransferFile.WAY,// 传输方式
		PendTransferFile.TRANSFERSTATUSE, // 传输状态
		PendTransferFile.USER_NAME })
public class PendTransferFile {
	// The table name is used both by the annotation and as the last path segment of CONTENT_URI.
	public static final String TABLE_NAME = "PendTransferFile";
	// Every query, insert and update in this class goes through this URI on the provider
	// authority.
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ "com.bradatro.oa.provider.OaProviders" + "/" + TABLE_NAME);
	// ----------------------------------------------------------------------
	// PendTransfer TABLE - column names
	// ----------------------------------------------------------------------
	public static final String MSGID = "msgId";
	public static final String SENDER = "sender";
	public static final String SESSIONID = "sessionId";
	public static final String RECEIVER = "receiver";
	public static final String TARGET = "target";
	public static final String RECEIVERCOMPONENTID = "receiverComponentId";
	public static final String SENDERCOMPONENTID = "senderComponentId";
	public static final String TARGETCOMPONENTID = "targetComponentId";
	public static final String FILENAME = "fileName";
	public static final String FILEPATH = "filePath";
	public static final String FILESIZE = "fileSize";
	public static final String SENDSIZE = "sendSize";
	public static final String MIMETYPE = "mimeType";
	public static final String WAY = "way";
	public static final String TRANSFERSTATUSE = "transferStatuse";
	public static final String USER_NAME = "userName";

	// Column order for callers that project by position; the readers in this class look columns up
	// by name with getColumnIndex, so they do not depend on these positions.
	public static final String[] PROJECTION = { "_id", // 0
			PendTransferFile.MSGID, // 1
			PendTransferFile.SENDER, // 2
			PendTransferFile.SESSIONID, // 3
			PendTransferFile.RECEIVER, // 4
			PendTransferFile.TARGET,// 5
			PendTransferFile.RECEIVERCOMPONENTID, // 6
			PendTransferFile.SENDERCOMPONENTID,// 7
			PendTransferFile.TARGETCOMPONENTID, // 8
			PendTransferFile.FILENAME, // 9
			PendTransferFile.FILEPATH,// 10
			PendTransferFile.FILESIZE, // 11
			PendTransferFile.SENDSIZE,// 12
			PendTransferFile.MIMETYPE,// 13
			PendTransferFile.WAY,// 14
			PendTransferFile.TRANSFERSTATUSE,// 15
			PendTransferFile.USER_NAME };// 16
	
	private String msgId;
	// Persisted as the UUID's string form; an empty or missing column leaves it null when read
	// back.
	private UUID sessionId;
	private String sender;
	private String receiver;
	private String target;
	private String receiverComponentId;
	private String senderComponentId;
	private String targetComponentId;
	private String fileName;
	private String filePath;
	private long fileSize;
	private long sendSize;
	private String mimeType;
	// Persisted as the enum's toString; on read, only Incoming and Outgoing are matched, and any
	// other text leaves it null.
	private FileTransferWay way;
	// 传输状态(status不是发送状态是指发送进度状态)
	private String transferStatuse;
	// Filled only by getPendTransferFiles, from attribute 258 of the message blob or from a
	// matching time record.
	private UUID fileId;

	public UUID getFileId() {
		return fileId;
	}

	public void setFileId(UUID fileId) {
		this.fileId = fileId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public UUID getSessionId() {
		return sessionId;
	}

	public void setSessionId(UUID sessionId) {
		this.sessionId = sessionId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSenderComponentId() {
		return senderComponentId;
	}

	public void setSenderComponentId(String senderComponentId) {
		this.senderComponentId = senderComponentId;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getReceiverComponentId() {
		return receiverComponentId;
	}

	public void setReceiverComponentId(String receiverComponentId) {
		this.receiverComponentId = receiverComponentId;
	}

	public String getTargetComponentId() {
		return targetComponentId;
	}

	public void setTargetComponentId(String targetComponentId) {
		this.targetComponentId = targetComponentId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getSendSize() {
		return sendSize;
	}

	public void setSendSize(long sendSize) {
		this.sendSize = sendSize;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getTransferStatuse() {
		return transferStatuse;
	}

	public void setTransferStatuse(String transferStatuse) {
		this.transferStatuse = transferStatuse;
	}

	public FileTransferWay getWay() {
		return way;
	}

	public void setWay(FileTransferWay way) {
		this.way = way;
	}

	// The where text is passed as the raw selection with no arguments, so callers must embed the
	// values themselves. A row reaches the result only when a file id can be resolved for it;
	// other rows are dropped.
	public static ArrayList<PendTransferFile> getPendTransferFiles(
			Context mContext, String where) throws Exception {
		// from = ? OR to = ? AND ......
		ArrayList<PendTransferFile> result = new ArrayList<PendTransferFile>();
		Cursor cur = mContext.getContentResolver().query(CONTENT_URI, null,
				where, null, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				// false keeps the cursor open, because the loop still needs it; it is closed after
				// the loop.
				PendTransferFile peffile = PendTransferFile.getTransfer(cur,
						false);
				if (peffile != null) {
					try {
						// First source of the file id: the message blob stored under this row's
						// msgId.
						if (!TextUtils.isEmpty(peffile.getMsgId())) {
							MessageBlob msgBlob = MessageBlob.getMessageBlob(
									mContext, peffile.getMsgId());
							if (msgBlob.getMsgBlob() != null) {
								try {
									Message msg = msgBlob.getMsgBlob();
									// 258: 文件编号属性
									String fileId = msg
											.getStringAttribute(258);
									// UUID.fromString throws on malformed text; that exception is
									// caught just below, and the row then falls through to the
									// time-record lookup.
									if (!TextUtils.isEmpty(fileId)
											&& UUID.fromString(fileId) != null) {
										peffile.setFileId(UUID
												.fromString(fileId));
										result.add(peffile);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A row already added above from its message blob file id is not looked up again
				// here; otherwise a time record matching its session can supply the file id, so
				// each object appears at most once in the result.
				try {
					// contains compares by equals, which this class does not override, so this is
					// an identity check on the object built in this pass.
					if (peffile != null && !result.contains(peffile)
							&& peffile.getSessionId() != null) {
						// Matches the session id in either the upload or the download column; for
						// session X the clause reads 1=1 and ( uploadSessionId ="X" or
						// downLoadSessionId = "X" ).
						String whereStr = " 1=1 and ( uploadSessionId =\""
								+ peffile.getSessionId().toString()
								+ "\" or downLoadSessionId = \""
								+ peffile.getSessionId().toString() + "\" ) ";
						RecordTimeFile recordimeFile = RecordTimeService
								.newInstance(mContext).getRecordTimeFile(
										whereStr);
						if (recordimeFile != null) {
							// A record with both a file id and a download session supplies its
							// file id. Otherwise a record with an upload session supplies that
							// session id as the file id. A record with neither leaves the row out.
							if (recordimeFile.getFileId() != null
									&& recordimeFile.getDownLoadSessionId() != null) {
								peffile.setFileId(recordimeFile.getFileId());
								result.add(peffile);
							} else if (recordimeFile.getUploadSessionId() != null) {
								peffile.setFileId(recordimeFile
										.getUploadSessionId());
								result.add(peffile);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		// The cursor is closed here, after the loop, because getTransfer was told not to close it.
		CursorUtil.close(cur);
		return result;
	}

	// Returns the first matching row, or null when nothing matches. On a match the cursor is
	// closed inside getTransfer because canClose is true; otherwise it is closed here.
	public static PendTransferFile getPendTransferFile(Context mContext,
			String where) throws Exception {
		// from = ? OR to = ? AND ......
		PendTransferFile peffile = null;
		Cursor cur = mContext.getContentResolver().query(CONTENT_URI, null,
				where, null, null);
		if (cur != null && cur.moveToNext()) {
			peffile = PendTransferFile.getTransfer(cur, true);
		} else {
			CursorUtil.close(cur);
		}
		return peffile;
	}

	/**
	 * 解析cursor指针当前的数据
	 * 
	 * @param cur
	 * @param canClose
	 *            为true时解析后关闭cursor
	 * @return
	 */
	public static PendTransferFile getTransfer(Cursor cur, boolean canClose) {
		// Null is returned only for a null cursor. The object is created before any column is
		// read, so an exception part-way through still returns it with the later fields unset.
		PendTransferFile result = null;
		if (cur != null) {
			try {
				result = new PendTransferFile();
				result.setMsgId(cur.getString(cur
						.getColumnIndex(PendTransferFile.MSGID)));
				// The column is read twice: once to test for emptiness, then again to parse it.
				if (!TextUtils.isEmpty(cur.getString(cur
						.getColumnIndex(PendTransferFile.SESSIONID)))) {
					result.setSessionId(UUID.fromString(cur.getString(cur
							.getColumnIndex(PendTransferFile.SESSIONID))));
				}
				result.setSender(cur.getString(cur
						.getColumnIndex(PendTransferFile.SENDER)));

				result.setTarget(cur.getString(cur
						.getColumnIndex(PendTransferFile.TARGET)));

				result.setReceiver(cur.getString(cur
						.getColumnIndex(PendTransferFile.RECEIVER)));
				result.setReceiverComponentId(cur.getString(cur
						.getColumnIndex(PendTransferFile.RECEIVERCOMPONENTID)));
				result.setTargetComponentId(cur.getString(cur
						.getColumnIndex(PendTransferFile.TARGETCOMPONENTID)));
				result.setSenderComponentId(cur.getString(cur
						.getColumnIndex(PendTransferFile.SENDERCOMPONENTID)));

				result.setFileName(cur.getString(cur
						.getColumnIndex(PendTransferFile.FILENAME)));
				result.setFilePath(cur.getString(cur
						.getColumnIndex(PendTransferFile.FILEPATH)));

				result.setFileSize(cur.getLong(cur
						.getColumnIndex(PendTransferFile.FILESIZE)));
				result.setSendSize(cur.getLong(cur
						.getColumnIndex(PendTransferFile.SENDSIZE)));

				result.setMimeType(cur.getString(cur
						.getColumnIndex(PendTransferFile.MIMETYPE)));

				String way = cur.getString(cur
						.getColumnIndex(PendTransferFile.WAY));
				// A null way column throws here. The catch below swallows it, so way and
				// transferStatuse stay unset on the returned object.
				if (way.equals(FileTransferWay.Incoming.toString()))
					result.setWay(FileTransferWay.Incoming);
				else if (way.equals(FileTransferWay.Outgoing.toString()))
					result.setWay(FileTransferWay.Outgoing);

				result.setTransferStatuse(cur.getString(cur
						.getColumnIndex(PendTransferFile.TRANSFERSTATUSE)));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even after a failed read, so a caller passing true never has to close the
				// cursor itself.
				if (canClose) {
					CursorUtil.close(cur);
				}
			}
		}
		return result;
	}

	// Returns the inserted row's URI. It returns null when context is null or the insert throws.
	// toContentValues runs outside the try, so its exceptions reach the caller.
	public Uri save(Context context) throws Exception {
		Uri uri = null;
		if (context == null)
			return uri;
		ContentValues values = toContentValues();
		try {
			ContentResolver contentResolver = context.getContentResolver();
			uri = contentResolver.insert(CONTENT_URI, values);
		} catch (Exception e) {
		}
		return uri;
	}

	private ContentValues toContentValues() throws Exception {
		ContentValues values = new ContentValues();
		values.put(MSGID, msgId);
		values.put(SENDER, sender);
		// The session column is left out of the insert when there is no session id.
		if (sessionId != null) {
			values.put(SESSIONID, sessionId.toString());
		}
		values.put(RECEIVER, receiver);
		values.put(TARGET, target);
		values.put(RECEIVERCOMPONENTID, receiverComponentId);
		values.put(TARGETCOMPONENTID, targetComponentId);
		values.put(SENDERCOMPONENTID, senderComponentId);
		values.put(FILENAME, fileName);
		values.put(FILEPATH, filePath);
		values.put(FILESIZE, fileSize);
		values.put(SENDSIZE, sendSize);
		values.put(MIMETYPE, mimeType);
		// way must be set before saving, because toString is called on it here.
		values.put(WAY, way.toString());
		values.put(TRANSFERSTATUSE, this.transferStatuse);
		return values;
	}

	/**
	 * 保存签到的待传输文件
	 * 
	 * @param mContext
	 * @param to
	 * @param target
	 * @param signInOutId
	 * @param mineType
	 * @param notifId
	 *            会话编号
	 * @param audioFile
	 *            文件本地路径
	 * @param peffileStatus
	 *            传输文件状态
	 * @param way
	 *            传输方向
	 * @throws Exception
	 */
	public static void savePendTransferFileFSign(Context mContext, PeerId to,
			PeerId target, UUID signInOutId, String mineType, UUID notifId,
			File audioFile, String peffileStatus, FileTransferWay way)
			throws Exception {
		// msgId is the sign id's string form. The sender is this user's IM number with an empty
		// component id. Name, path and size come from the local file, and sendSize starts at 0.
		// The URI returned by save is discarded.
		PendTransferFile peffile = new PendTransferFile();
		peffile.setMsgId(signInOutId.toString());// 消息id
		peffile.setSessionId(notifId);
		peffile.setSender(RosterService.newInstance(mContext).getMyImNumber());
		peffile.setSenderComponentId("");
		peffile.setReceiver(to.getId());
		peffile.setReceiverComponentId(to.getComponentId());
		peffile.setTarget(target.getId());
		peffile.setTargetComponentId(target.getComponentId());
		peffile.setFileName(audioFile.getName());
		peffile.setFilePath(audioFile.getAbsolutePath());
		peffile.setFileSize(audioFile.length());
		peffile.setSendSize(0);
		peffile.setMimeType(mineType);
		peffile.setTransferStatuse(peffileStatus);
		peffile.setWay(way);
		peffile.save(mContext);
	}

	/**
	 * 保存日志的待传输文件
	 * 
	 * @param mContext
	 * @param to
	 * @param target
	 * @param offLineRecordFile
	 * @param mineType
	 * @param notifId
	 * @param audioFile
	 * @param peffileStatus
	 * @param way
	 * @throws Exception
	 */
	public static void savePendTransferFileFRecordFile(Context mContext,
			PeerId to, PeerId target, RecordTimeFile offLineRecordFile,
			String mineType, UUID notifId, File audioFile,
			String peffileStatus, FileTransferWay way) throws Exception {
		PendTransferFile peffile = new PendTransferFile();
		// msgId is the time record's id written as text. Name and size come from the record, while
		// the path comes from the local audio file.
		peffile.setMsgId(String.valueOf(offLineRecordFile.getId()));
		peffile.setSessionId(notifId);
		peffile.setSender(RosterService.newInstance(mContext).getMyImNumber());
		peffile.setSenderComponentId("");
		peffile.setReceiver(to.getId());
		peffile.setReceiverComponentId(to.getComponentId());
		peffile.setTarget(target.getId());
		peffile.setTargetComponentId(target.getComponentId());
		peffile.setFileName(offLineRecordFile.getFileName());
		peffile.setFilePath(audioFile.getAbsolutePath());
		peffile.setFileSize(offLineRecordFile.getFileSize());
		peffile.setSendSize(0);
		peffile.setMimeType(mineType);
		peffile.setTransferStatuse(peffileStatus);
		peffile.setWay(way);
		peffile.save(mContext);
	}

	/**
	 * 保存消息的待传输文件
	 * 
	 * @param mContext
	 * @param target
	 * @param msg
	 * @param notifId
	 * @param audioFile
	 * @param peffileStatus
	 * @param way
	 * @throws Exception
	 */
	public static void savePendTransferFileFMsg(Context mContext,
			PeerId target, Message msg, UUID notifId, File audioFile,
			String peffileStatus, FileTransferWay way) throws Exception {
		PendTransferFile peffile = new PendTransferFile();
		peffile.setMsgId(msg.getId().toString());// 消息id
		peffile.setSessionId(notifId);
		peffile.setSender(msg.getFrom().getId());
		peffile.setSenderComponentId(msg.getFrom().getComponentId());
		peffile.setReceiver(msg.getTo().getId());
		peffile.setReceiverComponentId(msg.getTo().getComponentId());
		peffile.setTarget(target.getId());
		peffile.setTargetComponentId(target.getComponentId());
		// 255: 文件名称, 256: 文件大小, 257: 文件类型
		peffile.setFileName(msg.getStringAttribute(255));
		peffile.setFilePath(audioFile.getAbsolutePath());
		peffile.setFileSize(msg.getLongAttribute(256));
		peffile.setSendSize(0);
		peffile.setMimeType(msg.getStringAttribute(257));
		peffile.setTransferStatuse(peffileStatus);
		peffile.setWay(way);
		peffile.save(mContext);
	}

	/**
	 * 更新传输状态
	 * 
	 * @param mContext
	 * @param sessionId
	 * @param repit
	 * @throws Exception
	 */
	public static void updateStatue(Context mContext, String sessionId,
			String repit) throws Exception {
		// Only the first row for the session is read, to capture its msgId and its status before
		// the status is overwritten.
		Cursor cur = mContext.getContentResolver().query(CONTENT_URI, null,
				CursorUtil.getWhere(SESSIONID, sessionId), null, null);
		if (cur != null) {
			if (cur.moveToNext()) {
				String msgId = cur.getString(cur.getColumnIndex(MSGID));
				String status = cur.getString(cur.getColumnIndex(TRANSFERSTATUSE));
				// The cursor is closed before the updates, since only the two values read above
				// are needed.
				CursorUtil.close(cur);
				try {
					ContentValues values = new ContentValues();
					values.put(TRANSFERSTATUSE, repit);
					// Updates every row carrying this session id, not only the first one read
					// above.
					mContext.getApplicationContext()
							.getContentResolver()
							.update(PendTransferFile.CONTENT_URI, values,
									CursorUtil.getWhere(SESSIONID, sessionId),
									null);
					// 对方尚未收到时同步更新消息的发送状态
					if (!status
							.equals(MessageSendStatusEnum.SendSuccess_c2c
									.toString())) {
						try {
							ContentValues values2 = new ContentValues();
							values2.put("msgSendStatus", repit);
							mContext.getContentResolver().update(
									ImMessage.CONTENT_URI, values2,
									CursorUtil.getWhere("msgId", msgId),
									null);
						} catch (Exception e3) {
							Log.d("syrenia_log", e3.getMessage());
						}
					}
					
					// Only a move to SendSuccess_c2s triggers this step, and only messages whose
					// attribute 257 is audio/exsyschat get a duration.
					if (repit.equals(MessageSendStatusEnum.SendSuccess_c2s
							.toString())) {
						MessageBlob msgBlob = MessageBlob.getMessageBlob(
								mContext, msgId);
						Message msg = msgBlob.getMsgBlob();
						if (msg != null) {
							String type = msg
									.getStringAttribute(257);
							if (!TextUtils.isEmpty(type)
									&& type.equals("audio/exsyschat")) {
								// The row is found again by msgId rather than by session id, and
								// its file path is used to measure the audio.
								PendTransferFile pefFile = getPendTransferFile(
										mContext,
										CursorUtil.getWhere(
												PendTransferFile.MSGID, msgId));
								File file = new File(pefFile.getFilePath());
								int len = (int) SoundMeter
										.getAmrDuration(file);
								// A length of zero or less leaves the stored blob unchanged.
								if (len > 0) {
									// 254: 语音时长
									msg.setIntAttribute(254,
											len);
									ContentValues values2 = new ContentValues();
									// The whole message is serialised again, and the stored blob
									// for this msgId is replaced with it.
									values2.put("msgBlob",
											msg.toByteArray());
									mContext.getContentResolver().update(
											MessageBlob.CONTENT_URI, values2,
											CursorUtil.getWhere(
													"msgId", msgId),
											null);
								}
							}
						}
					}
				} catch (Exception e) {
					// Any failure after the first query is only logged, so the status update may
					// already have been applied when a later step fails.
					LogUtil.print(e);
				}
			} else {
				CursorUtil.close(cur);
			}
		}
		
	}
}
