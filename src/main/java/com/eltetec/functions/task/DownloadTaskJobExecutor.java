/*
 * Fetches a single task record from the server and stores it locally, running each fetch as a
 * queued pool job. Callers pass a task id to downloadTask, which wraps it in a
 * DownloadTaskPoolTask and hands it to the inherited pool. When the pool runs the job, it first
 * checks the local store for that id and stops if a row exists. Otherwise it sends a command
 * packet, blocks until the reply with the same packet id arrives, and persists the parsed TaskInfo
 * through TaskService.
 */
package com.eltetec.functions.task;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.chat.taskchat.TaskService;
import com.eltetec.client.ImException;
import com.eltetec.client.PacketFilter;
import com.eltetec.db.PersistException;
import com.eltetec.entity.TaskInfo;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.job.AbstractPoolJobExecutor;
import com.eltetec.services.job.PoolTask;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.invoke.CmdUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DownloadTaskJobExecutor extends AbstractPoolJobExecutor {
    public final static String KEY = "DOWNLOAD_TASK_JOB";

    /**
     * Supplies no pending jobs, so this executor starts with an empty queue and only runs what
     * downloadTask adds.
     */
    @Override
    protected List<PoolTask> load() {
        return new ArrayList<>();
    }

    /**
     * Reports a limit of one working task to the pool base class.
     */
    @Override
    protected int getMaxWorkingTasks() {
        return 1;
    }

    /**
     * A null id is dropped silently rather than queued.
     */
    public void downloadTask(String taskId) {
        if(taskId != null) {
            addTask(new DownloadTaskPoolTask(taskId));
        }
    }

    /**
     * One download job per task id; the TaskService instance is looked up when the job is built,
     * using the executor's inherited application.
     */
    private class DownloadTaskPoolTask implements PoolTask {
        private String taskId;
        private TaskService taskService;

        private DownloadTaskPoolTask(String taskId) {
            this.taskId = taskId;
            taskService = TaskService.getInstance(application);
        }

        @Override
        public String getTaskId() {
            return taskId;
        }

        @Override
        public String getTaskDescription() {
            return "download task for :" + taskId;
        }

        /**
         * Set by initialize and reported by isInitialized; nothing else in this job reads it.
         */
        private boolean initialized;

        @Override
        public void initialize(EltetecApplication application) {
            initialized = true;
        }

        @Override
        public boolean onError(Throwable t) {
            return false;
        }

        @Override
        public void reset() { }

        @Override
        public void cleanup() { }

        @Override
        public boolean isInitialized() {
            return initialized;
        }

        @Override
        public void cancel() { }

        @Override
        public void onCancelFromQueue() { }

        /**
         * Whatever fails below is logged and swallowed, so run never throws and a failed download
         * is not retried here.
         */
        @Override
        public void run() {
            // The lookup counts TaskInfo rows whose TASK_ID equals this job's id; any count above
            // zero ends the job without a network call.
            try {
                // task already stored locally
                if(application.getEntityManager().count(TaskInfo.class,
                        QueryWhereUtil.toWhereClause("TASK_ID"), new Object[]{taskId}) > 0) {
                    return;
                }
            } catch (PersistException e) {
                // A failed lookup is only logged, and the job goes on to fetch the task.
                Logger.e(e.getMessage(), e);
            }
            // The request body is a JSON object with the single key taskId, sent as string
            // attribute 2; attribute 1 carries the command name.
            JSONObject params = JsonUtil.toJsonObject("taskId", taskId);
            // Declared final because the anonymous reply filter below compares its packet id.
            final Command cmd = new Command();
            cmd.setFrom(new PeerId(application.getUserPreference().getUserId()));
            // The recipient peer has an empty first part and the user's company account domain.
            cmd.setTo(new PeerId("", application.getUserPreference().getUserInfo().getCompanyAccountDomain()));
            cmd.setCommandType(0);
            cmd.setCommandId(255);

            cmd.setStringAttribute(1, CmdUrl.taskGetTaskChat.name());
            cmd.setStringAttribute(2, params.toString());
            try {
                // Blocks this pool thread until a Command whose id equals the sent command's id is
                // received; other packets on the connection are ignored by the filter.
                Command ret = (Command)application.getImService().getConnection()
                        .sendPacketAndWait(cmd, new PacketFilter() {
                    @Override
                    public boolean accept(Packet packet) {
                        boolean equals = false;
                        if (packet instanceof Command) {
                            Command r = (Command) packet;
                            equals = r.getId().equals(cmd.getId());
                        }
                        return equals;
                    }
                });
                // command type 2 marks an error reply
                if(ret.getCommandType() == 2) {
                    // The thrown ImException carries the reply's attribute 1 text and is logged by
                    // the catch below.
                    throw new ImException(ret.getStringAttribute(1));
                }
                String res = ret.getStringAttribute(1);
                if(res != null) {
                    // The reply must be JSON with "success" true and a "messages" object; a
                    // missing "success" key makes getBoolean throw, which is caught and logged.
                    JSONObject result = new JSONObject(res);
                    if (result.getBoolean("success") && result.has("messages")) {
                        TaskInfo info = taskService
                                .getTaskInfo(result.getJSONObject("messages"));
                        // A null TaskInfo from the service is skipped, so nothing is persisted for
                        // it.
                        if (info != null) {
                            taskService.persistTask(info);
                        }
                    }
                }
            } catch(Exception e) {
                Logger.e(e.getMessage(), e);
            }
        }
    }

}
