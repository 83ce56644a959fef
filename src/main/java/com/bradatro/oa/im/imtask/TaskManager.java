/*
 * Performs task operations as remote calls through the service handler. Each method writes its
 * arguments into a JSON object and sends it as a string under a fixed operation name through
 * rpcCall. The reply's success flag then decides whether the method returns or throws
 * TaskException carrying the reply's errors text. ImException and JSONException are wrapped into
 * TaskException as well, so callers catch one type. getTaskChat and createTask turn the reply's
 * messages object into a TaskInfo wrapped in a TaskChat, and saveTask2Db runs getTaskChat on a
 * background thread and stores the result through TaskService.
 */
package com.bradatro.oa.im.imtask;

import android.content.Context;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.im.imconnectionservice.SyreniaServiceHandler;
import com.bradatro.oa.im.imconnectionservice.TaskService;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.platform.service.JsonHelper;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.client.ImException;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务管理
 *
 */
public class TaskManager implements IOaInterface {
    /**
     * Prefix that getTaskDomain joins to the company account domain.
     */
    public static final String TAG_TASK = "task.";
    
    ImConnection connection;
    SyreniaServiceHandler serviceHandler;

    /**
     * Both collaborators are taken as given; every remote call below goes through serviceHandler.
     */
    public TaskManager(ImConnection connection, SyreniaServiceHandler serviceHandler){
        this.connection = connection;
        this.serviceHandler = serviceHandler;
    }

    /**
     * 任务service
     *
     * @param context
     * @return
     */
    public static String getTaskDomain(Context context) {
    	// The application context must be an OaApplication, or this cast throws
    	// ClassCastException.
    	OaApplication application = (OaApplication) context.getApplicationContext();
    	
        return TAG_TASK + application.getCompanyAccountMgr().getCompanyAccountDomain();
    }

    /**
     * 根据任务ID查询TaskChat
     *
     * @param taskId
     * @return
     * @throws TaskException
     */
    public TaskChat getTaskChat(Long taskId) throws TaskException {

        JSONObject params = new JSONObject();
        JsonHelper.setLong(params, "taskId", taskId);
        try {
            // Sends the parameters as a JSON string and receives the reply as a string; a
            // malformed reply surfaces as TaskException through the JSONException handler.
            String ret = serviceHandler.rpcCall("taskGetTaskChat",
                    params.toString());
            JSONObject obj = new JSONObject(ret);
            boolean success = obj.getBoolean("success");
            // A false success flag turns the errors text into a TaskException; if errors is
            // missing, getString throws JSONException, and that is wrapped instead.
            if (!success) {
                throw new TaskException(obj.getString("errors"));
            }
            JSONObject message = obj.getJSONObject("messages");
            TaskInfo taskInfo = new TaskInfo();

            // content and sendTime are optional in the reply and become null when absent; every
            // other field read below is required, and a missing one aborts with TaskException.
            taskInfo.setContent(message.has("content") ? message.getString("content") : null);
            // Dates arrive as epoch milliseconds, so a value of 86400000 becomes one day after the
            // epoch.
            taskInfo.setPlannedFinishDate(new Date(message.getLong("plannedFinishDate")));
            taskInfo.setSendTime(message.has("sendTime") ? new Date(message.getLong("sendTime")) : null);
            taskInfo.setPrincipal(message.getString("principal"));
            taskInfo.setPrincipalName(message.getString("principalName"));
            taskInfo.setSender(message.getString("sender"));
            taskInfo.setSenderName(message.getString("senderName"));
            taskInfo.setState(message.getString("state"));
            taskInfo.setStateName(message.getString("stateName"));
            taskInfo.setSubject(message.getString("subject"));
            // The id is taken from the argument rather than the reply, unlike createTask.
            taskInfo.setTaskId(taskId);

            return new TaskChat(this, taskInfo);

        } catch (ImException e) {
            throw new TaskException(e.getMessage(), e);
        } catch (JSONException e) {
            throw new TaskException(e.getMessage(), e);
        }
    }

    /**
     * 文件下载
     *
     * @param taskId
     * @param fileId
     * @param fileName
     * @throws TaskException
     */
    public void startFileDownload(Long taskId, Long fileId, String fileName)
            throws TaskException {

    }

    /**
     * 查询关闭-不返回结果
     *
     * @param taskId
     * @throws TaskException
     */
    public void queryClose(Long taskId) throws TaskException {

        JSONObject params = new JSONObject();
        JsonHelper.setLong(params, "taskId", taskId);
        try {
            // Only the success flag is checked; a true reply returns normally and its messages are
            // ignored.
            String ret = serviceHandler.rpcCall("taskQueryClose",
                    params.toString());
            JSONObject obj = new JSONObject(ret);
            boolean success = obj.getBoolean("success");
            if (!success) {
                throw new TaskException(obj.getString("errors"));
            }

        } catch (ImException e) {
            throw new TaskException(e.getMessage(), e);
        } catch (JSONException e) {
            throw new TaskException(e.getMessage(), e);
        }
    }

    /**
     * 退回-不返回结果
     *
     * @param taskId
     * @throws TaskException
     */
    public void returnBack(Long taskId) throws TaskException {

        JSONObject params = new JSONObject();
        JsonHelper.setLong(params, "taskId", taskId);
        try {
            // Same success-only handling as queryClose, under the taskReturnBack operation.
            String ret = serviceHandler.rpcCall("taskReturnBack",
                    params.toString());
            JSONObject obj = new JSONObject(ret);
            boolean success = obj.getBoolean("success");
            if (!success) {
                throw new TaskException(obj.getString("errors"));
            }

        } catch (ImException e) {
            throw new TaskException(e.getMessage(), e);
        } catch (JSONException e) {
            throw new TaskException(e.getMessage(), e);
        }
    }

