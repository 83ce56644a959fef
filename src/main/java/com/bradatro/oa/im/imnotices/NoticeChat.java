/*
 * Maps one notice to a row of the NoticeChat content-provider table and back, and records the
 * local side of confirming a notice. save writes the row through toContentValues after removing
 * any row with the same notice id. getNoticeChat reads a row back into a fresh object, and
 * updateConfirmState and closeNotice change one column in place. insertConfirmMsg stores an
 * outgoing confirmation message addressed to the notice id, the same id that NoticeUser's report
 * handlers take from a report's sender.
 */
package com.bradatro.oa.im.imnotices;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.imenum.NoticeStateEnum;
import com.bradatro.oa.im.improvider.Entity;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.DateUtil;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.PeerId;

import java.util.ArrayList;
import java.util.Date;

/**
 * 公告model
 */
@Entity(table = NoticeChat.TABLE_NAME, uriIdentity = 28,  fields = { "_id",
        NoticeChat.NOTICEID,
        NoticeChat.NOTICETITLE,
        NoticeChat.NOTICECONTENT,
        NoticeChat.NOTICECREATEDATE,
        NoticeChat.NOTICECREATEUSERID,
        NoticeChat.NOTICEUSERNAME,
        NoticeChat.NOTICESTATE,
        NoticeChat.NOTICESTATENAME,
        NoticeChat.NOTICECONFIRMED
        ,"userName"
})
public class NoticeChat implements IOaInterface {
    // The same name is used in the @Entity annotation and in the URI path, so the two always point
    // at one table.
    public static final String TABLE_NAME="NoticeChat";
    public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/" + TABLE_NAME);
    /** 通知Id */
    public static final String NOTICEID="noticeId";
    /** 通知标题 */
    public static final String NOTICETITLE="noticeTitle";
    /** 通知内容*/
    public static final String NOTICECONTENT="noticeContent";
    /** 发送时间 */
    public static final String NOTICECREATEDATE="noticeCreateDate";
    /** 发送人id */
    public static final String NOTICECREATEUSERID="noticeCreateUserId";
    /** 发送人名称 */
    public static final String NOTICEUSERNAME="noticeUserName";
    /** 通知状态id */
    public static final String NOTICESTATE="noticeState";
    /** 通知状态名称 */
    public static final String NOTICESTATENAME="noticeStateName";
    /** 是否已经收取通知 */
    public static final String NOTICECONFIRMED="noticeConfirmed";
    // Lists the @Entity columns in the same order, including "userName", which toContentValues
    // never fills.
    public static final String[] PROJECTION = new String[]{"_id",NOTICEID,NOTICETITLE,NOTICECONTENT,
            NOTICECREATEDATE,NOTICECREATEUSERID,NOTICEUSERNAME,NOTICESTATE,NOTICESTATENAME,NOTICECONFIRMED
            ,"userName"};
    /** 通知Id */
    private  Long noticeId;
    /** 通知标题 */
    private  String noticeTitle;
    /** 通知内容*/
    private  String noticeContent;
    /** 发送时间 */
    private  Date noticeCreateDate;
    /** 发送人id */
    private  String noticeCreateUserId;
    /** 发送人名称 */
    private  String noticeUserName;
    /** 通知状态id */
    private  String noticeState;
    /** 通知状态名称 */
    private  String noticeGroupName;
    /** 是否已经收取通知 */
    private  boolean noticeConfirmed;
    /** 需签收 人员  */
    public ArrayList<NoticeUser> users;

