/*
 * Calls a named remote service through the connection service's RPC handler on an AsyncTask and
 * hands the parsed JSON reply to a SuccessCallback, or an error to a FailureCallback. Execute
 * arguments are (service name, parameters, optional domain). The background step stores the reply
 * in ret or an error in exception, and onPostExecute picks the callback on the main thread. A
 * cancelable progress dialog, shown only for an Activity with a non-empty message, can raise the
 * cancle flag, which stops the call only if set before the background step starts.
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
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import org.json.JSONObject;

/**
 * 通用服务调用的异步任务
 *
 */
public class ServiceInvokeTask extends AsyncTask<Object, Integer, Object> implements IOaInterface {
    private Context parent;
    private String waitMsg;

    private Throwable exception;
    /**
     * Non-null only when the reply parsed and its success field was true.
     */
    private JSONObject ret;
    private SuccessCallback<JSONObject> success;
    private FailureCallback failure;
    private ImProgressDialog imProgressDialog; // 进度条
    /**
     * Set by the dialog's cancel listener; onPostExecute still runs because AsyncTask.cancel is
     * not called here.
     */
    private boolean cancle = false;

    public ServiceInvokeTask(Context parent, String waitMsg,
                             SuccessCallback<JSONObject> success,
                             FailureCallback failure) {
        this.parent = parent;
        this.waitMsg = waitMsg;
        this.success = success;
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
                                cancle = true;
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
            // Checked once before the call; a cancel during the RPC does not stop it, and
            // onPostExecute handles it afterwards.
            if (!cancle) {
                return ServiceUtils.execute(parent, new ServiceCallback<Object>() {
                    @Override
                    public Object execute(ConnectionService service) {
                        if (service == null) {
                            throw new RuntimeException("未连接到服务器");
                        }
                        if (!service.isConnected()) {
                            throw new RuntimeException("未连接到服务器");
                        }
                        // A null second argument reaches rpcCall as a null string; otherwise its
                        // toString() is sent, so a JSONObject goes over as JSON text.
                        String params1 = null;
                        if (params[1] != null) {
                            params1 = params[1].toString();
                        }
                        try {
                            String ret;
                            // Three arguments select the overload that takes the domain first, so
                            // execute(url, params, "personal") becomes rpcCall("personal", url,
                            // paramsText); two arguments use the overload without a domain.
                            if (params.length == 3) {
                                ret = service.getServiceHandler().rpcCall(params[2].toString(), params[0].toString(), params1);
                            } else {
                                ret = service.getServiceHandler().rpcCall(params[0].toString(), params1);
                            }
                            // A reply that is not JSON, or has no boolean success field, throws
                            // JSONException, which the handler below wraps.
                            ServiceInvokeTask.this.ret = new JSONObject(ret);
                            //服务器端如果有异常,success会返回false
                            if (!ServiceInvokeTask.this.ret.getBoolean("success")) {
                                // The server's errors text becomes the failure message, and ret is
                                // cleared so a failed reply never reaches success; for example
                                // {"success":false,"errors":"x"} gives failure a RuntimeException
                                // with message x.
                                exception = new RuntimeException(ServiceInvokeTask.this.ret.getString("errors"));
                                ServiceInvokeTask.this.ret = null;
                            }
                            return null;
                        } catch (Exception e) {
                            throw new RuntimeException(e.getMessage(), e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Anything thrown out of ServiceUtils.execute, such as the not-connected errors or a
            // wrapped RPC or parse error, is stored here for onPostExecute.
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        try {
            if (cancle) {
                // Unlike the command tasks, a cancel here passes on the stored exception, or a
                // cancel exception if the call completed or was never made.
                if (failure != null) {
                    failure.onFailure(exception != null ? exception : new RuntimeException("已取消"));
                }
            } else {
                // Only one branch can run, chosen by whether exception is set; a null callback for
                // that branch silences the result.
                if (exception == null && success != null) {
                    success.onSuccess(ret);
                }
                if (exception != null && failure != null) {
                    failure.onFailure(exception);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed after the callbacks, and in finally so that it closes even if one of them
            // throws.
            if (null != imProgressDialog && imProgressDialog.isShowing()) {
                imProgressDialog.dismiss();
            }
        }
    }
}
