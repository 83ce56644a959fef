/*
 * Sends notice operations to the server as RPC calls through the SyreniaServiceHandler given at
 * construction, and builds the domain string used to address notices. Both calls send a JSON
 * object holding the notice id and expect a JSON reply with a boolean "success". A false success,
 * an ImException or a JSON parsing error each surface as a TaskException.
 */
package com.bradatro.oa.im.imnotices;

import android.content.Context;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.im.imconnectionservice.SyreniaServiceHandler;
import com.bradatro.oa.im.imtask.TaskException;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.platform.service.JsonHelper;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.client.ImException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知消息查询操作
 */
public class NoticeManager implements IOaInterface {
    ImConnection connection;
    SyreniaServiceHandler serviceHandler;

    public NoticeManager(ImConnection connection, SyreniaServiceHandler serviceHandler) {
        this.connection = connection;
        this.serviceHandler = serviceHandler;
    }

    /**
     * Prefixed to the company domain, so a company domain "corp" becomes "notice.corp".
     */
    public  static  final  String TAG_NOTICE="notice.";
    /**
     * 获取通知域id
     * @param context
     * @return
     */
    public static  String getNoticeDomain(Context context){
        // The cast needs the app's Application class to be OaApplication, or it throws
        // ClassCastException.
        OaApplication mApp = ((OaApplication) context.getApplicationContext());
        String domain=mApp.getCompanyAccountMgr().getCompanyAccountDomain();
        domain=TAG_NOTICE+domain;
        return  domain;
    }

    /**
     * 关闭通知
     * @param noticeId
     */
    public void noticeClose(Long noticeId) throws TaskException {
        JSONObject jsonParam = new JSONObject();
        JsonHelper.setLong(jsonParam,"id",noticeId);
        try {
            // A reply without a "success" key makes getBoolean throw JSONException, which is
            // wrapped like any other parse error. When success is false, the reply's "errors" text
            // becomes the exception message.
            String retJson = serviceHandler.rpcCall("closeNotice", jsonParam.toString());
            JSONObject json = new JSONObject(retJson);
            boolean success = json.getBoolean("success");
            if (!success) {
                throw new TaskException(json.getString("errors"));
            }
        } catch (ImException e) {
            throw new TaskException(e.getMessage(), e);
        } catch (JSONException e) {
            throw new TaskException(e.getMessage(), e);
        }
    }
    /**
     * 重新发送通知
     * @param noticeId
     */
    public void resend(Long noticeId,String imNumber) throws TaskException {
        JSONObject jsonParam = new JSONObject();
        JsonHelper.setLong(jsonParam,"id",noticeId);
        // "to" names the IM number the notice should be sent again to.
        JsonHelper.setString(jsonParam,"to",imNumber);
        try {
            String retJson = serviceHandler.rpcCall("resendNotice", jsonParam.toString());
            JSONObject json = new JSONObject(retJson);
            boolean success = json.getBoolean("success");
            if (!success) {
                throw new TaskException(json.getString("errors"));
            }
        } catch (ImException e) {
            throw new TaskException(e.getMessage(), e);
        } catch (JSONException e) {
            throw new TaskException(e.getMessage(), e);
        }
    }
}
