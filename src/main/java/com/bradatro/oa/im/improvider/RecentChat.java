/*
 * Maps rows of the RecentChat table, reached through the content provider at CONTENT_URI, to and
 * from objects for the recent-conversations list. getRecentList is the main read path. It loads up
 * to 100 non-system rows, newest first, and merges each group of chats whose componentId starts
 * with "cus-svc" or "bpm." into one entry. It then puts the row owned by "10000", or a placeholder
 * for it, at index 0. save inserts a new row, upDateLastMsg rewrites the rows for one msgOwn, and
 * getUnReadMsgCount reads one owner's counter.
 */
package com.bradatro.oa.im.improvider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 最近联系人实体
 */
@Entity(uriIdentity = 15, table = "RecentChat", fields = { "_id",
		RecentChat.MSGOWN, RecentChat.MSGID,
		RecentChat.MSGUNREADCOUNT, RecentChat.LASTTIME, RecentChat.USER_NAME,
		RecentChat.COMP_ID })
public class RecentChat implements Serializable {
	public static final String TABLE_NAME = "RecentChat";
	public static final String USER_NAME = "userName";
	public static final String MSGOWN = "msgOwn";
	public static final String MSGID = "msgId";
	public static final String MSGUNREADCOUNT = "msgUnReadCount";
	public static final String LASTTIME = "lastTime";//最后一条消息发送时间
	public static final String COMP_ID = "compId";

	
	public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/"
			+ TABLE_NAME);
	public static final String[] PROJECTION = new String[] { "_id", MSGOWN,
			MSGID,MSGUNREADCOUNT,LASTTIME,USER_NAME,COMP_ID
	};


	private String msgOwn;
	private String msgId;
	// Stored in the compId column; the prefix of this value decides which entries getRecentList
	// merges.
	private String componentId;
	private int msgUnReadCount;
	// Stored as text via DateUtil; a null here leaves the column out of inserts and updates rather
	// than clearing it.
	private Date lastTime;


    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public String getMsgOwn() {
		return msgOwn;
	}
	public void setMsgOwn(String msgOwn) {
		this.msgOwn = msgOwn;
	}
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public int getMsgUnReadCount() {
		return msgUnReadCount;
	}
	public Date getLastTime() {
		return lastTime;
	}
	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}
	public void setMsgUnReadCount(int msgUnReadCount) {
		this.msgUnReadCount = msgUnReadCount;
	}
	public static ArrayList<RecentChat> getRecentList(Context context) {
		ArrayList<RecentChat> mRecentChatsList = new ArrayList<>();
		Cursor c = null;
		try {
			// ContentResolver.query takes no limit argument, so the limit is passed as part of the
			// sort clause.
			String sortOrder = LASTTIME + " DESC LIMIT 100";
			String where = MSGOWN + " <>\""+10000+"\" ";//排除 "10000" 系统消息，系统消息单独放在列表首位
			c = context.getContentResolver().query(CONTENT_URI,
					null, where, null,
					sortOrder);
			if (c != null) {
				while (c.moveToNext()) {
					RecentChat item = new RecentChat();
					item.setMsgOwn(c.getString(c.getColumnIndex(MSGOWN)));
					item.setMsgId(c.getString(c.getColumnIndex(MSGID)));
					item.setMsgUnReadCount(c.getInt(c.getColumnIndex(MSGUNREADCOUNT)));
					item.setComponentId(c.getString(c.getColumnIndex(COMP_ID)));
					if(c.getString(c.getColumnIndex(LASTTIME))!=null){
						item.setLastTime(DateUtil
								.stringToDate(c.getString(c
										.getColumnIndex(LASTTIME))));
					}
					// Drops rows with a null owner or an empty msgId. An empty-string owner is
					// still kept, unlike the stricter check in getSystemNotification.
					if(item.getMsgOwn()!=null && !TextUtils.isEmpty(item.getMsgId())) {
                        mRecentChatsList.add(item);
                    }
				}
			}
		} catch (Exception e) {
			// Any read failure ends the loop early and keeps the rows collected so far; the merge
			// and system-entry steps below still run.
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		// Merging runs on the list sorted by lastTime, so each group keeps its most recent entry,
		// which then shows the group's total unread count.
		createGxServiceChatList(mRecentChatsList);
		createBpmChatBox(mRecentChatsList);
		RecentChat recentChat = getSystemNotification(context);
		// getSystemNotification never returns null, so the list always has at least this element,
		// even when the query failed.
		mRecentChatsList.add(0,recentChat);
		return mRecentChatsList;
	}

	// Keeps the first matching chat, removes every later one, and sets the kept chat's unread
	// count to the sum over all matches. For example, matches at positions 1 and 3 with 2 and 5
	// unread leave only position 1, showing 7. Only the objects change; table rows are untouched.
	private static void createGxServiceChatList(ArrayList<RecentChat> mRecentChatsList) {
		if(mRecentChatsList!=null) {
			boolean containsGxServiceChat = false;
			RecentChat gxChat = null;
			int unReadMsg = 0;
			for (int i = 0; i < mRecentChatsList.size(); i++) {
				RecentChat chat = mRecentChatsList.get(i);
				if (chat != null && !TextUtils.isEmpty(chat.getComponentId()) && chat.getComponentId().startsWith("cus-svc")) {
					unReadMsg = unReadMsg + chat.getMsgUnReadCount();
					if (containsGxServiceChat) {
						mRecentChatsList.remove(i);
						// Stepping back after the removal keeps the element that slid into
						// position i from being skipped.
						i--;
					} else {
						containsGxServiceChat = true;
						gxChat = chat;
					}
				}
			}
			if (gxChat != null)
				gxChat.setMsgUnReadCount(unReadMsg);
		}
	}

	// Same first-kept, rest-removed merge as createGxServiceChatList, applied to componentIds
	// starting with "bpm.".
	private static void createBpmChatBox(ArrayList<RecentChat> mRecentChatsList) {
		if(mRecentChatsList!=null) {
			boolean containsBpmChat = false;
			int unReadMsg = 0;
			RecentChat bpmChat = null;
			for (int i = 0; i < mRecentChatsList.size(); i++) {
				RecentChat chat = mRecentChatsList.get(i);
				if (chat != null && !TextUtils.isEmpty(chat.getComponentId()) && chat.getComponentId().startsWith("bpm.")) {
					unReadMsg = unReadMsg + chat.getMsgUnReadCount();
					if (containsBpmChat) {
						mRecentChatsList.remove(i);
						i--;
					} else {
						containsBpmChat = true;
						bpmChat = chat;
					}
				}
			}
			if (bpmChat != null)
				bpmChat.setMsgUnReadCount(unReadMsg);
		}
	}

	// Returns the first row owned by "10000" when it has both an owner and a msgId. Otherwise,
	// including after a query failure, it builds a placeholder with an empty msgId, zero unread
	// and the current time.
	public static RecentChat getSystemNotification(Context context) {
		RecentChat recentChat = null;
		boolean isHave = false;
		Cursor c = null;
		try {
			String where = MSGOWN + " =\""+10000+"\" ";
			c = context.getContentResolver().query(CONTENT_URI,
					null, where, null, null);

			if (c != null && c.moveToNext()) {
				RecentChat item = new RecentChat();
				item.setMsgOwn(c.getString(c.getColumnIndex(MSGOWN)));
				item.setMsgId(c.getString(c.getColumnIndex(MSGID)));
				item.setMsgUnReadCount(c.getInt(c.getColumnIndex(MSGUNREADCOUNT)));
				item.setComponentId(c.getString(c.getColumnIndex(COMP_ID)));
				if(c.getString(c.getColumnIndex(LASTTIME))!=null){
					item.setLastTime(DateUtil
							.stringToDate(c.getString(c
									.getColumnIndex(LASTTIME))));
				}
				if(!TextUtils.isEmpty(item.getMsgOwn()) && !TextUtils.isEmpty(item.getMsgId())) {
					isHave = true;
					recentChat = item;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtil.close(c);
			if(!isHave){
				recentChat = new RecentChat();
				recentChat.setMsgId("");
				recentChat.setMsgOwn("10000");
				recentChat.setMsgUnReadCount(0);
				recentChat.setComponentId("");
				recentChat.setLastTime(new Date());
			}
			return recentChat;
		}
	}

	// Returns null when the context is null or the insert throws, since the exception is
	// discarded; the userName column is never filled here.
	public Uri save(Context mContext) {
		if (mContext == null)
			return null;
		final ContentValues cv = this.toContentValues();
		Uri uri = null;
		try {
			uri = mContext.getContentResolver().insert(
					CONTENT_URI, cv);
		} catch (Exception e) {

		}
		return uri;
	}

	private ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(MSGOWN, this.msgOwn);
		values.put(MSGID, this.msgId);
		values.put(MSGUNREADCOUNT, this.msgUnReadCount);
		values.put(COMP_ID, this.componentId);
		if(this.lastTime!=null){
			values.put(LASTTIME, DateUtil.dateToString(this.lastTime));
		}
		return values;
	}

	/**
	 * 获取未读消息条数
	 */
	public static int getUnReadMsgCount(Context mContext ,String msgOwn){
		// Reads only the first matching row and returns 0 when no row matches or the cursor is
		// null. Query errors are not caught, and a null msgOwn is bound as the text "null".
		int unReadMsg = 0;
		Cursor c = mContext.getContentResolver().query(CONTENT_URI, null,
				MSGOWN + " =?", new String[] { String.valueOf(msgOwn) },
				null);
		if (c != null) {
			if (c.moveToNext()) {
				unReadMsg = c
						.getInt(c.getColumnIndex(MSGUNREADCOUNT));
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return unReadMsg;
	}

	/**
	 * 更新最后一条消息
	 */
	public void upDateLastMsg(Context mContext)throws Exception {
		// Only the unread count is always written; an empty msgId or a null lastTime leaves that
		// column unchanged. Every row with this msgOwn is updated, none is created when no row
		// matches, and provider errors reach the caller.
		ContentValues values = new ContentValues();
		values.put(MSGUNREADCOUNT, this.msgUnReadCount);
		if(!TextUtils.isEmpty(this.msgId)){
			values.put(MSGID,this.msgId);
		}
		if(this.lastTime!=null){
			values.put(LASTTIME, DateUtil.dateToString(this.lastTime));
		}
		String where = MSGOWN + " =?";
		mContext.getContentResolver().update(CONTENT_URI, values, where,
				new String[] { String.valueOf(msgOwn) });
	}

	@Override
	public String toString() {
		return "RecentChat{" +
				", msgOwn='" + msgOwn + '\'' +
				", msgId='" + msgId + '\'' +
				", msgUnReadCount=" + msgUnReadCount +
				", lastTime=" + lastTime +
				'}';
	}
}
