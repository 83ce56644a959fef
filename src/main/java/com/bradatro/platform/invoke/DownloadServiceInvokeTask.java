/*
 * Downloads a file identified by a UUID string into memory through the connection service's file
 * transfer and delivers the bytes to a SuccessCallback, or an error to a FailureCallback. A
 * non-cancelable progress dialog covers the whole download. doInBackground starts an incoming
 * transfer into a ByteArrayOutputStream, then blocks for at most 30 seconds on a one-count latch
 * that the transfer listener releases on completion, cancel or error. Results reach onPostExecute
 * on the main thread through the ret and exception fields, and the file id is the second execute
 * argument.
 */
package com.bradatro.platform.invoke;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.im.imconnectionservice.ConnectionService;
import com.bradatro.oa.im.imconnectionservice.ServiceCallback;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;
import com.syrenia.im.client.ImException;
import com.syrenia.im.client.filetransfer.FileTransfer;
import com.syrenia.im.client.filetransfer.FileTransferListener;
import com.syrenia.im.client.filetransfer.IncomingFileTransfer;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 文件下载的异步任务
 *
 */
public class DownloadServiceInvokeTask extends AsyncTask<Object, Integer, Object>
    implements IOaInterface {
    private String waitMsg;
    /**
     * Must be an Activity whose Application is an OaApplication, because the company account
     * domain is read from it and the dialog is attached to it.
     */
    private Activity parent;
    private ProgressDialog pd;
    private Throwable exception;
    /**
     * Set only when the transfer completes; it stays null on every failure path.
     */
    private byte[] ret;
    private IncomingFileTransfer fileTransfer;
    private SuccessCallback<byte[]> success;
    private FailureCallback failure;

    public DownloadServiceInvokeTask(Activity parent, String waitMsg,
                                     SuccessCallback<byte[]> success,
                                     FailureCallback failure) {
        this.parent = parent;
        this.waitMsg = waitMsg;
        this.success = success;
        this.failure = failure;
    }

    @Override
    protected void onPreExecute() {
        // Indeterminate and not cancelable, so the user cannot dismiss it; it closes only in
        // onPostExecute.
        pd = ProgressDialog.show(parent, null, waitMsg, true, false);
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            final String s = (String) params[0];
            // Parsed with UUID.fromString below; a malformed id throws IllegalArgumentException,
            // which the ImException handler there does not catch.
            final String fileId = (String) params[1];
            return ServiceUtils.execute(parent.getApplicationContext(),
                new ServiceCallback<Object>() {
                    @Override
                    public Object execute(ConnectionService service) {
                        if (service == null) {
                            throw new RuntimeException("未连接到服务器");
                        }
                        if (!service.isConnected()) {
                            throw new RuntimeException("未连接到服务器");
                        }
                        OaApplication app = (OaApplication) parent
                            .getApplication();
                        // The transfer's peer is built from this company account domain.
                        String target = app.getCompanyAccountMgr()
                            .getCompanyAccountDomain();
                        // Needed because success, cancel and error all release the same latch;
                        // only onComplete sets it.
                        final AtomicBoolean complete = new AtomicBoolean(false);
                        // Count 1: the first terminal listener event releases the waiting thread,
                        // and later events only count down an already open latch.
                        final CountDownLatch flag = new CountDownLatch(1);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        try {
                            IncomingFileTransfer fileTransfer = service
                                .getConnection()
                                .createIncomingFileTransfer(
                                    UUID.randomUUID(),
                                    new PeerId("", target),
                                    UUID.fromString(fileId), 0);
                            // The listener is attached before startReceiveFile so events from the
                            // started transfer reach it.
                            fileTransfer
                                .addFileTransferListener(new FileTransferListener() {
                                    @Override
                                    public void onDataProcessed(FileTransfer ft,
                                                                long position,
                                                                long size) {
                                    }

                                    @Override
                                    public void onComplete(FileTransfer ft) {
                                        complete.set(true);
                                        flag.countDown();
                                    }

                                    @Override
                                    public void onCancel(FileTransfer ft) {
                                        flag.countDown();
                                    }

                                    @Override
                                    public void onError(
                                        FileTransfer ft, Throwable e) {
                                        // Recorded before countDown, and CountDownLatch makes
                                        // writes before countDown visible after await returns, so
                                        // the waiting thread sees this error.
                                        exception = e;
                                        flag.countDown();
                                    }
                                });
                            fileTransfer.startReceiveFile(bos);
                        } catch (ImException e) {
                            exception = e;
                            return null;
                        }
                        try {
                            // await returns false after 30 seconds without throwing; complete is
                            // then still false, so a transfer that stays silent for 30 s is
                            // reported through the cancel ImException below, just like a cancel.
                            flag.await(30, TimeUnit.SECONDS);
                            if (complete.get()) {
                                ret = bos.toByteArray();
                            } else {
                                // An error recorded by onError takes precedence over the generic
                                // cancel exception.
                                if (exception == null) {
                                    exception = new ImException("文件传输已取消");
                                }
                            }
                        } catch (Exception e) {
                            // An interrupt while waiting is reported as the failure.
                            exception = e;
                        }
                        return null;
                    }
                });
        } catch (Exception e) {
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Here the dialog closes before the callbacks run, whereas the command and service tasks
        // close it afterwards.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        // Success and failure are exclusive, decided only by exception, so success receives bytes
        // only after a completed transfer.
        if (exception == null && success != null) {
            success.onSuccess(ret);
        }
        if (exception != null && failure != null) {
            failure.onFailure(exception);
        }
    }
}
