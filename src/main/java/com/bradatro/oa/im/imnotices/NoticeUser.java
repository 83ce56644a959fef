/*
 * Maps one recipient of a notice to a row of the NoticeUser table: which IM user it went to, and
 * whether and when they received and read it. save inserts a row and getNoticeUsers loads every
 * row for one notice. receiveNoticeRept and readNoticeRept update one recipient's row from an
 * incoming report, then broadcast NoticeConfirmDetialActivity.REF_VIEW so that screen can reload.
 * Both handlers take the notice id from the report's sender id and the IM number from string
 * attribute 1.
 */
package com.bradatro.oa.im.imnotices;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bradatro.oa.im.imactivity.NoticeConfirmDetialActivity;
import com.bradatro.oa.im.improvider.Entity;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.syrenia.im.protocol.packet.Message;

import java.util.ArrayList;
import java.util.Date;

/**
 * 公告人员
 */
@Entity(table = NoticeUser.TABLE_NAME, uriIdentity = 29,  fields = { "_id",
            NoticeUser.NOTICEID,
            NoticeUser.IMNUMBER,
            NoticeUser.IMUSERNAME,
            NoticeUser.RECEIVETIME,
            NoticeUser.READTIME,
            NoticeUser.RECEIVE,
            NoticeUser.READ
        ,"userName"
})
public class NoticeUser implements IOaInterface,Cloneable {
    // Used in both the @Entity annotation and the URI, keeping them on the same table.
    public static final String TABLE_NAME="NoticeUser";
    public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/" + TABLE_NAME);
    /** 通知Id */
    public static final String NOTICEID="noticeId";
    /** 通知人员账号*/
    public static final String IMNUMBER="imNumber";

    public static final String IMUSERNAME="imUserName";
    /** 接收时间 */
    public static final String RECEIVETIME="receiveTime";
    /** 读起时间 */
    public static final String READTIME="readTime";
    /** 是否已收取 通知*/
    public static final String RECEIVE="receive";
    /** 是否已读通知*/
    public static final String READ="read";

    // Includes "userName", which toContentValues never sets.
    public static final String[] PROJECTION = new String[]{"_id",NOTICEID,IMNUMBER,IMUSERNAME,RECEIVETIME,
            READTIME,RECEIVE,READ,"userName"};
    /** 通知Id */
    private Long noticeId;
    /** 通知人员账号*/
    private String imNumber;
    private String imUserName;
    /** 接收时间 */
    private Date receiveTime;
    /** 读起时间 */
    private Date readTime;
    /** 是否已收取 通知*/
    private boolean receive;
    /** 是否已读通知*/
    private boolean read;

    // Makes a shallow copy through Object.clone, so the copy shares its Date objects with the
    // original. Because the class implements Cloneable, the catch is not reached and null is not
    // returned.
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = (NoticeUser) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
    // phone and type are left out of toContentValues and are never read back, so they live only in
    // memory.
    public String phone;
    public String type;

    public Long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(Long noticeId) {
        this.noticeId = noticeId;
    }

    public String getImNumber() {
        return imNumber;
    }

    public void setImNumber(String imNumber) {
        this.imNumber = imNumber;
    }

    public Date getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(Date receiveTime) {
        this.receiveTime = receiveTime;
    }

    public Date getReadTime() {
        return readTime;
    }

    public void setReadTime(Date readTime) {
        this.readTime = readTime;
    }

    public String getImUserName() {
        return imUserName;
    }

    public void setImUserName(String imUserName) {
        this.imUserName = imUserName;
    }

    public boolean isReceive() {
        return receive;
    }

