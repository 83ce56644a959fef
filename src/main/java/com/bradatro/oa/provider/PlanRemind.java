/*
 * Keeps a local table that links each plan to the calendar entry made for its reminder, and keeps
 * those calendar entries in step with a list of plans. updateRemind works on a daemon background
 * thread. It skips incomplete or past-due plans and uses getRemind to look up the stored row by
 * plan id. With no row, newRemind builds a calendar reminder and saves a new row once the calendar
 * returns a positive id. With a row, check compares start time, reminder time and title; on any
 * difference it removes the old calendar entry, makes a new one and updates the row. Rows are
 * written through the content resolver at CONTENT_URI, with dates stored as DateUtil strings.
 */
package com.bradatro.oa.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bradatro.oa.enums.PlanState;
import com.bradatro.oa.im.improvider.Entity;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.model.Plan;
import com.bradatro.oa.model.TaskCalendarRemind;
import com.bradatro.oa.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

@Entity(table=PlanRemind.TABLE_NAME,uriIdentity=40,fields={PlanRemind.ID,PlanRemind.PLANID
        ,PlanRemind.CALENDARID,PlanRemind.CONTENT,PlanRemind.STARTDATE,PlanRemind.REMINDDATE,"userName"})
public class PlanRemind implements Serializable {
    public static final String TABLE_NAME = "PlanRemind";
    // Every insert, query and update in this class goes to this table path under the provider
    // authority.
    public static final Uri CONTENT_URI =   Uri.parse("content://com.bradatro.oa.provider.OaProviders/" + TABLE_NAME);
    public static final String ID = "_id";
    public static final String PLANID = "planId";
    public static final String CALENDARID = "calendarId";
    public static final String CONTENT = "content";
    public static final String STARTDATE = "startDate";
    public static final String REMINDDATE = "remindDate";

    // Lists the same seven columns as the annotation's field list, in the same order.
    public static final String[] PROJECTION = { PlanRemind.ID, PlanRemind.PLANID
            ,PlanRemind.CALENDARID,PlanRemind.CONTENT,PlanRemind.STARTDATE,PlanRemind.REMINDDATE, "userName" };

