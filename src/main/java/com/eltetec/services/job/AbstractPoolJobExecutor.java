/*
 * Runs submitted tasks on a fixed pool and allows at most one task per task id to be queued or
 * running at once. start() creates the pool, so initialize and start must both run before addTask.
 * A task that fails and asks for a retry is reset and parked. Each onConnected then requeues the
 * parked tasks together with what load() returns.
 */
package com.eltetec.services.job;

import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs PoolTasks on a pool of getMaxWorkingTasks() threads, one task per id at a time. The work
 * left over from before (load()) is queued whenever the connection comes up; a task whose onError
 * asks for it is queued again then too.
 */
public abstract class AbstractPoolJobExecutor implements JobExecutor, ConnectionAware {
    protected EltetecApplication application;
    private ExecutorService pool;
    /**
     * Maps each task id to its queued or running entry. addTask ignores an id already found here,
     * and an entry leaves the map when its run ends.
     */
    private Map<String, Entry> entries = new ConcurrentHashMap<String, Entry>();
    /**
     * Holds the tasks waiting for the next onConnected; access is guarded by synchronizing on the
     * list itself.
     */
    private List<PoolTask> retryTasks = new ArrayList<PoolTask>();

    protected abstract List<PoolTask> load();

    protected abstract int getMaxWorkingTasks();

    @Override
    public void initialize(EltetecApplication application) {
        this.application = application;
    }

    @Override
    public void start() {
        pool = Executors.newFixedThreadPool(getMaxWorkingTasks());
        if (application.getImService().isConnected()) {
            onConnected();
        }
    }

    public void addTask(PoolTask task) {
        synchronized (entries) {
            if (entries.containsKey(task.getTaskId())) {
                return;
            }
            // initialize runs once per task object, so a retried task keeps its earlier setup.
            if (!task.isInitialized()) {
                task.initialize(application);
            }
            Entry entry = new Entry(task);
            entries.put(task.getTaskId(), entry);
            entry.future = pool.submit(entry);
        }
    }

    public void cancelTask(String taskId) {
        synchronized (entries) {
            Entry entry = entries.get(taskId);
            if (entry == null) {
                return;
            }
            // Only a task that has not started can be taken off the queue. A running task, or one
            // whose future refuses to cancel, is asked to stop through its own cancel().
            if (!entry.running && entry.future.cancel(false)) {
                entries.remove(taskId);
                entry.task.onCancelFromQueue();
            } else {
                entry.task.cancel();
            }
        }
    }

    @Override
    public void onConnected() {
        List<PoolTask> tasks;
        synchronized (retryTasks) {
            tasks = new ArrayList<PoolTask>(retryTasks);
            retryTasks.clear();
        }
        try {
            // If load() fails, the failure is logged and the retried tasks are still queued.
            tasks.addAll(load());
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
        for (PoolTask task : tasks) {
            addTask(task);
        }
    }

    @Override
    public void onClosed() {
    }

    private class Entry implements Runnable {
        private PoolTask task;
        private Future<?> future;
        private volatile boolean running;

        private Entry(PoolTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            running = true;
            boolean retry = false;
            try {
                task.run();
            } catch (Throwable t) {
                Logger.e(task.getTaskDescription(), t);
                retry = task.onError(t);
            } finally {
                // The id is freed before the task is parked, so an addTask for the same id can
                // start a fresh run straight away.
                entries.remove(task.getTaskId());
                task.cleanup();
            }
            if (retry) {
                task.reset();
                synchronized (retryTasks) {
                    retryTasks.add(task);
                }
            }
        }
    }
}
