/*
 * Registers one executor per job id, reachable by that id or by its exact class, and keeps every
 * executor in step with the session. The constructor fills the map, subscribes to connection and
 * login events, then initializes and starts each executor. Later events fan out to executors that
 * opt in: a completed login reaches those that are UserLoginLogoutListener, while connection close
 * and connect reach those that are ConnectionAware. The map is filled only in the constructor and
 * read afterwards.
 */
package com.eltetec.services.job;

import com.eltetec.chat.ctchat.CtImageFileDownloadJobExecutor;
import com.eltetec.chat.zone.ZoneFileDownloadJobExecutor;
import com.eltetec.chat.zone.ZoneFileUploadJobExecutor;
import com.eltetec.client.ConnectionListener;
import com.eltetec.client.ImConnection;
import com.eltetec.client.ImException;
import com.eltetec.functions.crm.crmpersonalcontact.carduploadservice.CardDownloadJobExecutor;
import com.eltetec.functions.crm.crmpersonalcontact.carduploadservice.PersonalContactCardUploadJobExecutor;
import com.eltetec.functions.inoutsign.InOutSignFileUploadJobExecutor;
import com.eltetec.functions.inoutsign.InoutFileDownloadJobExecutor;
import com.eltetec.functions.recordtime.RecordTimeFileUploadJobExecutor;
import com.eltetec.functions.recordtime.TimeFileDownloadJobExecutor;
import com.eltetec.functions.sign.SignUploadJobExecutor;
import com.eltetec.icon.DownloadIconJobExecutor;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.connectservice.UserLoginLogoutListener;
import com.eltetec.services.file.download.DownloadFileJobExecutor;
import com.eltetec.services.file.upload.OutgoingFileJobExecutor;
import com.eltetec.services.file.upload.SingleFileUploadJobExecutor;
import com.eltetec.services.geotrace.UploadGeoTracePointJobExecutor;
import com.eltetec.services.message.impl.SendMessageJobExecutor;
import com.eltetec.services.message.impl.SendMessagePerpetualJobExecutor;
import com.eltetec.services.webapp.AppDownloadJobExecutor;
import com.eltetec.services.webapp.invoke.WebAppInfoDownloadPerpetualJobExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JobManager implements UserLoginLogoutListener, ConnectionListener {
    /**
     * Keys are the ids callers pass to getJobExecutor(String); lookup is exact and case-sensitive,
     * so an id such as "Inout_FILE_DOWNLOAD_JOB" must be given with its mixed case.
     */
    private Map<String, JobExecutor> executorMap = new ConcurrentHashMap<String, JobExecutor>();

    public JobManager(EltetecApplication application) {
        executorMap.put("SEND_MESSAGE_JOB", new SendMessageJobExecutor());
        executorMap.put("SEND_MESSAGE_PERPETUAL_JOB", new SendMessagePerpetualJobExecutor());
        executorMap.put("DOWNLOAD_ICON_JOB", new DownloadIconJobExecutor());
        executorMap.put("UPLOAD_GEOTRACE_POINT", new UploadGeoTracePointJobExecutor());
        executorMap.put("SIGN_JOB", new SignUploadJobExecutor());
        executorMap.put("OUTGOING_FILE_JOB", new OutgoingFileJobExecutor());
        executorMap.put("DOWNLOAD_FILE_JOB", new DownloadFileJobExecutor());
        executorMap.put("INOUT_SIGNJOB_JOB", new InOutSignFileUploadJobExecutor());
        executorMap.put("Inout_FILE_DOWNLOAD_JOB", new InoutFileDownloadJobExecutor());
        executorMap.put("RECORD_FILE_UPLOAD", new RecordTimeFileUploadJobExecutor());
        executorMap.put("RECORDTIME_DOWNLOAD", new TimeFileDownloadJobExecutor());
        executorMap.put("ZONE_FILE_DOWNLOAD", new ZoneFileDownloadJobExecutor());
        executorMap.put("ZONE_FILE_UPLOAD", new ZoneFileUploadJobExecutor());
        executorMap.put("PERSONAL_CONTACT_CARD_JOB", new PersonalContactCardUploadJobExecutor());
        executorMap.put("CARD_DOWNLOAD_JOB", new CardDownloadJobExecutor());
        executorMap.put("SINGLE_OUTGOING_FILE_JOB", new SingleFileUploadJobExecutor());
        executorMap.put("CTIMAGE_DOWNLOAD_JOB", new CtImageFileDownloadJobExecutor());
        executorMap.put("APP_DOWNLOAD_JOB", new AppDownloadJobExecutor());
        executorMap.put("WEB_APP_INFO_DOWNLOAD_PERPETUAL_JOB", new WebAppInfoDownloadPerpetualJobExecutor());
        application.getImService().getConnection().addConnectionListener(this);
        application.addUserLoginLogoutListener(this);
        //初始化executor
        for (JobExecutor exec : executorMap.values()) {
            // Each executor is initialized and started before the next one is touched, and
            // ConcurrentHashMap iteration has no defined order, so no executor can count on
            // another being initialized when its start runs.
            exec.initialize(application);
            exec.start();
        }
    }


    /**
     * 可以通过传Executor的Class检索该Job执行器。
     *
     * @param clz Job执行器的Class
     * @return 与该Class对应的Executor实例对象
     */
    public <T extends JobExecutor> T getJobExecutor(Class<T> clz) {
        // Linear scan comparing runtime classes with equals, so a subclass or an interface type
        // never matches; each class is registered once here, so the first hit is the only one.
        JobExecutor executor = null;
        for (JobExecutor ex : executorMap.values()) {
            if (ex.getClass().equals(clz)) {
                executor = ex;
                break;
            }
        }
        // Class.cast passes null through, so an unregistered class yields null rather than an
        // exception.
        return clz.cast(executor);
    }

    /**
     * 通过JobId获取Executor。
     *
     * @param id Job Id
     * @return 这个Job Id 对应的Executor.
     */
    public JobExecutor getJobExecutor(String id) {
        // Returns null for an id that was never registered.
        return executorMap.get(id);
    }

    /**
     * Forwards the login only to executors that also implement UserLoginLogoutListener; the others
     * are not told.
     */
    public void loggedOn() {
        for (JobExecutor exec : executorMap.values()) {
            if (exec instanceof UserLoginLogoutListener) {
                UserLoginLogoutListener logoutAware = (UserLoginLogoutListener) exec;
                logoutAware.loggedOn();
            }
        }
    }

    public void logOut() {

    }

    /**
     * Tells each ConnectionAware executor the connection closed; the connection argument is not
     * passed on.
     */
    public void onClosed(ImConnection connection) {
        for (JobExecutor exec : executorMap.values()) {
            if (exec instanceof ConnectionAware) {
                ConnectionAware aware = (ConnectionAware) exec;
                aware.onClosed();
            }
        }
    }

    public void onReconnectFailed(ImConnection imConnection, ImException e) {

    }

    /**
     * Mirrors onClosed: each ConnectionAware executor gets onConnected with no arguments.
     */
    public void onConnected(ImConnection imConnection) {
        for (JobExecutor exec : executorMap.values()) {
            if (exec instanceof ConnectionAware) {
                ConnectionAware aware = (ConnectionAware) exec;
                aware.onConnected();
            }
        }
    }
}
