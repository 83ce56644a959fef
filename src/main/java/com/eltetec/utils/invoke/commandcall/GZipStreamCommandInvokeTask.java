/*
 * AsyncTask that sends one Command over the IM connection, reassembles a reply streamed in several
 * chunks, and decompresses it into a String. onPreExecute may show a cancellable progress dialog.
 * doInBackground sends the command and uses a filter to append each matching chunk's attribute-1
 * bytes, until a chunk with attribute 2 equal to 0 or an error reply arrives, waiting at most two
 * minutes. successHandle receives the text inside doInBackground. onPostExecute then reports ret,
 * the stored exception, or the cancellation. The first argument given to executeTask must be the
 * Command to send.
 */
package com.eltetec.utils.invoke.commandcall;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.client.PacketFilter;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.connectservice.ImService;
import com.eltetec.utils.ServiceCallback;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.ZipUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.utils.invoke.SuccessHandle;
import com.eltetec.widgets.ImProgressDialog;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;

/**
 * 调用服务器cmd命令的调用类
 *
 */
public class GZipStreamCommandInvokeTask extends AsyncTask<Object, Integer, Object> {
    /**
     * Created only when waitMsg is non-empty and parent is an Activity; null otherwise.
     */
    private ImProgressDialog imProgressDialog;
    private String waitMsg;

    /**
     * Set by doInBackground when sending or decoding fails. onPostExecute reads it to choose
     * between the result and failure callbacks.
     */
    private Throwable exception;
    private SuccessCallback<String> result;
    private FailureCallback failure;
    private Context parent;

    /**
     * Set by the dialog's cancel listener. If it is already set, doInBackground skips sending, and
     * onPostExecute reports failure instead of a result.
     */
    private boolean cancel = false;

    private SuccessHandle<String> successHandle;

    private ExecutorService executor;

    /**
     * Decompressed reply text, filled in the background and delivered to result in onPostExecute.
     * It stays null on error, or when the final reply is neither type 1 nor type 2.
     */
    private String ret;

    public GZipStreamCommandInvokeTask(final ExecutorService executor, Context parent, final String waitMsg,
                                       SuccessHandle<String> successHandle,
                                       SuccessCallback<String> result, FailureCallback failure) {
        this.parent = parent;
        this.waitMsg = waitMsg;
        this.result = result;
        this.failure = failure;
        this.successHandle = successHandle;
        this.executor = executor;
    }

    /**
     * params[0] must be the Command to send; other arguments are ignored by doInBackground.
     */
    public void executeTask(Object... params) {
        executeOnExecutor(executor, (Object[]) params);
    }

    protected void onPreExecute() {
        // Skipped for an empty waitMsg, and also when parent is not an Activity, so the task can
        // run without any dialog.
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
                                if (imProgressDialog != null && imProgressDialog.isShowing()) {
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

    /**
     * onPostExecute ignores the returned value and relies on ret and exception instead.
     */
    protected Object doInBackground(Object... params) {
        Object o = null;
        try {
            if (!cancel) {
                o = ServiceUtils.execute(parent, new ServiceCallback<EltetecApplication>() {
                    @Override
                    public EltetecApplication execute(EltetecApplication application) {
                        ImService service = application.getImService();
                        // A first argument that is not a Command throws ClassCastException here.
                        // The catch below rewraps it.
                        final Command sendCommand = (Command) params[0];
                        // Collects the payload of each accepted chunk in arrival order. The full
                        // buffer is decompressed only after the final reply.
                        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        try {
                            // Waits up to 1000 * 60 * 2 = 120000 ms for the filter to accept a
                            // closing packet.
                            Command cmd = (Command) service.getConnection().sendPacketAndWait(
                                    sendCommand, new PacketFilter() {

                                        @Override
                                        public boolean accept(Packet packet) {
                                            if (packet instanceof Command) {
                                                Command cmd = (Command) packet;
                                                try {
                                                    // Chunks are matched to the request by equal id
                                                    // strings. Non-Command packets and other ids are
                                                    // rejected.
                                                    if (cmd.getId().toString().equals(sendCommand.getId().toString())) {
                                                        // An error reply ends the wait at once, without
                                                        // adding any bytes.
                                                        if (cmd.getCommandType() == 2) {
                                                            return true;
                                                        }
                                                        byte[] bytes = cmd.getByteArrayAttribute((byte) 1);
                                                        if (bytes != null) {
                                                            bos.write(cmd.getByteArrayAttribute((byte) 1));
                                                        }
                                                        // the last chunk carries 0 in attribute 2
                                                        if (cmd.getByteAttribute((byte) 2) == 0) {
                                                            return true;
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    //ignore
                                                }
                                            }
                                            // Also reached when reading a chunk throws, for
                                            // example when a missing attribute 2 fails to unbox.
                                            // That chunk does not end the wait, though its bytes
                                            // may already be in bos.
                                            return false;
                                        }

                                    }, 1000 * 60 * 2);
                            // Type 1 decompresses everything gathered, for example chunks of 3 and
                            // 2 bytes become one 5-byte array. Type 2 throws. Any other type
                            // returns without setting ret.
                            if (cmd.getCommandType() == 1) {
                                ret = ZipUtil.zip2String(bos.toByteArray());
                                successHandle.successHandle(ret);
                            } else if (cmd.getCommandType() == 2) {
                                throw new RuntimeException("服务器返回错误");
                            }
                            return null;
                        } catch (Exception err) {
                            // Every failure inside the callback, the error reply included, is
                            // rethrown unchecked with its message and cause kept.
                            throw new RuntimeException(err.getMessage(), err);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Recorded instead of rethrown, so the outcome is reported on the main thread in
            // onPostExecute.
            exception = e;
        }
        return o;
    }

    /**
     * Cancellation takes precedence over both result and error. result fires only when no
     * exception was stored, and it receives ret.
     */
    protected void onPostExecute(Object result) {
        try {
            if (cancel) {
                failure.onFailure(new RuntimeException("请求被撤消"));
            } else {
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
            // In finally, so the dialog closes on every path, including when a callback throws.
            if (imProgressDialog != null && imProgressDialog.isShowing()) {
                imProgressDialog.dismiss();
            }
        }
    }

}
