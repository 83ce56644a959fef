/*
 * Stores raw protocol messages through the app's content provider, keyed by message id.
 * getMessageBlob queries one row, decodes the blob column with Message.fromBytes, and returns null
 * when the row is missing or cannot be decoded. save does the reverse: it serialises the message
 * with toByteArray and inserts the id, bytes and version. getLoc builds on getMessageBlob to read
 * the location address attribute, and getImgSnapshot only forwards to BitmapUtil.
 */
package com.bradatro.oa.im.improvider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bradatro.oa.im.imutil.CursorUtil;
import com.eltetec.utils.BitmapUtil;
import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.Message;


/**
 * 消息原始报文，对应 MessageBlob 表，按 msgId 与 ImMessage 对应
 */
@Entity(uriIdentity = 25, table = MessageBlob.TABLE_NAME, fields = {
		BaseColumns._ID, MessageBlob.MSG_ID, MessageBlob.MSG_BLOB, MessageBlob.MSG_VERSION, MessageBlob.USER_NAME })
public class MessageBlob {

	public static final String TABLE_NAME = "MessageBlob";
	public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/" + TABLE_NAME);

	public static final String MSG_ID = "msgId";
	public static final String MSG_BLOB = "msgBlob";
	public static final String MSG_VERSION = "msgVersion";
	public static final String USER_NAME = "userName";

	/** 位置消息中地址的属性键 */
	private static final int ATTR_LOCATION_ADDR = 12;

	private String msgId;
	private Message msgBlob;
	private int msgVersion;

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public Message getMsgBlob() {
		return msgBlob;
	}

	public void setMsgBlob(Message msgBlob) {
		this.msgBlob = msgBlob;
	}

	public void setMsgVersion(int msgVersion) {
		this.msgVersion = msgVersion;
	}

	/**
	 * 按 msgId 读取，不存在时返回 null
	 */
	public static MessageBlob getMessageBlob(Context context, String msgId) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(CONTENT_URI, null, MSG_ID + " = ?", new String[] { msgId }, null);
			// Only the first matching row is read; any further rows with the same id are ignored.
			if (c == null || !c.moveToNext()) {
				return null;
			}
			MessageBlob blob = new MessageBlob();
			blob.msgId = msgId;
			blob.msgVersion = c.getInt(c.getColumnIndex(MSG_VERSION));
			blob.msgBlob = Message.fromBytes(c.getBlob(c.getColumnIndex(MSG_BLOB)));
			return blob;
		} catch (ProtocolException e) {
			e.printStackTrace();
			return null;
		} finally {
			CursorUtil.close(c);
		}
	}

	/**
	 * 位置消息的地址
	 */
	public static String getLoc(Context context, String msgId) {
		MessageBlob blob = getMessageBlob(context, msgId);
		// Null comes back both when no row exists and when the stored blob cannot be decoded.
		return blob == null ? null : blob.getMsgBlob().getStringAttribute(ATTR_LOCATION_ADDR);
	}

	/**
	 * 图片缩略图的 JPEG 数据，随消息发送
	 */
	public static byte[] getImgSnapshot(String path, int maxNumOfPixels) {
		return BitmapUtil.getImgSnapshot(path, maxNumOfPixels, false);
	}

	public void save(Context context) {
		ContentValues values = new ContentValues();
		values.put(MSG_ID, msgId);
		try {
			values.put(MSG_BLOB, msgBlob.toByteArray());
		} catch (ProtocolException e) {
			e.printStackTrace();
			// If serialisation fails, nothing is inserted and the caller gets no signal of it.
			return;
		}
		values.put(MSG_VERSION, msgVersion);
		// USER_NAME is listed as a column of the entity but is never put into the values here.
		context.getContentResolver().insert(CONTENT_URI, values);
	}
}
