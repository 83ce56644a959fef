/*
 * Keeps a persistent queue of PooledJob instances that run once the IM connection is up, and
 * retries them across connection drops. New jobs are posted through a Handler, saved in JobStore
 * as a class name plus serialized state, and given a JobWorker on a cached thread pool. start()
 * registers the pool as a connection listener. The first success() callback rebuilds stored jobs
 * by reflection and starts workers for those without one, and every success() wakes waiting
 * workers. Each worker waits while disconnected, runs execute(), then records completion or error
 * in the store.
 */
package com.bradatro.platform.job;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imconnectionservice.connectnotification.ConnectTransferHandler;
import com.bradatro.oa.im.imconnectionservice.connectnotification.ConnectType;
import com.bradatro.platform.job.store.JobItem;
import com.bradatro.platform.job.store.JobStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.util.ConcurrentHashSet;

public class JobPool implements ConnectTransferHandler {
    private static final int MSG_START_POOL = 200001;
    private static final int MSG_ADD_JOB = 200002;

    private Context context;
    private JobStore jobStore;

    /**
     * Workers that are still waiting or running. A worker removes itself when its job completes or
     * fails fatally, and hasWorkerFor scans this set so a stored job never gets a second worker.
     */
    private ConcurrentHashSet<JobWorker> workers = new ConcurrentHashSet<JobWorker>();
    private ExecutorService threadPool;

    /**
     * False until the first success() has loaded the stored jobs, so the store is read for startup
     * only once per pool.
     */
    private boolean started;

    /**
     * Built without a Looper argument, the Handler binds to the Looper of the thread that
     * constructs JobPool. addJobInternal and listener registration therefore run on that thread,
     * in posting order.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_POOL: {
                    ServiceUtils.addConnectListener(context, JobPool.this);
                }
                break;
                case MSG_ADD_JOB: {
                    addJobInternal((PooledJob) msg.obj);
                }
                break;
                default:
                    break;
            }
        }
    };

    public JobPool(Context context) {
        threadPool = Executors.newCachedThreadPool();
        this.context = context;
        jobStore = new JobStore(this.context);
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Any thread may call this; the job is stored and started later on the handler's thread.
     */
    public void addJob(PooledJob job) {
        Message msg = handler.obtainMessage(MSG_ADD_JOB, job);
        handler.sendMessage(msg);
    }

    /**
     * The job is persisted before its worker starts, so it carries its store row id and survives a
     * restart even if it has not yet run. A job added before any connection still gets a worker at
     * once, and that worker waits in run() until connected.
     */
    private void addJobInternal(PooledJob job) {
        job.setApplicationContext(context);
        Map<String, Object> state = new HashMap<String, Object>();
        job.saveState(state);
        byte[] bytes = serializeState(state);
        long jobId = jobStore.addJobItem(job.getClass().getName(), bytes);
        job.setId(jobId);

        JobWorker worker = new JobWorker(job,new Object());
        workers.add(worker);
        threadPool.submit(worker);
    }

    /**
     * Only registers the connection listener; stored jobs are loaded later, on the first success()
     * callback.
     */
    public void start() {
        Message msg = handler.obtainMessage(MSG_START_POOL);
        handler.sendMessage(msg);
    }

    private void validateState(Map<String, Object> state) throws IOException {
        for (Object o : state.values()) {
            if (o != null) {
                if (!(o instanceof Serializable)) {
                    throw new IOException("state value can not serialize");
                }
            }
        }
    }

    /**
     * On an IOException, such as a state value that is not Serializable, the stack trace is
     * printed and an empty byte array is stored instead.
     */
    private byte[] serializeState(Map<String, Object> state) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(state);
            oos.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * Any failure, including reading the empty array written by a failed serializeState, yields an
     * empty map, so restoreState then receives no saved keys.
     */
    private Map<String, Object> deserializeState(byte[] bytes) {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        try {
            ObjectInputStream ois = new ObjectInputStream(bis);
            return (Map<String, Object>) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new HashMap<String, Object>();
    }

    /**
     * For each stored item the job is recreated and its state restored. A job whose isComplete()
     * is already true is marked completed in the store, and a job whose id already has a worker,
     * e.g. one started by addJob before the first connection, is skipped.
     */
    private void startInternal() {
        List<JobItem> items = jobStore.getAllJobItems();
        for (JobItem item : items) {
            PooledJob job = createPoolJob(item.getJobClassName());
            if (job != null) {
                job.setId(item.getId());
                job.setApplicationContext(context);
                Map<String, Object> state = deserializeState(item.getBundleData());
                job.restoreState(state);

                if(job.isComplete()){
                    jobStore.setJobCompleted(job.getId());
                    continue;
                }
                if (hasWorkerFor(item.getId())) {
                    continue;
                }
                JobWorker worker = new JobWorker(job,new Object());
                workers.add(worker);
                threadPool.submit(worker);
            }
        }
    }

    private boolean hasWorkerFor(long jobId) {
        for (JobWorker worker : workers) {
            if (worker.job.getId() == jobId) {
                return true;
            }
        }
        return false;
    }

    /**
     * newInstance needs a loadable class with an accessible no-argument constructor; otherwise the
     * error is logged, null is returned and the stored item is skipped.
     */
    private PooledJob createPoolJob(String jobClass) {
        try {
            return (PooledJob) Class.forName(jobClass).newInstance();
        } catch (Exception e) {
            Log.d("syrenia_log", "Error on create job instance", e);
        }
        return null;
    }


    /**
     * Both branches notify all current workers, and only the first call loads stored jobs. If
     * loading throws, the exception is swallowed and started stays false, so the next success()
     * loads again.
     */
    @Override
    public void success() {
        try {
            if (!started) {
                startInternal();
                started = true;
                for (JobWorker worker : workers) {
                    worker.notifyConnected();
                }
            }else{
                for (JobWorker worker : workers) {
                    worker.notifyConnected();
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void fail(ConnectType connectFailType) {

    }

    /**
     * Each worker gets its own lock object from the pool, so notifyConnected wakes only this
     * worker's wait.
     */
    private class JobWorker implements Runnable {
        private PooledJob job;
        private Object lock;

        private JobWorker(PooledJob job, Object lock) {
            this.job = job;
            this.lock = lock;
        }

        public void notifyConnected() {
            synchronized (lock) {
                lock.notifyAll();
            }

        }

        @Override
        public void run() {
            while (true) {
                // While disconnected, the worker waits on its lock until success() calls
                // notifyConnected or the thread is interrupted, then checks the connection again.
                boolean connected = ServiceUtils.isConnected(context);
                if (!connected) {
                    synchronized (lock) {
                        try {
                            Log.d("syrenia_log", "Job is waiting for connection");
                            lock.wait();
                        } catch (InterruptedException e) {

                        }
                        continue;
                    }
                }else{
                    Log.d("syrenia_log", "Job -- connection available");
                }
                try {
                    job.execute();
                    // Completion is recorded only after execute() returns normally; the worker
                    // then leaves the set and its thread ends.
                    jobStore.setJobCompleted(job.getId());
                    workers.remove(this);
                    break;
                } catch (ConnectionBrokenException e) {
                    continue;
                } catch (FatalJobException e) {
                    //set job status to error
                    jobStore.setJobError(job.getId());
                    workers.remove(this);
                    break;
                }
            }
        }
    }
}
