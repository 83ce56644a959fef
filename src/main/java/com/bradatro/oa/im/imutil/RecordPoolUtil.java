/*
 * Runs a background thread that loads all messages with the same owner and component in _id order.
 * It finds the given message, then the first later message that was received, has business type
 * 31, and whose stored blob is an unplayed voice. The result is posted to the main thread.
 */
package com.bradatro.oa.im.imutil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.MessageBlob;

import java.util.List;

/**
 * 连续播放语音：在后台找出同一会话中某条语音之后的第一条未播放的收到语音
 */
public class RecordPoolUtil {

	/** 语音文件的 MIME 类型（属性 257） */
	private static final String VOICE_MIME = "audio/exsyschat";

	public interface RecordPoolBack {
		/**
		 * 在主线程回调；没有下一条时 nextMsg 为 null
		 */
		void back(ImMessage nextMsg, int position);
	}

	private final Context context;

	public RecordPoolUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * msg 在会话列表中的位置为 position，回调的位置按同样的顺序（_id 升序）计算
	 */
	public void loadUnReadRecord(final ImMessage msg, final int position, final RecordPoolBack back) {
		new Thread() {
			@Override
			public void run() {
				ImMessage next = null;
				int nextPosition = -1;
				List<ImMessage> list = MessageService.newMessageService(context).getMessages(
						CursorUtil.getWhere("msgOwn", msg.getMsgOwn()) + " and "
								+ CursorUtil.getWhere("msgComponentId", msg.getMsgComponentId()), "_id ASC");
				// start stays -1 until the given message is found; if it never is, the callback
				// gets null and -1.
				int start = -1;
				for (int i = 0; i < list.size() && next == null; i++) {
					ImMessage m = list.get(i);
					if (start < 0) {
						if (m.getMsgId().equals(msg.getMsgId())) {
							start = i;
						}
					} else if (m.isMsgReceive() && m.getMsgBusinessType() == 31 && unplayedVoice(m)) {
						next = m;
						// The position is offset from the caller's position by the distance in the
						// list; for example, position 10, start 4 and a match at 7 give 13.
						nextPosition = position + i - start;
					}
				}
				final ImMessage result = next;
				final int resultPosition = nextPosition;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						back.back(result, resultPosition);
					}
				});
			}
		}.start();
	}

	private boolean unplayedVoice(ImMessage m) {
		MessageBlob blob = MessageBlob.getMessageBlob(context, m.getMsgId());
		// A message without a readable blob is never picked.
		if (blob == null) {
			return false;
		}
		// A voice counts as unplayed when attribute 110 is missing or holds any value other than
		// 1.
		Integer played = blob.getMsgBlob().getIntAttribute(110);
		return VOICE_MIME.equals(blob.getMsgBlob().getStringAttribute(257)) && (played == null || played != 1);
	}
}
