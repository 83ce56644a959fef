/*
 * Sends one Command whose reply arrives as a series of Command packets sharing its id, joins their
 * byte payloads, and hands the assembled reply to a CommandCallback or an error to a
 * FailureCallback. Outside doInBackground it works as the single-reply command task does: an
 * optional cancelable dialog, a cancel flag checked before sending, and results passed to
 * onPostExecute through the ret and exception fields. The packet filter doubles as the collector,
 * appending each chunk to a shared buffer as packets are offered to it. It accepts the packet that
 * ends the series, so sendPacketAndWait returns that last packet.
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 使用流格式发送Command命令的异步任务
 *
 */
public class StreamCommandInvokeTask extends AsyncTask<Object, Integer, Object> implements
    IOaInterface {
    private Context parent;
    private String waitMsg;

    private Throwable exception;
    /**
     * The final packet of the series, carrying all joined bytes when it is a result.
     */
    private Command ret;
    private CommandCallback result;
    private FailureCallback failure;
    /**
     * Raised only by the dialog's cancel listener; with no dialog it stays false.
     */
    private boolean cancel = false;

    private ImProgressDialog imProgressDialog;   // 进度条

    public StreamCommandInvokeTask(Context parent, String waitMsg,
                                   CommandCallback result, FailureCallback failure) {
        this.parent = parent;
        this.waitMsg = waitMsg;
        this.result = result;
        this.failure = failure;
    }

    @Override
    protected void onPreExecute() {
        if (!TextUtils.isEmpty(waitMsg)) {
            try {
                if (parent instanceof Activity) {
                    imProgressDialog = new ImProgressDialog(parent, waitMsg);
                    imProgressDialog.setCancelable(true);
                    imProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            try {
                                cancel = true;
                                if (null != imProgressDialog && imProgressDialog.isShowing()) {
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
            // Checked only before sending; a cancel during streaming does not stop the chunks, but
            // onPostExecute then reports a cancel.
            if (!cancel) {
                return ServiceUtils.execute(parent, new ServiceCallback<Object>() {
                    @Override
                    public Object execute(ConnectionService service) {
                        if (service == null) {
                            throw new RuntimeException("未连接到服务器");
                        }
                        if (!service.isConnected()) {
                            throw new RuntimeException("未连接到服务器");
                        }
                        final Command params1 = (Command) params[0];
                        // Shared by the filter and the code after the wait; created per call so
                        // chunks from another run never mix in.
                        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        try {
                            final Command cmd = (Command) service.getConnection()
                                .sendPacketAndWait(
                                    params1, new PacketFilter() {
                                        @Override
                                        public boolean accept(Packet packet) {
                                            if (packet instanceof Command) {
                                                Command c = (Command) packet;
                                                if (c.getId().equals(params1.getId())) {
                                                    // collect streamed chunks until the "more" flag is cleared
                                                    if (c.getCommandType() != Command.TYPE_ERROR) {
                                                        try {
                                                            // Attribute 1 of each chunk is appended in arrival
                                                            // order.
                                                            bos.write(c.getByteArrayAttribute(1));
                                                        } catch (IOException e) {
                                                        }
                                                        // The wait goes on while this byte attribute is
                                                        // non-zero; for example, chunks with values 1, 1, 0
                                                        // append three payloads and the third packet is
                                                        // returned.
                                                        int more = c.getByteAttribute(65535);
                                                        return more == 0;
                                                    }
                                                    return true;
                                                }
                                            }
                                            return false;
                                        }
                                    });
                            // Only a result has its attribute 1 replaced by the whole buffer, so
                            // in the 1, 1, 0 case the callback sees all three payloads joined
                            // rather than just the last; other types are returned unchanged.
                            if (cmd.getCommandType() == Command.TYPE_RESULT) {
                                cmd.setByteArrayAttribute(1,
                                    bos.toByteArray());
                            }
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
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        try {
            if (cancel) {
                // A cancel is reported whether or not streaming finished.
                failure.onFailure(new RuntimeException("请求被撤消"));
            } else {
                // Only one branch can run, chosen by whether exception is set; a null callback for
                // it means nothing is reported.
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
            if (null != imProgressDialog && imProgressDialog.isShowing()) {
                // Closed in finally, after the callbacks, so it closes even if one of them throws.
                imProgressDialog.dismiss();
            }
        }
    }
}
