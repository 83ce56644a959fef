/*
 * Holds one task's details as a serializable bean and describes how such tasks are stored as rows
 * behind a content provider. The Entity annotation and PROJECTION list the same column names, and
 * CONTENT_URI addresses the table. taskExsit queries that table to check whether a row for a given
 * task id already exists. state and stateName live only on the object, since they are not among
 * the stored columns, while the userName column has no matching field here.
 */
package com.bradatro.oa.im.imtask;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bradatro.oa.im.improvider.Entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 任务列表
 *
 */
@Entity(table = TaskInfo.TABLE_NAME, uriIdentity = 26, fields = {
        "_id",
        TaskInfo.TASKID,
        TaskInfo.SUBJECT,
        TaskInfo.CONTENT,
        TaskInfo.PLANNEDFINISHDATE,
        TaskInfo.SENDTIME,
        TaskInfo.SENDER,
        TaskInfo.SENDERNAME,
        TaskInfo.PRINCIPALNAME,
        TaskInfo.PRINCIPAL,
        TaskInfo.USER_NAME
})
public class TaskInfo implements Serializable {
    public static final String TABLE_NAME = "TaskInfo";

    // Only fields with a matching column constant below are listed for storage.
    private Long taskId;
    private String subject;
    private String content;
    private Date plannedFinishDate;
    private Date sendTime;
    private String state;
    private String stateName;
    private String sender;
    private String senderName;
    private String principal;
    private String principalName;

    // Column names; the Entity field list and PROJECTION keep them in the same order, which keeps
    // TASKID at index 1 of PROJECTION.
    public static final String TASKID = "taskId";
    public static final String SUBJECT = "subject";
    public static final String CONTENT = "content";
    public static final String PLANNEDFINISHDATE = "plannedFinishDate";
    public static final String SENDTIME = "sendTime";
    public static final String SENDER = "sender";
    public static final String SENDERNAME = "senderName";
    public static final String PRINCIPALNAME = "principalName";
    public static final String PRINCIPAL = "principal";
    public static final String USER_NAME = "userName";

    // Must address the table the provider serves as TaskInfo; taskExsit queries through it.
    public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/TaskInfo");
    // Index 1 must stay TASKID because taskExsit builds its selection from PROJECTION[1];
    // inserting a column before it would change that query.
    public static final String[] PROJECTION = new String[]{"_id", TASKID, SUBJECT, CONTENT,
            PLANNEDFINISHDATE, SENDTIME, SENDER, SENDERNAME,
            PRINCIPALNAME, PRINCIPAL,USER_NAME};

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getPlannedFinishDate() {
        return plannedFinishDate;
    }

    public void setPlannedFinishDate(Date plannedFinishDate) {
        this.plannedFinishDate = plannedFinishDate;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getPrincipalName() {
        return principalName;
    }

    public void setPrincipalName(String principalName) {
        this.principalName = principalName;
    }

    // Returns true when at least one stored row has this task id, and false when none match or the
    // resolver returns no cursor.
    public static boolean taskExsit(Context mContext, Long taskId) throws Exception {
        boolean flage = false;
        // The id is concatenated into the selection, so taskId 42 gives "taskId = 42"; a null id
        // gives "taskId = null", which matches no rows in SQL.
        String where = PROJECTION[1] + " = " + taskId;
        Cursor c = mContext.getContentResolver().query(TaskInfo.CONTENT_URI, null, where, null, null);
        if (c != null) {
            // Only the first row matters, so the loop stops after one step.
            while (c.moveToNext()) {
                flage = true;
                break;
            }

            // Closes the cursor on both the found and the not-found path.
            if (c != null && !c.isClosed()) {
                c.close();
            }

        }
        return flage;
    }

    @Override
    public String toString() {
        return "TaskInfo{" +
                "taskId=" + taskId +
                ", subject='" + subject + '\'' +
                ", content='" + content + '\'' +
                ", plannedFinishDate=" + plannedFinishDate +
                ", sendTime=" + sendTime +
                ", state='" + state + '\'' +
                ", stateName='" + stateName + '\'' +
                ", sender='" + sender + '\'' +
                ", senderName='" + senderName + '\'' +
                ", principal='" + principal + '\'' +
                ", principalName='" + principalName + '\'' +
                '}';
    }
}
