/*
 * Keeps the device calendar in step with plans and desk notes. Each row maps one plan or record id
 * (PLAN_ID, shared by both kinds) to the calendar event made for it, along with the title, remind
 * time and start time used. The two update entry points run on a daemon thread and look the row up
 * with getRemind. With no row, they create an event and persist a row; when the stored values
 * differ, they remove the event, create another and update the row. removeRemind deletes the event
 * and the row together.
 */
package com.eltetec.entity;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.eltetec.db.PersistException;
import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;
import com.eltetec.functions.report.Plan;
import com.eltetec.functions.report.PlanState;
import com.bradatro.oa.model.TaskCalendarRemind;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.QueryWhereUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 日程提醒(本地数据库)
 * 
 * @see EltetecApplication#getEntityManager()
 */
@Entity(table = PlanRemind.TABLE_NAME)
public class PlanRemind {

    public static final String TABLE_NAME = "PLAN_REMIND";

    /**
     * 主键，日程Id
     */
    public static final String PLAN_ID = "PLAN_ID";

    /**
     * 日历提醒Id
     */
    public static final String CALENDAR_ID = "CALENDAR_ID";

    /**
     * 提醒内容
     */
    public static final String CONTENT = "CONTENT";

    /**
     * 提醒时间
     */
    public static final String REMIND_DATE = "REMIND_DATE";

    /**
     * 开始时间
     */
    public static final String START_DATE = "START_DATE";

    /**
     * Primary key: a plan id from updateRemind or a record id from updateRemind2RecordTime, both
     * written to the same column.
     */
    private Long planId;

    /**
     * Id returned by TaskCalendarRemind.setCalendarRemind. Rows are persisted only when it is
     * greater than 0, and removeRemind leaves a row alone when it is null.
     */
    private Long calendarId;

    /**
     * Full title or note content at the time the event was made; the check methods compare it with
     * equals to detect edits.
     */
    private String content;

    /**
     * Compared by getTime in the check methods, so a difference of even one millisecond counts as
     * a change and rebuilds the event.
     */
    private Date remindDate;

    /**
     * For desk notes this holds the remind time as well, since a RecordTime has no separate start
     * time.
     */
    private Date startDate;

    @Id(PlanRemind.PLAN_ID)
    public Long getPlanId() {
        return planId;
    }

    @Column(PlanRemind.CALENDAR_ID)
    public Long getCalendarId() {
        return calendarId;
    }

    @Column(PlanRemind.CONTENT)
    public String getContent() {
        return content;
    }

    @Column(PlanRemind.REMIND_DATE)
    public Date getRemindDate() {
        return remindDate;
    }