    /**
     * 计划id
     */
    private Long planId;
    /**
     * 计划开始时间
     */
    private Date startDate;
    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public Long getCalendarId() {
        return calendarId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setCalendarId(Long calendarId) {
        this.calendarId = calendarId;
    }

    /**
     * 日历id
     */
    private Long calendarId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 计划内容
     */
    private String content;

    public Date getRemindDate() {
        return remindDate;
    }

    public void setRemindDate(Date remindDate) {
        this.remindDate = remindDate;
    }

    /**
     * 提醒时间
     */
    private Date remindDate;

    // A null context returns 0 without inserting; otherwise the new row id is parsed from the last
    // path segment of the URI that insert returns.
    public long save(Context mContext){
        if(mContext==null){
            return 0;
        }
            ContentValues values = this.toContentValues();
            Uri uri = mContext.getContentResolver().insert(CONTENT_URI, values);
            return ContentUris.parseId(uri);
    }

    // planId and content are put even when null, while the calendar id and both dates are put only
    // when set, so unset ones are left out of the insert. The calendar id is stored as its decimal
    // string; for example, 17 becomes "17".
    public ContentValues toContentValues(){
        ContentValues values=new ContentValues();
        values.put(PlanRemind.PLANID,planId);
        if(calendarId!=null) {
            values.put(PlanRemind.CALENDARID, String.valueOf(calendarId));
        }
        values.put(PlanRemind.CONTENT,content);
        if(remindDate!=null){
            values.put(PlanRemind.REMINDDATE,DateUtil.dateToString(remindDate));
        }
        if(startDate!=null){
            values.put(PlanRemind.STARTDATE,DateUtil.dateToString(startDate));
        }
        return values;
    }

    /**
     * 更新提醒
     */
    public static void updateRemind(final ArrayList<Plan> planList,final Context context){
        // A null or empty list returns at once, before any thread is started.
        if(planList==null||planList.size()==0) {
            return;
        }
        // The caller returns before any plan is handled, since the provider queries and calendar
        // writes all run on this thread.
        Thread t = new Thread(){

            @Override
            public void run() {
                try {
                    for(Plan plan:planList){
                        // Skips plans that lack an id, start time, reminder time or title, or
                        // whose reminder time is already earlier than now. newRemind and check
                        // apply their own state and time tests again.
                        if(plan.getId()==null||plan.getStartTime()==null
                                ||plan.getRemindDate()==null
                                || TextUtils.isEmpty(plan.getTitle())
                                || plan.getRemindDate().getTime()<(new Date()).getTime()){
                            continue;
                        }
                        // Whether a row already exists for the plan id decides between updating
                        // and creating a reminder.
                        PlanRemind remind = PlanRemind.getRemind(plan.getId(),context);
                        if(remind!=null){
                            PlanRemind.check(context,plan,remind);
                        }else{
                            PlanRemind.newRemind(context,plan);
                        }
                    }
                } catch (Exception e) {
                    // check and newRemind catch their own exceptions, so only a failure outside
                    // them, such as in getRemind, ends the loop and leaves the rest of the list
                    // unhandled.
                    e.printStackTrace();
                }
            }
        };
        // As a daemon thread it does not keep the process alive if the app exits mid-loop.
        t.setDaemon(true);t.start();
    }

    /**
     * 如果提醒中没有，说明是新任务，需要重新设置提醒
     */
    private static void newRemind(Context context, Plan plan){
        try {
            // Only a plan in NORMAL state with a title and a reminder time strictly later than now
            // gets a calendar entry.
            if(plan.getPlanState()!=PlanState.NORMAL||plan.getRemindDate()==null||
                    TextUtils.isEmpty(plan.getTitle())
                    ||plan.getRemindDate().getTime()<=(new Date()).getTime()){
                return;
            }
            TaskCalendarRemind remind = new TaskCalendarRemind();
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("管信日程提醒：");
            // A title of five or more characters is cut to its first five and followed by an
            // ellipsis, so a title of exactly five characters still gets the ellipsis; a
            // three-character title is used whole.
            if(plan.getTitle().length()>=5){
                stringBuffer.append(plan.getTitle().substring(0,5)).append("……");
            }else{
                stringBuffer.append(plan.getTitle());
            }
            remind.setTitle(stringBuffer.toString());
            stringBuffer = new StringBuffer();
            stringBuffer.append("您于");
            stringBuffer.append(DateUtil.dateToString(plan.getStartTime(),
                    "yyyy年M月d HH点mm分"));
            stringBuffer.append("有一个新的日程计划");
            stringBuffer.append("\n");
            stringBuffer.append("内容：").append(plan.getTitle());
            remind.setContent(stringBuffer.toString());
            //相差多少分种
            int minute = (int)((plan.getStartTime().getTime()-
                    plan.getRemindDate().getTime())/1000/60);
            // Lead time in whole minutes, truncated: a start of 10:00 and a reminder at 09:45 give
            // 900000 ms, which becomes 15. A reminder set after the start gives a negative value.
            remind.setRemindMinutes(minute);
            remind.setStareTime(plan.getStartTime());
            // An end time is set only for a positive planned duration, taken as minutes; 30 gives
            // start plus 1800000 ms.
            if(plan.getPlanUsedTime()>0){
                remind.setEndTime(new Date(plan.getStartTime().getTime()+plan.getPlanUsedTime()*60*1000));
            }
            // A row is saved only when the calendar returns a positive id. A failed calendar write
            // leaves no row, so a later updateRemind takes this path again.
            long id = remind.setCalendarRemind(context);
            if(id>0){
                // The stored start time, reminder time and title are exactly the values that check
                // later compares against the plan.
                PlanRemind planRemind = new PlanRemind();
                planRemind.setPlanId(plan.getId());
                planRemind.setContent(plan.getTitle());
                planRemind.setRemindDate(plan.getRemindDate());
                planRemind.setStartDate(plan.getStartTime());
                planRemind.setCalendarId(id);
                planRemind.save(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测是否需要重新设置提醒
     */
    private static void  check(Context context,Plan plan, PlanRemind remind){
        try {
            // Times are compared to the millisecond and the title with equals, so a change in any
            // one of the three forces a rebuild.
            if(plan.getStartTime().getTime()==remind.getStartDate().getTime()
                    && plan.getRemindDate().getTime()==remind.getRemindDate().getTime()
                    && plan.getTitle().equals(remind.getContent())){
                return;
            }
            // A row whose calendar id is null, which getRemind also produces for a stored id of
            // zero or less, is left as it is.
            if(remind.getCalendarId()!=null){
                int re = TaskCalendarRemind.removeRemind(context,remind.getCalendarId());
                // A new entry is made only once the old one is gone, whether removed here or
                // already deleted from the calendar, which avoids duplicate calendar entries.
                if(re>=0){
                    // Once the old entry is gone, a replacement is made only under the same
                    // conditions newRemind uses: NORMAL state, a title, and a reminder time after
                    // now.
                    if(plan.getRemindDate()==null ||
                            TextUtils.isEmpty(plan.getTitle())
                            ||plan.getRemindDate().getTime()<=(new Date()).getTime()
                            || plan.getPlanState() !=PlanState.NORMAL){
                        return;
                    }
                    TaskCalendarRemind taskCalendarRemind = new TaskCalendarRemind();
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("管信日程提醒：");
                    if(plan.getTitle().length()>=5){
                        stringBuffer.append(plan.getTitle().substring(0,5)).append("……");
                    }else{
                        stringBuffer.append(plan.getTitle());
                    }
                    taskCalendarRemind.setTitle(stringBuffer.toString());
                    stringBuffer = new StringBuffer();
                    stringBuffer.append("您于");

                    stringBuffer.append(DateUtil.dateToString(plan.getStartTime(),
                            "yyyy年M月d HH点mm分"));
                    stringBuffer.append("将会有一个新的日程计划");
                    stringBuffer.append("\n");
                    stringBuffer.append("内容：").append(plan.getTitle());
                    taskCalendarRemind.setContent(stringBuffer.toString());
                    //相差多少分种
                    int minute = (int)((plan.getStartTime().getTime()-
                            plan.getRemindDate().getTime())/1000/60);
                    taskCalendarRemind.setRemindMinutes(minute);
                    taskCalendarRemind.setStareTime(plan.getStartTime());
                    if(plan.getPlanUsedTime()>0){
                        taskCalendarRemind.setEndTime(new Date(plan.getStartTime().getTime()+plan.getPlanUsedTime()*60*1000));
                    }
                    long id = taskCalendarRemind.setCalendarRemind(context);
                    // The existing row is updated, matched by plan id, instead of adding a new
                    // one. Here the calendar id is put as a number, whereas toContentValues stores
                    // it as a string.
                    if(id>0){
                        ContentValues values = new ContentValues();
                        values.put(PlanRemind.CALENDARID,id);
                        values.put(PlanRemind.CONTENT,plan.getTitle());
                        values.put(PlanRemind.REMINDDATE,DateUtil.dateToString(plan.getRemindDate()));
                        values.put(PlanRemind.STARTDATE,DateUtil.dateToString(plan.getStartTime()));
                        context.getContentResolver().update(CONTENT_URI,values,
                                CursorUtil.getWhere(PlanRemind.PLANID,
                                        String.valueOf(plan.getId())),null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据planId获取提醒对象
     */
    public static PlanRemind getRemind(Long planId,Context context){
        // Returns null when the cursor is null or has no row. Only the first matching row is read,
        // and the query asks for all columns.
        PlanRemind remind = null;
        Cursor c = context.getContentResolver().query(CONTENT_URI,null,
                CursorUtil.getWhere(PlanRemind.PLANID,String.valueOf(planId))
                ,null,null);
        if(c!=null&&c.moveToNext()){
            remind = new PlanRemind();
            remind.setPlanId(c.getLong(c.getColumnIndex(PlanRemind.PLANID)));
            // A stored calendar id of zero or less leaves the field null.
            if(c.getLong(c.getColumnIndex(PlanRemind.CALENDARID))>0){
                remind.setCalendarId(c.getLong(c.getColumnIndex(PlanRemind.CALENDARID)));
            }
            remind.setContent(c.getString(c.getColumnIndex(PlanRemind.CONTENT)));
            // Each date is parsed only from a non-empty string; otherwise it stays null, which
            // check then dereferences inside its own try.
            if(!TextUtils.isEmpty(c.getString(c.getColumnIndex(PlanRemind.REMINDDATE)))){
                remind.setRemindDate(DateUtil.stringToDate(c.getString(c.getColumnIndex(PlanRemind.REMINDDATE))));
            }
            if(!TextUtils.isEmpty(c.getString(c.getColumnIndex(PlanRemind.STARTDATE)))){
                remind.setStartDate(DateUtil.stringToDate(c.getString(c.getColumnIndex(PlanRemind.STARTDATE))));
            }
        }
        // The cursor is closed on both paths, whether or not a row was found.
        CursorUtil.close(c);
        return remind;
    }
}
