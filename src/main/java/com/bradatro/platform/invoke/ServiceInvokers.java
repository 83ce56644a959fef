/*
 * Offers one-call entry points that each build the matching AsyncTask and start it with execute,
 * so the request runs off the main thread and reports through the given callbacks. The overloads
 * differ only in which task they create and in the argument array they pass, which must match the
 * order each task reads: (Command) for the command tasks, (url, params[, domain]) for
 * ServiceInvokeTask, and (url, fileId) for downloads.
 */
package com.bradatro.platform.invoke;

import android.app.Activity;
import android.content.Context;

import com.bradatro.platform.service.CommandCallback;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;
import com.syrenia.im.protocol.packet.Command;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

public class ServiceInvokers {
    /**
     * 使用流格式发送Command命令,采用协议中定义的Command格式调用服务
     */
    public void invokeStream(Context parent, Command cmd, String waitMsg,
                             CommandCallback result, FailureCallback failure) {
        // A new task is created on every call, since an AsyncTask instance can be executed only
        // once.
        StreamCommandInvokeTask task = new StreamCommandInvokeTask(parent, waitMsg, result, failure);
        task.execute(cmd);
    }

    /**
     * 发送Command命令,采用协议中定义的Command格式调用服务
     */
    public void invoke(Context parent, Command cmd, String waitMsg,
                       CommandCallback result, FailureCallback failure) {
        CommandInvokeTask task = new CommandInvokeTask(parent, waitMsg, result, failure);
        task.execute(cmd);
    }

    /**
     * 默认执行核心业务域
     */
    public void invoke(Context parent, String url, JSONObject params,
                       String waitMsg, SuccessCallback<JSONObject> success,
                       FailureCallback failure) {
        ServiceInvokeTask t = new ServiceInvokeTask(parent, waitMsg, success,
                failure);
        // Passing two arguments makes ServiceInvokeTask use the rpcCall overload without a domain.
        t.execute(url, params);
    }

    /**
     * 自定义执行业务域
     */
    public void invoke(Context parent, String url, String serviceDomain, JSONObject params,
                       String waitMsg, SuccessCallback<JSONObject> success,
                       FailureCallback failure) {
        ServiceInvokeTask t = new ServiceInvokeTask(parent, waitMsg, success,
                failure);
        // The domain goes third, where ServiceInvokeTask reads it and passes it as the first
        // rpcCall argument.
        t.execute(url, params, serviceDomain);
    }

    /**
     * 执行业务域（work:true为核心业务域，work:false为私人业务域）
     */
    public void invoke(boolean work, Context parent, String url, JSONObject params,
                       String waitMsg, SuccessCallback<JSONObject> success,
                       FailureCallback failure) {
        // work=false sends the fixed domain personal, while work=true behaves like the
        // two-argument overload.
        if (work) {
            ServiceInvokeTask t = new ServiceInvokeTask(parent, waitMsg, success,
                    failure);
            t.execute(url, params);
        } else {
            ServiceInvokeTask t = new ServiceInvokeTask(parent, waitMsg, success,
                    failure);
            t.execute(url, params, "personal");
        }
    }

    public void invoke(Activity parent, String url, String waitMsg, JSONObject params,
                       Map<String, InputStream> attachments,
                       SuccessCallback<JSONObject> success,
                       FailureCallback failure) {
        UploadServiceInvokeTask t = new UploadServiceInvokeTask(parent, waitMsg, success,
                failure);
        t.execute(url, params, attachments);
    }

    /**
     * This overload is told apart from the other six-argument ones by its Activity parent and a
     * String fileId in fourth place; fileId must be UUID text because the download task parses it.
     */
    public void invoke(Activity parent, String url, String waitMsg, String fileId,
                       SuccessCallback<byte[]> success, FailureCallback failure) {
        DownloadServiceInvokeTask t = new DownloadServiceInvokeTask(parent, waitMsg, success, failure);
        t.execute(url, fileId);
    }


}