    public Long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(Long noticeId) {
        this.noticeId = noticeId;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public Date getNoticeCreateDate() {
        return noticeCreateDate;
    }

    public void setNoticeCreateDate(Date noticeCreateDate) {
        this.noticeCreateDate = noticeCreateDate;
    }

    public String getNoticeCreateUserId() {
        return noticeCreateUserId;
    }

    public void setNoticeCreateUserId(String noticeCreateUserId) {
        this.noticeCreateUserId = noticeCreateUserId;
    }

    public String getNoticeUserName() {
        return noticeUserName;
    }

    public void setNoticeUserName(String noticeUserName) {
        this.noticeUserName = noticeUserName;
    }

    public String getNoticeState() {
        return noticeState;
    }

    public void setNoticeState(String noticeState) {
        this.noticeState = noticeState;
    }

    public String getNoticeGroupName() {
        return noticeGroupName;
    }

    public void setNoticeGroupName(String noticeGroupName) {
        this.noticeGroupName = noticeGroupName;
    }

    public boolean isNoticeConfirmed() {
        return noticeConfirmed;
    }

    public void setNoticeConfirmed(boolean noticeConfirmed) {
        this.noticeConfirmed = noticeConfirmed;
    }

    // A null context writes nothing and raises nothing; otherwise any existing row for this
    // noticeId is deleted before the insert. Saving the same notice twice therefore leaves one row
    // rather than two.
    public void save(Context mContext)throws Exception{
        if(mContext!=null){
            // 先删除后插入
            mContext.getContentResolver().delete(CONTENT_URI,CursorUtil.getWhere(NoticeChat.NOTICEID,String.valueOf(noticeId)),null);
            ContentValues actionValues = this.toContentValues();
            Uri uri = mContext.getContentResolver().insert(CONTENT_URI, actionValues);
            uri.toString();
        }
    }

    // noticeCreateDate is left out of the values when null, so that column gets whatever the table
    // default is. The users list is not written here; recipients are stored separately through
    // NoticeUser.save.
    private ContentValues toContentValues()throws Exception{
        ContentValues values = new ContentValues();
        values.put(NOTICEID,noticeId);
        values.put(NOTICETITLE,noticeTitle);
        values.put(NOTICECONTENT,noticeContent);
        if(noticeCreateDate!=null) {
            values.put(NOTICECREATEDATE, DateUtil.dateToString(noticeCreateDate));
        }
        values.put(NOTICECREATEUSERID,noticeCreateUserId);
        values.put(NOTICEUSERNAME,noticeUserName);
        values.put(NOTICESTATE,noticeState);
        // The group-name field is stored in the NOTICESTATENAME column, and getNoticeChat reads it
        // back from the same column.
        values.put(NOTICESTATENAME,noticeGroupName);
        values.put(NOTICECONFIRMED,noticeConfirmed);
        return values;
    }
    // The where clause is built by string concatenation, so an id of 42 gives "noticeId = 42".
    // Only the first matching row is read. When nothing matches, a new NoticeChat with default
    // fields and a null noticeId is returned instead of null.
    public static NoticeChat getNoticeChat(Context context,Long noticeId){
        NoticeChat notice=new NoticeChat();
        String where=NoticeChat.NOTICEID+" = "+noticeId;
        Cursor cur=context.getContentResolver().query(NoticeChat.CONTENT_URI, null, where, null, null);
        if(cur!=null && cur.moveToNext()){
            notice.setNoticeId(noticeId);
            notice.setNoticeTitle(cur.getString(cur.getColumnIndex(NoticeChat.NOTICETITLE)));
            notice.setNoticeContent(cur.getString(cur.getColumnIndex(NoticeChat.NOTICECONTENT)));
            notice.setNoticeCreateDate(DateUtil.stringToDate(cur.getString(cur.getColumnIndex(NoticeChat.NOTICECREATEDATE))));
            notice.setNoticeCreateUserId(cur.getString(cur.getColumnIndex(NoticeChat.NOTICECREATEUSERID)));
            notice.setNoticeUserName(cur.getString(cur.getColumnIndex(NoticeChat.NOTICEUSERNAME)));
            notice.setNoticeState(cur.getString(cur.getColumnIndex(NoticeChat.NOTICESTATE)));
            notice.setNoticeGroupName(cur.getString(cur.getColumnIndex(NoticeChat.NOTICESTATENAME)));
            // The flag comes back as an int, and any value above 0 becomes true. A row saved with
            // true therefore reads back as true, and one saved with false reads back as false.
            int confirmed=cur.getInt(cur.getColumnIndex(NoticeChat.NOTICECONFIRMED));
            if(confirmed>0){
                notice.setNoticeConfirmed(true);
            }else{
                notice.setNoticeConfirmed(false);
            }
        }
        CursorUtil.close(cur);
        return notice;
    }

    // Changes only the confirmed column of rows whose noticeId matches; if no row matches, nothing
    // happens. Any exception is printed and swallowed, so the caller cannot tell whether the
    // update worked.
    public static void updateConfirmState(Context context,String noticeId,boolean noticeConfirmed){
        try{
            ContentValues values = new ContentValues();
            values.put(NOTICECONFIRMED,noticeConfirmed);
            context.getContentResolver().update(NoticeChat.CONTENT_URI,values, CursorUtil.getWhere(NoticeChat.NOTICEID,noticeId),null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    // Sets only the local state column to the string form of NoticeStateEnum.closed, with the same
    // error swallowing as updateConfirmState. Closing the notice on the server is a separate call,
    // NoticeManager.noticeClose.
    public static void closeNotice(Context context,String noticeId){
        try{
            ContentValues values = new ContentValues();
            values.put(NoticeChat.NOTICESTATE, NoticeStateEnum.closed.toString());
            context.getContentResolver().update(NoticeChat.CONTENT_URI,values, CursorUtil.getWhere(NoticeChat.NOTICEID,noticeId),null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // Builds a protocol message from the current user to the notice, copies its fields into an
    // ImMessage row and saves both through MessageService. Nothing here sends it; the stored
    // status already says it reached the server. Failures are printed and swallowed.
    public static void insertConfirmMsg(Context context,String noticeId){
        try{
            com.syrenia.im.protocol.packet.Message message = new com.syrenia.im.protocol.packet.Message();
            message.setMessageBody("已签收通知");
            message.setMessageType(1);
            message.setBusinessType(2);
            // The recipient is the notice id inside the notice domain, for example notice id "7"
            // in "notice." plus the company domain.
            message.setTo(new com.syrenia.im.protocol.packet.PeerId(noticeId, NoticeManager.getNoticeDomain(context)));
            String imNumber=RosterService.newInstance(context).getMyImNumber();
            PeerId machImNumber=new com.syrenia.im.protocol.packet.PeerId(imNumber);
            message.setFrom(machImNumber);
            message.setArrivedTime(System.currentTimeMillis());
            // String attribute 1 carries the sender's own IM number. NoticeUser's report handlers
            // read attribute 1 as the IM number of the user being updated.
            message.setStringAttribute(1, imNumber);
            ImMessage im = new ImMessage();
            im.setMsgId(message.getId().toString());
            im.setMsgComponentId(message.getTo().getComponentId());
            im.setMsgType(message.getMessageType());
            im.setMsgBusinessType(message.getBusinessType());
            im.setMsgBody(message.getMessageBody());
            im.setMsgFrom(message.getFrom().getId());
            im.setMsgTo(message.getTo().getId());
            im.setMsgSenderId(message.getStringAttribute(1));
            // The owner is the recipient, which is the notice id, not the current user.
            im.setMsgOwn(message.getTo().getId());
            // Marked as not received, meaning outgoing, and given a send status of SendSuccess_c2s
            // before it is saved.
            im.setMsgReceive(false);
            im.setMsgTime(new Date());
            im.setMsgSendStatus(MessageSendStatusEnum.SendSuccess_c2s.toString());
            MessageService.newMessageService(context).saveMessage(im, message);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    // Includes the users list, which ArrayList prints by calling each NoticeUser's toString.
    @Override
    public String toString() {
        return "NoticeChat{" +
                "noticeId=" + noticeId +
                ", noticeTitle='" + noticeTitle + '\'' +
                ", noticeContent='" + noticeContent + '\'' +
                ", noticeCreateDate=" + noticeCreateDate +
                ", noticeCreateUserId='" + noticeCreateUserId + '\'' +
                ", noticeUserName='" + noticeUserName + '\'' +
                ", noticeState='" + noticeState + '\'' +
                ", noticeStateName='" + noticeGroupName + '\'' +
                ", noticeConfirmed=" + noticeConfirmed +
                ", users=" + users +
                '}';
    }
}
