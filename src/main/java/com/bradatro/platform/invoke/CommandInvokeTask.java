/*
 * Sends one protocol Command over the connection service on an AsyncTask and hands the reply with
 * the same id to a CommandCallback, or an error to a FailureCallback. onPreExecute may show a
 * cancelable progress dialog. doInBackground runs the send through ServiceUtils.execute and stores
 * the reply in ret or the error in exception instead of returning it. onPostExecute then reads
 * those fields and the cancel flag on the main thread and reports through at most one callback.
 * The caller passes the Command as the sole execute argument.
 */
package com.bradatro.platform.invoke;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bradatro.oa.im.imconnectionservice.ConnectionService;
import com.bradatro.oa.im.imconnectionservice.ServiceCallback;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.widget.ImProgressDialog;
import com.bradatro.platform.service.CommandCallback;
import com.bradatro.platform.service.FailureCallback;
import com.syrenia.im.client.PacketFilter;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.Packet;

/**
 * 发送Command命令的异步任务,采用协议中定义的Command格式调用服务
 *
 */
public class CommandInvokeTask extends AsyncTask<Object, Integer, Object>
    implements IOaInterface {
    /**
     * Used to reach the service through ServiceUtils and, only when it is an Activity, as the
     * owner of the progress dialog.
     */
    private Context parent;
    private String waitMsg;

    private Throwable exception;
    /**
     * The reply whose id matched; written on the background thread and read in onPostExecute.
     */
    private Command ret;
    /**
     * Set only by the dialog's cancel listener and separate from AsyncTask.cancel, which is not
     * called here, so onPostExecute still runs and reports the cancel as a failure.
     */
    private boolean cancel = false;
    private CommandCallback result;
    private FailureCallback failure;

    private ImProgressDialog imProgressDialog; // 进度条

    public CommandInvokeTask(Context parent, String waitMsg,
                             CommandCallback result,
                             FailureCallback failure) {
        this.parent = parent;
        this.waitMsg = waitMsg;
        this.result = result;
        this.failure = failure;
    }

    @Override
    protected void onPreExecute() {
        // The dialog appears only when waitMsg is non-empty and parent is an Activity; with a
        // plain Context or no message there is nothing to cancel, so cancel stays false.
        if (!TextUtils.isEmpty(waitMsg)) {
            try {
                if (parent instanceof Activity) {
                    imProgressDialog = new ImProgressDialog(parent, waitMsg);
                    imProgressDialog.setCancelable(true);
                    imProgressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                try {
                                    // Cancelling only raises the flag: a request already sent
                                    // keeps waiting for its reply, and onPostExecute then reports
                                    // the cancel instead of that reply.
                                    cancel = true;
                                    if (null != imProgressDialog
                                        && imProgressDialog.isShowing()) {
                                        imProgressDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    imProgressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Object doInBackground(final Object... params) {
        try {
            // The flag is checked once, before sending; if the user cancelled before the
            // background thread got here, no packet is sent and null is returned.
            if (!cancel) {
                return ServiceUtils.execute(parent,
                    new ServiceCallback<Object>() {
                        @Override
                        public Object execute(ConnectionService service) {
                            if (service == null) {
                                throw new RuntimeException("未连接到服务器");
                            }
                            if (!service.isConnected()) {
                                throw new RuntimeException("未连接到服务器");
                            }
                            // params[0] must be a Command; anything else fails this cast and is
                            // rethrown as a RuntimeException by the handler below.
                            final Command params1 = (Command) params[0];
                            try {
                                final Command cmd = (Command) service
                                    .getConnection()
                                    .sendPacketAndWait(params1, new PacketFilter() {
                                        // Accepts only a Command whose id equals the sent
                                        // command's id, so replies to other requests on the same
                                        // connection are ignored while waiting.
                                        public boolean accept(Packet packet) {
                                            if (packet instanceof Command) {
                                                Command c = (Command) packet;
                                                return c.getId().equals(params1.getId());
                                            }
                                            return false;
                                        }
                                    });
                                // The reply travels through the field and the callback returns
                                // null, so the value returned from ServiceUtils.execute carries
                                // nothing.
                                ret = cmd;
                                return null;
                            } catch (Exception e) {
                                // Wrapping keeps the original message and cause for the failure
                                // callback.
                                throw new RuntimeException(e.getMessage(), e);
                            }
                        }
                    });
            }
        } catch (Exception e) {
            // Anything thrown out of ServiceUtils.execute, such as the not-connected errors or a
            // wrapped send error, is stored here so onPostExecute routes it to failure.
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        try {
            // A cancel takes precedence over any reply or error collected in the background.
            if (cancel) {
                failure.onFailure(new RuntimeException("请求被撤消"));
            } else {
                // Only one of the two branches below can run, chosen by whether exception is set;
                // a null callback for that branch means nothing is reported.
                if (exception == null && this.result != null) {
                    this.result.onResult(ret);
                }
                if (exception != null && failure != null) {
                    failure.onFailure(exception);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The dialog is closed in finally, after the callbacks, so it closes even if a
            // callback throws.
            if (null != imProgressDialog && imProgressDialog.isShowing()) {
                imProgressDialog.dismiss();
            }
        }
    }
}
