package com.eltetec.services.job;

import com.eltetec.services.connectservice.EltetecApplication;

/**
 * A unit of work run by a job executor. It can be reset and refilled with new data, so one
 * instance may be executed more than once.
 */
public interface PoolTask extends Runnable {
    /**
     * 得到当前任务的id
     */
    public abstract String getTaskId();

    /**
     * 获取任务的描述
     * @return 任务描述
     */
    public abstract String getTaskDescription();

    /**
     * 清空任务中旧的任务数据，尽量是等到关联的资源释放。
     */
    public abstract void cleanup();

    /**
     * 重新设置Job,后面会重新填入数据重新执行。
     */
    public abstract void reset();

    /**
     * 任务的初始化工作。
     */
    void initialize(EltetecApplication application);
    /**
     * Lets the caller skip initialize when the task has already been initialized.
     */
    boolean isInitialized();

    /**
     * 如果在队列中线程要被取消了，回调这个方法
     */
    public abstract void onCancelFromQueue();

    /**
     * Handle the error
     * @return  true need to re-queue the task.
     */
    public abstract boolean onError(Throwable e);

    /**
     * Cancels the task. It is separate from onCancelFromQueue, which is only for a task that is
     * still waiting in the queue.
     */
    public void cancel();
}
