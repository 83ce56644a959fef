/*
 * Pairs one task's TaskInfo with the TaskManager that fetched or created it; only this package can
 * construct it, and both values are fixed.
 */
package com.bradatro.oa.im.imtask;

/**
 * 获取任务信息
 *
 */
public class TaskChat {
    private TaskManager taskManager;
    private TaskInfo taskInfo;

    TaskChat(TaskManager taskManager,
                     TaskInfo taskInfo){
        this.taskManager = taskManager;
        this.taskInfo = taskInfo;
    }

    public TaskInfo getTaskInfo(){
        return this.taskInfo;
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }
}
