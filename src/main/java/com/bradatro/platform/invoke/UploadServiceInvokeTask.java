/*
 * Runs a named server RPC in the background on an Android AsyncTask. Before the call it uploads
 * any attached streams over the IM connection's file transfer and adds each upload's session id to
 * the RPC arguments. onPreExecute may show a cancelable progress dialog. doInBackground gets the
 * ConnectionService through ServiceUtils, uploads attachments with UploadWorker, then calls
 * rpcCall. onPostExecute passes the parsed JSON reply or the captured exception to the callbacks.
 * Errors are not rethrown: they are stored in the exception field, and no callback runs if the
 * user backed out of the dialog or the task was cancelled.
 */
package com.bradatro.platform.invoke;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.im.imconnectionservice.ConnectionService;
import com.bradatro.oa.im.imconnectionservice.ServiceCallback;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.platform.ConcurrentEvent;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;
import com.eltetec.utils.StreamUtils;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.client.filetransfer.FileTransfer;
import com.syrenia.im.client.filetransfer.FileTransferListener;
import com.syrenia.im.client.filetransfer.OutgoingFileTransfer;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public class UploadServiceInvokeTask extends AsyncTask<Object, Integer, Object> implements IOaInterface {

    private Activity parent;
    private String waitMsg;
    private SuccessCallback<JSONObject> success;
    private FailureCallback failure;
    /**
     * Set on the background thread by whichever step fails, and read in onPostExecute to choose
     * between the success and failure callback.
     */
    private Throwable exception;
    private JSONObject ret;
    /**
     * Set when the user cancels the progress dialog. It is checked before the reply is stored and
     * again before any callback runs, so a call the user backed out of reports nothing.
     */
    private boolean pressBack;
    private ProgressDialog pd;

    public UploadServiceInvokeTask(Activity activity, String msg, SuccessCallback<JSONObject> success, FailureCallback failure) {
        this.parent = activity;
        this.waitMsg = msg;
        this.success = success;
        this.failure = failure;
        this.pressBack = false;
    }

    @Override
    protected void onPreExecute() {
        // With a null or empty message no dialog is created, so pd stays null and the UI offers no
        // way to cancel the task.
        if (!TextUtils.isEmpty(waitMsg)) {
            pd = new ProgressDialog(parent);
            pd.setMessage(waitMsg);
            pd.setCancelable(true);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pressBack = true;
                    // cancel(true) also interrupts the running background thread, and AsyncTask
                    // then calls onCancelled instead of onPostExecute.
                    cancel(true);
                }
            });
            pd.show();
        }
    }

    @Override
    protected Object doInBackground(final Object... params) {
        try {
            // params must be, in order, the RPC method name, a JSONObject of arguments that may be
            // null, and a Map from argument name to InputStream that may be empty but not null,
            // since size() is called on it.
            Object object = ServiceUtils.execute(parent.getApplicationContext(), new ServiceCallback<Object>() {
                @Override
                public Object execute(ConnectionService service) {
                    if (service == null) {
                        throw new RuntimeException("未连接到服务器");
                    }
                    if (!service.isConnected()) {
                        throw new RuntimeException("未连接到服务器");
                    }
                    try {
                        //接收参数： 方法名，参数值，附件文件流列表

                        //附件文件流列表
                        Map<String, InputStream> files = (Map<String, InputStream>) params[2];

                        Map<String, FutureTask<UUID>> tasks = new HashMap<String, FutureTask<UUID>>();
                        //获取对应的参数值
                        JSONObject p = (JSONObject) params[1];
                        // For each attachment under key k, p gets k mapped to the session UUID
                        // string plus a trailing underscore, e.g. key "photo" becomes "photo":
                        // "<uuid>_"; p is created if it was null.
                        if(files.size()>0) {
                            if (p == null) p = new JSONObject();
                            for (Map.Entry<String, InputStream> file : files.entrySet()) {
                                FutureTask<UUID> task=new FutureTask<UUID>(new UploadWorker(service,file.getValue(),""));
                                // run() performs the whole upload on this thread before the next
                                // FutureTask is created, so files go up one after another. get()
                                // below then returns the stored result, or rethrows the worker's
                                // exception wrapped in ExecutionException.
                                task.run();
                                tasks.put(file.getKey(),task);
                            }
                            //等待任务执行
                            for(Map.Entry<String, FutureTask<UUID>> task :tasks.entrySet()){
                                UUID f=task.getValue().get();
                                // A null id means the transfer was cancelled, failed or its wait
                                // was interrupted. Throwing here stops before the RPC is made, and
                                // the catch below stores the exception.
                                if(f==null) throw new Exception("上传文件失败");
                                else{
                                    p.put(task.getKey(),f.toString()+"_");
                                }
                            }
                        }

                        // A null argument object with no attachments is sent as a null string rather
                        // than as an empty JSON object.
                        String ret = service.getServiceHandler().rpcCall(params[0].toString(), p == null ? null : p.toString());
                        // The reply is parsed only if the user has not backed out; a JSON parse
                        // failure is caught and stored like any other error.
                        if (!pressBack && !isCancelled()) {
                            UploadServiceInvokeTask.this.ret = new JSONObject(ret);
                        }
                    } catch (Exception e) {
                        exception = e;
                    }
                    return null;
                }
            });
            return object;
        } catch (Exception e) {
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        // onPostExecute already runs on the UI thread, so runOnUiThread runs this block
        // immediately.
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!pressBack && !isCancelled()) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // The two checks are exclusive, so at most one callback runs: success receives
                    // ret, failure receives the stored exception.
                    if ((exception == null) && (success != null)) {
                        success.onSuccess(ret);
                    }
                    if ((exception != null) && (failure != null)) {
                        failure.onFailure(exception);
                    }
                }
            }
        });
    }
    /**
     * Uploads one stream as an outgoing IM file transfer and yields the transfer's session id. It
     * yields null if the transfer is cancelled, fails, or the wait is interrupted.
     */
    static class UploadWorker implements Callable<UUID> {

        private ConnectionService service;
        private InputStream is;
        private String fileName;
        private long fileSize;


        UploadWorker(ConnectionService service, InputStream is, String fileName) throws IOException {
            this.service = service;
            // The stream is read to its end and closed here, since available() may report less
            // than its full length; the transfer declares and sends the bytes read.
            byte[] content = StreamUtils.readFull(is);
            is.close();
            this.is = new ByteArrayInputStream(content);
            this.fileName = fileName;
            fileSize = content.length;
        }


        @Override
        public UUID call() throws Exception {
            ImConnection connection = service.getConnection();

            OaApplication app = (OaApplication) service.getApplicationContext();
            // The receiver PeerId carries the company account domain read from OaApplication. The
            // declared size is the byte count buffered in the constructor, so it matches what
            // sendFile streams.
            OutgoingFileTransfer fileTransfer = connection.createOutgoingFileTransfer(new PeerId(""),
                    new PeerId("", app.getCompanyAccountMgr().getCompanyAccountDomain()), fileName, fileSize, "", new byte[0]);
            final ConcurrentEvent<UUID> event = new ConcurrentEvent<UUID>();
            // Each terminal callback gives event one value: the session id on completion, null on
            // cancel or error. Progress callbacks are ignored.
            fileTransfer.addFileTransferListener(new FileTransferListener() {
                @Override
                public void onDataProcessed(FileTransfer fileTransfer, long fileNumber, long byteSent) {
                    //do nothing
                }

                @Override
                public void onComplete(FileTransfer fileTransfer) {
                    event.set(fileTransfer.getSessionId());
                }

                @Override
                public void onCancel(FileTransfer fileTransfer) {
                    event.set(null);
                }

                @Override
                public void onError(FileTransfer fileTransfer, Throwable throwable) {
                    event.set(null);
                }
            });
            fileTransfer.sendFile(is);
            UUID uuid = null;
            // An interrupt while waiting leaves uuid null, and doInBackground treats that as a
            // failed upload.
            try {
                uuid = event.get();
            } catch (InterruptedException e) {
            }
            return uuid;
        }
    }
}
