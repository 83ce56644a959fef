/*
 * Keeps task records in the app's content provider, resolves display names for task members, and
 * asks a remote service for a task's member list. Tasks are converted between TaskInfo and
 * provider rows by two mapping methods that use the same columns, and one shared instance holds
 * the context.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.ImUnifyContact;
import com.bradatro.oa.im.imtask.TaskInfo;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.util.DateUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;
import com.syrenia.im.protocol.packet.Message;

import org.json.JSONObject;

public class TaskService {
    /**
     * Created on the first newTaskService call with that call's context; the private constructor
     * makes this the only way to get an instance.
     */
    private static TaskService TASKSERVICE = null;
    private Context context;

    private TaskService(Context context){
        this.context = context;
    }
    public static TaskService newTaskService(Context context) {
        if (TASKSERVICE == null) {
            TASKSERVICE = new TaskService(context);
        }
        return TASKSERVICE;
    }

    /**
     * Date columns are parsed only when the stored string is non-null, so a task saved without a
     * date reads back with that field unset.
     */
    private TaskInfo cursor2TaskInfo(Cursor cursor) {
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
        taskInfo.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
        taskInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
        if (cursor.getString(cursor.getColumnIndex("plannedFinishDate")) != null) {
            taskInfo.setPlannedFinishDate(DateUtil.stringToDate(cursor.getString(cursor.getColumnIndex("plannedFinishDate"))));
        }
        if (cursor.getString(cursor.getColumnIndex("sendTime")) != null) {
            taskInfo.setSendTime(DateUtil.stringToDate(cursor.getString(cursor.getColumnIndex("sendTime"))));
        }
        taskInfo.setSender(cursor.getString(cursor.getColumnIndex("sender")));
        taskInfo.setSenderName(cursor.getString(cursor.getColumnIndex("senderName")));
        taskInfo.setPrincipal(cursor.getString(cursor.getColumnIndex("principal")));
        taskInfo.setPrincipalName(cursor.getString(cursor.getColumnIndex("principalName")));
        return taskInfo;
    }
    /**
     * Dates that are not set are left out of the values rather than stored as null, and
     * cursor2TaskInfo reads them back as absent.
     */
    private ContentValues toContentValues(TaskInfo taskInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("taskId", taskInfo.getTaskId());
        contentValues.put("subject", taskInfo.getSubject());
        contentValues.put("content", taskInfo.getContent());
        if (taskInfo.getPlannedFinishDate() != null) {
            contentValues.put("plannedFinishDate", DateUtil.dateToString(taskInfo.getPlannedFinishDate()));
        }
        if (taskInfo.getSendTime() != null) {
            contentValues.put("sendTime", DateUtil.dateToString(taskInfo.getSendTime()));
        }
        contentValues.put("sender", taskInfo.getSender());
        contentValues.put("senderName", taskInfo.getSenderName());
        contentValues.put("principalName", taskInfo.getPrincipalName());
        contentValues.put("principal", taskInfo.getPrincipal());
        return contentValues;
    }

    /**
     * Returns the task from the first matching row, or null. taskId must be non-null, and the
     * finally block closes the cursor on every path, including the early return.
     */
    public TaskInfo getTaskInfo(Long taskId) {
        Cursor cursor = null;
        String where = CursorUtil.getWhere("taskId", taskId.toString());
        try {
            cursor = context.getContentResolver().query(TaskInfo.CONTENT_URI, null, where, null, null);
            if (cursor.moveToNext()) {
                TaskInfo taskInfo = cursor2TaskInfo(cursor);
                return taskInfo;
            }
            return null;
        } finally {
            CursorUtil.close(cursor);
        }
    }

    /**
     * Deletes any rows with this taskId before inserting, so saving replaces a stored task instead
     * of adding a second row for the same id.
     */
    public void saveTaskInfo(TaskInfo taskInfo) {
        context.getContentResolver().delete(TaskInfo.CONTENT_URI,
                CursorUtil.getWhere("taskId", taskInfo.getTaskId().toString()), null);
        context.getContentResolver().insert(TaskInfo.CONTENT_URI, toContentValues(taskInfo));
    }

    /**
     * Looks up the raw protocol message for the stored message id and hands it to the Message
     * overload.
     */
    public String getTaskMemberShowName(String account, ImMessage imMessage) {
        Message message = MessageService.newMessageService(context)
                .getRawMessage(imMessage.getMsgId());
        return getTaskMemberShowName(account, message);
    }

    /**
     * A contact marked as a colleague supplies its own name. Otherwise the message's string
     * attribute 101 is used when present, and the account itself is the last fallback. Example: an
     * account with no colleague entry and no attribute 101 is shown as the account string.
     */
    public String getTaskMemberShowName(String account, Message message) {
        RosterService rosterService = RosterService.newInstance(context);
        ImUnifyContact unifyContact = rosterService.getImUnifyContact(account);
        String defaultShowName = account;
        if (unifyContact != null && unifyContact.getColleague()) {
            defaultShowName = unifyContact.getName();
        } else {// 不在通讯录
            String showName = message.getStringAttribute(101);
            if (showName != null) {
                defaultShowName = showName;
            }
        }
        return defaultShowName;
    }

    /**
     * Calls the remote getTaskMember operation with a JSON body that holds only taskId and shows
     * the loading text from resources; results arrive through the success and failure callbacks,
     * not as a return value.
     */
    public void getTaskMember(String taskId, SuccessCallback<JSONObject> callback,
                              FailureCallback errcallback) {
        JSONObject requestBody = JsonHelper.toJsonObject("taskId", taskId);
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(context, "getTaskMember", requestBody, context
                        .getResources().getString(R.string.loading), callback,
                errcallback);

    }
}