    /**
     * 添加任务用户-不返回结果
     *
     * @param taskId
     * @param users
     * @throws TaskException
     */
    public void addTaskUser(Long taskId, TaskUserInfo[] users) throws TaskException {

        JSONObject params = new JSONObject();
        JsonHelper.setLong(params, "taskId", taskId);
        try {
            // users must not be null, because the enhanced for loop would throw
            // NullPointerException, which neither catch clause wraps; an empty array sends an
            // empty users list.
            JSONArray arr = new JSONArray();
            for (TaskUserInfo user : users) {
                JSONObject obj = new JSONObject();
                // Each user becomes an object holding userId and userName, in array order.
                obj.put("userId", user.getUserId());
                obj.put("userName", user.getUserName());
                arr.put(obj);
            }
            params.put("users", arr);
            String ret = serviceHandler.rpcCall("taskAddTaskUser",
                    params.toString());
            JSONObject obj = new JSONObject(ret);
            boolean success = obj.getBoolean("success");
            if (!success) {
                throw new TaskException(obj.getString("errors"));
            }

        } catch (ImException e) {
            throw new TaskException(e.getMessage(), e);
        } catch (JSONException e) {
            throw new TaskException(e.getMessage(), e);
        }
    }

    /**
     * 关闭-不返回结果
     *
     * @param taskId
     * @throws TaskException
     */
    public void close(Long taskId) throws TaskException {

        JSONObject params = new JSONObject();
        JsonHelper.setLong(params, "taskId", taskId);
        try {
            // Sends taskClose, which is a separate operation from taskQueryClose above; the reply
            // gets the same success check.
            String ret = serviceHandler.rpcCall("taskClose",
                    params.toString());
            JSONObject obj = new JSONObject(ret);
            boolean success = obj.getBoolean("success");
            if (!success) {
                throw new TaskException(obj.getString("errors"));
            }

        } catch (ImException e) {
            throw new TaskException(e.getMessage(), e);
        } catch (JSONException e) {
            throw new TaskException(e.getMessage(), e);
        }
    }

    /**
     * 重发消息-不返回结果
     *
     * @param taskId
     * @throws TaskException
     */
    public void resendMessages(Long taskId) throws TaskException {

    }

    /**
     * 创建任务并返回TaskChat
     *
     * @param subject
     * @param content
     * @param principal
     * @param cc
     * @param plannedFinishDate
     * @return
     * @throws TaskException
     */
    public TaskChat createTask(String subject, String content, String principal, String[] cc, Date plannedFinishDate)
            throws TaskException {

        JSONObject params = new JSONObject();
        try {
            params.put("subject", subject);
            params.put("content", content);
            params.put("principal", principal);
            // plannedFinishDate must not be null; it is sent as epoch milliseconds, and a null
            // date throws NullPointerException, which is not wrapped.
            params.put("plannedFinishDate", plannedFinishDate.getTime());
            JSONArray arr = new JSONArray();
            // A null cc list is sent as an empty array, so the cc key is always present.
            if (cc != null)
                for (String n : cc)
                    arr.put(n);
            params.put("cc", arr);
            String ret = serviceHandler.rpcCall("taskCreateTask",
                    params.toString());
            JSONObject obj = new JSONObject(ret);
            boolean success = obj.getBoolean("success");
            if (!success) {
                throw new TaskException(obj.getString("errors"));
            }
            JSONObject message = obj.getJSONObject("messages");
            TaskInfo taskInfo = new TaskInfo();

            taskInfo.setContent(message.has("content") ? message.getString("content") : null);
            taskInfo.setPlannedFinishDate(new Date(message.getLong("plannedFinishDate")));
            taskInfo.setSendTime(message.has("sendTime") ? new Date(message.getLong("sendTime")) : null);
            taskInfo.setPrincipal(message.getString("principal"));
            taskInfo.setPrincipalName(message.getString("principalName"));
            taskInfo.setSender(message.getString("sender"));
            taskInfo.setSenderName(message.getString("senderName"));
            taskInfo.setState(message.getString("state"));
            taskInfo.setStateName(message.getString("stateName"));
            taskInfo.setSubject(message.getString("subject"));
            // The new task's id comes from the reply, since none exists before the call.
            taskInfo.setTaskId(message.getLong("taskId"));

            return new TaskChat(this, taskInfo);

        } catch (ImException e) {
            throw new TaskException(e.getMessage(), e);
        } catch (JSONException e) {
            throw new TaskException(e.getMessage(), e);
        }
    }

    public void saveTask2Db(final Context context, final Long taskId) throws Exception {
        // A null id does nothing.
        if (null != taskId) {
            // The fetch and save run off the calling thread, so this returns before the task is
            // stored, and failures in either step are only printed, never reported to the caller.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        TaskChat taskChat = getTaskChat(taskId);
                        TaskInfo taskInfo = taskChat.getTaskInfo();
                        TaskService.newTaskService(context.getApplicationContext()).saveTaskInfo(taskInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // As a daemon thread it does not keep the JVM from exiting.
            thread.setDaemon(true);
            thread.start();
        }
    }
}
