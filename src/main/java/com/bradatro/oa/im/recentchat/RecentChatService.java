/*
 * Reads recent-chat rows from the content provider and expands each one into a RecentChatInfo.
 * getAllRecentChats returns at most 100 RecentChat records, newest first, and keeps only those
 * with an owner and a non-empty msgId. getRecentChatInfo then uses a record's msgId to load the
 * ImMessage and the message blob, and classifies the chat from the message type and component id.
 * Callers pass each listed record through getRecentChatInfo, as RecentFragment does.
 */
package com.bradatro.oa.im.recentchat;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.MessageBlob;
import com.bradatro.oa.im.improvider.RecentChat;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class RecentChatService {

    private Context context;

    public static RecentChatService newInstance(Context context) {
        return new RecentChatService(context);

    }

    public RecentChatService(Context context) {
        this.context = context;
    }


    public List<RecentChat> getAllRecentChats() {
        ArrayList<RecentChat> mRecentChatsList = new ArrayList<>();
        Cursor c = null;
        try {
            // The LIMIT is appended to the sort order string because this ContentResolver.query
            // overload has no separate limit argument, and it caps the result at 100 rows.
            String sortOrder = "lastTime DESC LIMIT 100";
            // Rows whose msgOwn equals the quoted literal 10000 are left out, and the comparison
            // is made as a string.
            String where = "msgOwn <>\"10000\" ";
            String[] selectionArgs = null;
            c = context.getContentResolver().query(RecentChat.CONTENT_URI, null, where, selectionArgs, sortOrder);
            if (c != null) {
                while (c.moveToNext()) {
                    RecentChat item = new RecentChat();
                    item.setMsgOwn(c.getString(c.getColumnIndex("msgOwn")));
                    item.setMsgId(c.getString(c.getColumnIndex("msgId")));
                    item.setMsgUnReadCount(c.getInt(c.getColumnIndex("msgUnReadCount")));
                    item.setComponentId(c.getString(c.getColumnIndex("compId")));

                    // When the column is null, lastTime stays null on the item, and the view
                    // handle then shows an empty time.
                    if (c.getString(c.getColumnIndex("lastTime")) != null) {
                        item.setLastTime(DateUtil.stringToDate(c.getString(c.getColumnIndex("lastTime"))));
                    }

                    // A row with a null owner or an empty msgId is dropped, because
                    // getRecentChatInfo needs the msgId for both of its lookups.
                    if (item.getMsgOwn() != null && !TextUtils.isEmpty(item.getMsgId())) {
                        mRecentChatsList.add(item);
                    }

                }
            }
        } catch (Throwable e) {
            // On any failure, return whatever was read so far
            return mRecentChatsList;
        } finally {
            CursorUtil.close(c);
        }

        return mRecentChatsList;

    }

    public RecentChatInfo getRecentChatInfo(RecentChat recentChat) throws Exception {

        if (recentChat != null && recentChat.getMsgId() != null) {

            RecentChatInfo recentChatInfo = new RecentChatInfo();
            recentChatInfo.setImMessage(ImMessage.getItemMsgFMsgId(context, recentChat.getMsgId()));
            recentChatInfo.setMessage(MessageBlob.getMessageBlob(context, recentChat.getMsgId()).getMsgBlob());

            // Type 0 becomes SingleChat. Type 1 is split by component-id prefix, so a component id
            // of groupchat.42 gives GroupChat. Any other type or prefix leaves the type unset.
            switch (recentChatInfo.getImMessage().getMsgType()) {
                case 0:
                    recentChatInfo.setRecentChatType(RecentChatType.SingleChat);
                    break;
                case 1:

                    String componentId = recentChatInfo.getImMessage().getMsgComponentId();

                    if (componentId.startsWith("groupchat.")) {
                        recentChatInfo.setRecentChatType(RecentChatType.GroupChat);
                    } else if (componentId.startsWith("task.")) {
                        recentChatInfo.setRecentChatType(RecentChatType.TaskChat);
                    } else if (componentId.startsWith("notice.")) {
                        recentChatInfo.setRecentChatType(RecentChatType.NoticeChat);
                    } else if (componentId.startsWith("bpm.")) {
                        recentChatInfo.setRecentChatType(RecentChatType.BpmChat);
                    } else if (componentId.startsWith("cus-svc")) {
                        recentChatInfo.setRecentChatType(RecentChatType.GxServiceCenter);
                    }

                    break;
            }

            recentChatInfo.setRecentChat(recentChat);

            return recentChatInfo;
        }
        return null;
    }

}