    public void setReceive(boolean receive) {
        this.receive = receive;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
    // Unlike NoticeChat.save, nothing is deleted first. Saving the same recipient twice leaves two
    // rows, and getNoticeUsers returns both.
    public void save(Context mContext)throws Exception{
        if(mContext!=null){
            ContentValues actionValues = this.toContentValues();
            Uri uri = mContext.getContentResolver().insert(CONTENT_URI, actionValues);
            uri.toString();
        }
    }
    // Null times are left out of the values; getNoticeUsers treats an empty time column as no time
    // and leaves the Date null.
    private ContentValues toContentValues()throws Exception{
        ContentValues values = new ContentValues();
        values.put(NOTICEID,noticeId);
        values.put(IMNUMBER,imNumber);
        values.put(IMUSERNAME,imUserName);
        if(receiveTime!=null) {
            values.put(RECEIVETIME, DateUtil.dateToString(receiveTime));
        }
        if(readTime!=null) {
            values.put(READTIME, DateUtil.dateToString(readTime));
        }
        values.put(RECEIVE,receive);
        values.put(READ,read);
        return values;
    }
    // Returns every row for the notice, or an empty list when the cursor is null or nothing
    // matches. A null noticeId becomes the text "null" through String.valueOf.
    public static ArrayList<NoticeUser> getNoticeUsers(Context context, Long noticeId) throws Exception {
        ArrayList<NoticeUser> users=new ArrayList<NoticeUser>();
        Cursor cur=context.getContentResolver().query(NoticeUser.CONTENT_URI, null, CursorUtil.getWhere(NoticeUser.NOTICEID,String.valueOf(noticeId)), null, null);
        if(cur!=null){
            while(cur.moveToNext()){
                NoticeUser nuser= new NoticeUser();
                nuser.setNoticeId(noticeId);
                nuser.setImNumber(cur.getString(cur.getColumnIndex(NoticeUser.IMNUMBER)));
                nuser.setImUserName(cur.getString(cur.getColumnIndex(NoticeUser.IMUSERNAME)));
                // TextUtils.isEmpty is true for both null and "", so neither case reaches
                // stringToDate.
                if(!TextUtils.isEmpty(cur.getString(cur.getColumnIndex(NoticeUser.RECEIVETIME)))){
                    nuser.setReceiveTime(DateUtil.stringToDate(cur.getString(cur.getColumnIndex(NoticeUser.RECEIVETIME))));
                }
                if(!TextUtils.isEmpty(cur.getString(cur.getColumnIndex(NoticeUser.READTIME)))){
                    nuser.setReadTime(DateUtil.stringToDate(cur.getString(cur.getColumnIndex(NoticeUser.READTIME))));
                }
                // Any stored value above 0 counts as true; the same rule applies to the read flag
                // below.
                int receive = cur.getInt(cur.getColumnIndex(NoticeUser.RECEIVE));
                if(receive>0){
                    nuser.setReceive(true);
                }else{
                    nuser.setReceive(false);
                }
                int read = cur.getInt(cur.getColumnIndex(NoticeUser.READ));
                if(read>0){
                    nuser.setRead(true);
                }else{
                    nuser.setRead(false);
                }
                // Rows with a null or empty IM number are dropped, so the list can be shorter than
                // the number of matching rows.
                if (!TextUtils.isEmpty(nuser.getImNumber())){
                    users.add(nuser);
                }
            }
        }
        CursorUtil.close(cur);
        return users;
    }
    /**收取通知反馈处理*/
    public static void receiveNoticeRept(Context context, Message message){
        try{
            // Bound placeholders match both the notice id and the IM number, so only that one
            // recipient's row for that notice changes.
            String where=NoticeUser.NOTICEID+" = ? and "+NoticeUser.IMNUMBER+" = ?";
            String[] whereArgs=new String[]{String.valueOf(message.getFrom().getId()),
                    String.valueOf(message.getStringAttribute(1))};
            ContentValues values = new ContentValues();
            // The receive time comes from the report's arrival time, not the device clock.
            values.put(NoticeUser.RECEIVETIME,DateUtil.dateToString(new Date(message.getArrivedTime())));
            values.put(NoticeUser.RECEIVE,true);
            context.getContentResolver().update(NoticeUser.CONTENT_URI,values,where,whereArgs);
            // The broadcast goes out even when no row matched.
            context.sendBroadcast(new Intent(NoticeConfirmDetialActivity.REF_VIEW));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**读取通知反馈处理*/
    public static void readNoticeRept(Context context, Message message){
        // Works like receiveNoticeRept, but sets only the read time and read flag. A read report
        // does not touch the receive flag, so it stays as stored until a receive report arrives.
        try{
            String where=NoticeUser.NOTICEID+" = ? and "+NoticeUser.IMNUMBER+" = ?";
            String[] whereArgs=new String[]{String.valueOf(message.getFrom().getId()),
                    String.valueOf(message.getStringAttribute(1))};
            ContentValues values = new ContentValues();
            values.put(NoticeUser.READTIME,DateUtil.dateToString(new Date(message.getArrivedTime())));
            values.put(NoticeUser.READ,true);
            context.getContentResolver().update(NoticeUser.CONTENT_URI,values,where,whereArgs);
            context.sendBroadcast(new Intent(NoticeConfirmDetialActivity.REF_VIEW));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    // phone and type are not included.
    @Override
    public String toString() {
        return "NoticeUser{" +
                "noticeId=" + noticeId +
                ", imNumber='" + imNumber + '\'' +
                ", imUserName='" + imUserName + '\'' +
                ", receiveTime=" + receiveTime +
                ", readTime=" + readTime +
                ", receive=" + receive +
                ", read=" + read +
                '}';
    }
}