    @Column(PlanRemind.START_DATE)
    public Date getStartDate() {
        return startDate;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public void setCalendarId(Long calendarId) {
        this.calendarId = calendarId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRemindDate(Date remindDate) {
        this.remindDate = remindDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * 根据传入日程Id删除本地已经保存的日历提醒
     * 
     * @param context
     * @param planId
     */
    public static void removeRemind(Context context, Long planId) {
        // Only PersistException is caught here, so any other runtime exception from the lookup or
        // the calendar call reaches the caller.
        try {
            if (planId != null) {
                PlanRemind planRemind = PlanRemind.getRemind(planId, context);
                // Nothing happens when no row exists or the row has no calendar id; in the second
                // case the row itself is also kept, because the delete sits inside this branch.
                if (planRemind != null && planRemind.getCalendarId() != null) {
                    // The event is removed before the row is deleted. The return value of
                    // removeRemind is not checked here, unlike in check, so the row is deleted
                    // either way.
                    TaskCalendarRemind.removeRemind(context, planRemind.getCalendarId());
                    EltetecApplication application = (EltetecApplication) context.getApplicationContext();
                    application.getEntityManager().delete(PlanRemind.class, planId);
                }
            }
        } catch (PersistException e) {
            e.printStackTrace();
        }
    }

    /**
     * 主要进行待执行的日程的日历提醒操作
     * <ul>
     * <li>提醒时间>当前系统时间的日程进行处理</li>
     * <li>本地数据库已经对日程进行提醒的操作，再次判断如果修改过 提醒主要内容就重新设置一次</li>
     * <li>本地数据库没有处理过的日程在系统日历中添加一次提醒</li>
     * </ul>
     * 
     * @param planList 请求的日程列表
     * @param context 上下文
     */
    public static void updateRemind(final ArrayList<Plan> planList, final Context context) {
        // A null or empty list returns at once without starting a thread.
        if (planList != null && planList.size() != 0) {
            // The work runs off the caller's thread, so this method returns before any calendar
            // change is made, and the caller gets no result or error back.
            Thread t = new Thread() {
                public void run() {
                    try {
                        // check and newRemind catch their own exceptions, so one failing plan does
                        // not stop the loop. An exception thrown by the filter or the lookup ends
                        // the whole run.
                        for (Plan plan : planList) {
                            /** 在提醒时间内的日程才能进行提醒 **/
                            if (plan.getId() != null && plan.getStartTime() != null && plan.getRemindDate() != null
                                    && !TextUtils.isEmpty(plan.getTitle())
                                    && plan.getRemindDate().getTime() >= new Date().getTime()) {
                                // The filter above accepts a remind time equal to now (>=), while
                                // newRemind and check require it to be later. A plan whose remind
                                // time is exactly now passes here but gets no event.
                                PlanRemind planRemind = PlanRemind.getRemind(plan.getId(), context);
                                // Null from getRemind, whether from a missing row or a caught
                                // PersistException, is treated as never reminded.
                                if (planRemind != null) {
                                    /** 本地已经有提醒了需要判断提醒时间是否修改了
                                     * 如果修改了重新进行提醒设置
                                     */
                                    PlanRemind.check(context, plan, planRemind);
                                } else {
                                    // Plan state is not filtered on this path; newRemind itself
                                    // skips plans that are not NORMAL.
                                    PlanRemind.newRemind(context, plan);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Marked daemon, so this thread does not keep the process alive on its own.
            t.setDaemon(true);
            t.start();
        }
    }

    /**
     * 进行系统日历提醒
     * 
     * @param context 上下文
     * @param plan 日程对象
     */
    private static void newRemind(Context context, Plan plan) {
        // Every exception is caught and printed, so a failed plan leaves no stored row and is
        // treated as new on the next call.
        try {
            /** 在提醒时间内没有被取消的日程才能进行提醒 **/
            if (plan.getPlanState() == PlanState.NORMAL && plan.getRemindDate() != null
                    && !TextUtils.isEmpty(plan.getTitle())
                    && plan.getRemindDate().getTime() > new Date().getTime()) {
                TaskCalendarRemind remind = new TaskCalendarRemind();
                StringBuffer str = new StringBuffer();
                str.append("管信日程提醒：");
                // Titles of 5 or more characters are cut to their first 5 plus an ellipsis. A
                // 9-character title keeps 5 characters, and an exactly 5-character title still
                // gets the ellipsis; shorter titles are used whole.
                if (plan.getTitle().length() >= 5) {
                    str.append(plan.getTitle().substring(0, 5)).append("……");
                } else {
                    str.append(plan.getTitle());
                }
                remind.setTitle(str.toString());
                StringBuffer content = new StringBuffer();
                content.append("您于");
                // The body names the start time, formatted by DateUtil with the given pattern,
                // then the full title on a new line.
                content.append(DateUtil.dateToString(plan.getStartTime(), "yyyy年M月d HH点mm分"));
                content.append("有一个新的日程计划");
                content.append("\n");
                content.append("内容：").append(plan.getTitle());
                remind.setContent(content.toString());
                // Lead time in whole minutes. For a 10:00 start and a 09:30 remind, the difference
                // is 1,800,000 ms; divided by 1000 that is 1800 s, and divided by 60 it is 30. The
                // division truncates, so a 90-second gap gives 1.
                int min = (int) ((plan.getStartTime().getTime() - plan.getRemindDate().getTime()) / 1000 / 60);
                remind.setRemindMinutes(min);
                remind.setStareTime(plan.getStartTime());
                // An end time is set only for a positive planned duration, taken as minutes. A
                // duration of 90 adds 90*60*1000 = 5,400,000 ms, so a 10:00 start ends at 11:30.
                if (plan.getPlanUsedTime() > 0) {
                    Date endTime = new Date(plan.getStartTime().getTime() + plan.getPlanUsedTime() * 60 * 1000);
                    remind.setEndTime(endTime);
                }
                // The row is written only after the calendar returns an id above 0, so a failed
                // insert leaves nothing stored.
                long calendarId = remind.setCalendarRemind(context);
                if (calendarId > 0) {
                    // These stored values are what check later compares against the incoming plan.
                    PlanRemind planRemind = new PlanRemind();
                    planRemind.setPlanId(plan.getId());
                    planRemind.setContent(plan.getTitle());
                    planRemind.setRemindDate(plan.getRemindDate());
                    planRemind.setStartDate(plan.getStartTime());
                    planRemind.setCalendarId(calendarId);
                    EltetecApplication application = (EltetecApplication) context.getApplicationContext();
                    application.getEntityManager().persist(planRemind);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断之前是否已经保存过提醒了，若进行了修改操作则进行系统日历提醒更新
     * 
     * @param context 上下文
     * @param plan 需要进行日程提醒的日程
     * @param planRemind 本地数据库已经保存的提醒记录
     */
    private static void check(Context context, Plan plan, PlanRemind planRemind) {
        // Relies on the plan's start time, remind date and title being non-null, which
        // updateRemind tests before calling.
        try {
            /** 判断日程的开始时间、提醒时间及内容是否发生过变化 **/
            if (plan.getStartTime().getTime() != planRemind.getStartDate().getTime()
                    || plan.getRemindDate().getTime() != planRemind.getRemindDate().getTime()
                    || !plan.getTitle().equals(planRemind.getContent())) {
                // Nothing changes when the stored row has no calendar id, and nothing at all when
                // start time, remind time and title all match.
                if (planRemind.getCalendarId() != null) {
                    /** 之前已经建立过日历提醒，需要进行取消 **/
                    int re = TaskCalendarRemind.removeRemind(context, planRemind.getCalendarId());
                    // A new event is created only once the old one is gone, whether removed here
                    // or already deleted from the calendar, which avoids duplicates.
                    if (re >= 0) {
                        /** 重新进行日历提醒 **/
                        if (plan.getRemindDate() != null && !TextUtils.isEmpty(plan.getTitle())
                                && plan.getRemindDate().getTime() > new Date().getTime()
                                && plan.getPlanState() == PlanState.NORMAL) {
                            // The event is built with the same title truncation, minute lead time
                            // and end-time rules as newRemind; only the body wording differs.
                            TaskCalendarRemind remind = new TaskCalendarRemind();
                            StringBuffer str = new StringBuffer();
                            str.append("管信日程提醒：");
                            if (plan.getTitle().length() >= 5) {
                                str.append(plan.getTitle().substring(0, 5)).append("……");
                            } else {
                                str.append(plan.getTitle());
                            }
                            remind.setTitle(str.toString());
                            StringBuffer content = new StringBuffer();
                            content.append("您于");
                            content.append(DateUtil.dateToString(plan.getStartTime(), "yyyy年M月d HH点mm分"));
                            content.append("将会有一个新的日程计划");
                            content.append("\n");
                            content.append("内容：").append(plan.getTitle());
                            remind.setContent(content.toString());
                            int min = (int) ((plan.getStartTime().getTime() - plan.getRemindDate().getTime()) / 1000 / 60);
                            remind.setRemindMinutes(min);
                            remind.setStareTime(plan.getStartTime());
                            if (plan.getPlanUsedTime() > 0) {
                                Date endTime = new Date(plan.getStartTime().getTime() + plan.getPlanUsedTime() * 60 * 1000);
                                remind.setEndTime(endTime);
                            }
                            long calendarId = remind.setCalendarRemind(context);
                            // The existing row is updated in place, matched by the plan id passed
                            // as a string. Its dates go in as strings from DateUtil's default
                            // format rather than as Date objects.
                            if (calendarId > 0) {
                                ContentValues values = new ContentValues();
                                values.put(PlanRemind.CALENDAR_ID, calendarId);
                                values.put(PlanRemind.CONTENT, plan.getTitle());
                                values.put(PlanRemind.REMIND_DATE, DateUtil.dateToString(plan.getRemindDate()));
                                values.put(PlanRemind.START_DATE, DateUtil.dateToString(plan.getStartTime()));
                                EltetecApplication application = (EltetecApplication) context.getApplicationContext();
                                application.getEntityManager().update(
                                        PlanRemind.class,
                                        values,
                                        QueryWhereUtil.toWhereClause(PlanRemind.PLAN_ID),
                                        new Object[] {String.valueOf(plan.getId())});
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据传入的日程主键获取本地提醒对象
     * 
     * @param planId 日程主键
     * @param context 上下文
     * @return 本地数据库的日历提醒对象
     */
    public static PlanRemind getRemind(Long planId, Context context) {
        // Returns null when the lookup throws PersistException, which callers cannot tell apart
        // from a missing row.
        PlanRemind planRemind = null;
        EltetecApplication application = (EltetecApplication) context.getApplicationContext();
        try {
            planRemind = application.getEntityManager().get(PlanRemind.class, planId);
        } catch (PersistException e) {
            e.printStackTrace();
        }
        return planRemind;
    }

    ///////////////////////////// 提醒中心 ///////////////////////////////////

    /**
     * 主要进行待执行的桌面便签的日历提醒操作
     * <ul>
     * <li>提醒时间>当前系统时间的记录进行处理</li>
     * <li>本地数据库已经对记录进行提醒的操作，再次判断如果修改过 提醒主要内容就重新设置一次</li>
     * <li>本地数据库没有处理过的记录在系统日历中添加一次提醒</li>
     * </ul>
     * 
     * @param recordTime 需要进行提醒的记录
     * @param context 上下文
     */
    public static void updateRemind2RecordTime(final RecordTime recordTime, final Context context) {
        // Single-record version of updateRemind: a null record returns at once, and no plan state
        // is checked anywhere on this path.
        if (recordTime != null) {
            Thread t = new Thread() {
                public void run() {
                    try {
                        /** 在提醒时间内的记录才能进行提醒 **/
                        if (recordTime.getRecordId() != null && recordTime.getRemindTime() != null
                                && !TextUtils.isEmpty(recordTime.getContent())
                                && recordTime.getRemindTime().getTime() >= new Date().getTime()) {
                            // The record id is looked up in the same PLAN_ID column that holds
                            // plan ids.
                            PlanRemind planRemind = PlanRemind.getRemind(recordTime.getRecordId(), context);
                            if (planRemind != null) {
                                /** 本地已经有提醒了需要判断提醒时间是否修改了
                                 * 如果修改了重新进行提醒设置
                                 */
                                PlanRemind.check2RecordTime(context, recordTime, planRemind);
                            } else {
                                PlanRemind.newRemind2RecordTime(context, recordTime);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            t.setDaemon(true);
            t.start();
        }
    }

    /**
     * 判断之前是否已经保存过提醒了，若进行了修改操作则进行系统日历提醒更新
     * 
     * @param context 上下文
     * @param recordTime 需要进行日程提醒的记录
     * @param planRemind 本地数据库已经保存的提醒记录
     */
    private static void check2RecordTime(Context context, RecordTime recordTime, PlanRemind planRemind) {
        // Only remind time and content are compared, since for a desk note the stored start date
        // equals the remind time.
        try {
            /** 判断桌面便签的提醒时间及内容是否发生过变化 **/
            if (recordTime.getRemindTime().getTime() != planRemind.getRemindDate().getTime()
                    || !recordTime.getContent().equals(planRemind.getContent())) {
                if (planRemind.getCalendarId() != null) {
                    /** 之前已经建立过日历提醒，需要进行取消 **/
                    int re = TaskCalendarRemind.removeRemind(context, planRemind.getCalendarId());
                    // As in check, a new event is made only when removing the old one returned
                    // zero or more.
                    if (re >= 0) {
                        /** 重新进行日历提醒 **/
                        if (recordTime.getRemindTime() != null && !TextUtils.isEmpty(recordTime.getContent())
                                && recordTime.getRemindTime().getTime() > new Date().getTime()) {
                            TaskCalendarRemind remind = new TaskCalendarRemind();
                            StringBuffer str = new StringBuffer();
                            str.append("管信日程提醒：");
                            if (recordTime.getContent().length() >= 5) {
                                str.append(recordTime.getContent().substring(0, 5)).append("……");
                            } else {
                                str.append(recordTime.getContent());
                            }
                            remind.setTitle(str.toString());
                            StringBuffer content = new StringBuffer();
                            content.append("您于");
                            // For desk notes the body shows the remind time, since there is no
                            // separate start time.
                            content.append(DateUtil.dateToString(recordTime.getRemindTime(), "yyyy年M月d HH点mm分"));
                            content.append("将会有一个新的日程计划");
                            content.append("\n");
                            content.append("内容：").append(recordTime.getContent());
                            remind.setContent(content.toString());
                            // The event starts at the remind time; no lead minutes or end time are
                            // set for desk notes.
                            remind.setStareTime(recordTime.getRemindTime());
                            long calendarId = remind.setCalendarRemind(context);
                            if (calendarId > 0) {
                                ContentValues values = new ContentValues();
                                values.put(PlanRemind.CALENDAR_ID, calendarId);
                                values.put(PlanRemind.CONTENT, recordTime.getContent());
                                values.put(PlanRemind.REMIND_DATE, DateUtil.dateToString(recordTime.getRemindTime()));
                                // START_DATE is written with the remind time too, keeping it equal
                                // to REMIND_DATE for these rows.
                                values.put(PlanRemind.START_DATE, DateUtil.dateToString(recordTime.getRemindTime()));
                                EltetecApplication application = (EltetecApplication) context.getApplicationContext();
                                application.getEntityManager().update(
                                        PlanRemind.class,
                                        values,
                                        QueryWhereUtil.toWhereClause(PlanRemind.PLAN_ID),
                                        new Object[] {String.valueOf(recordTime.getRecordId())});
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进行系统日历提醒
     * 
     * @param recordTime 桌面便签
     */
    private static void newRemind2RecordTime(Context context, RecordTime recordTime) {
        // Same filter as the entry point, but with a strictly later remind time. A calendar id of
        // 0 or less stores nothing, and exceptions are caught and printed.
        try {
            /** 在提醒时间内的桌面便签才进行系统日历提醒 **/
            if (recordTime.getRemindTime() != null && !TextUtils.isEmpty(recordTime.getContent())
                    && recordTime.getRemindTime().getTime() > new Date().getTime()) {
                TaskCalendarRemind remind = new TaskCalendarRemind();
                StringBuffer str = new StringBuffer();
                str.append("管信日程提醒：");
                if (recordTime.getContent().length() >= 5) {
                    str.append(recordTime.getContent().substring(0, 5)).append("……");
                } else {
                    str.append(recordTime.getContent());
                }
                remind.setTitle(str.toString());
                StringBuffer content = new StringBuffer();
                content.append("您于");
                content.append(DateUtil.dateToString(recordTime.getRemindTime(), "yyyy年M月d HH点mm分"));
                content.append("有一个新的日程计划");
                content.append("\n");
                content.append("内容：").append(recordTime.getContent());
                remind.setContent(content.toString());
                remind.setStareTime(recordTime.getRemindTime());
                long calendarId = remind.setCalendarRemind(context);
                if (calendarId > 0) {
                    PlanRemind planRemind = new PlanRemind();
                    planRemind.setPlanId(recordTime.getRecordId());
                    planRemind.setContent(recordTime.getContent());
                    planRemind.setRemindDate(recordTime.getRemindTime());
                    // Start and remind dates both get the remind time, so check2RecordTime later
                    // needs to compare only one of them.
                    planRemind.setStartDate(recordTime.getRemindTime());
                    planRemind.setCalendarId(calendarId);
                    EltetecApplication application = (EltetecApplication) context.getApplicationContext();
                    application.getEntityManager().persist(planRemind);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
