/*
 * Keeps a per-user flag in the UPLOAD_CRM_CONTACT preference store that records that personal
 * contacts were synced from the server. uploadAllPersonalContacts acts only when the IM service is
 * connected and the flag is unset. It then schedules downloadAllPersonalContacts on the main
 * thread 20 seconds later. Success sets the flag, so later calls skip the sync, and a failure
 * leaves it unset, so the next call tries again.
 */
package com.eltetec.functions.crm.crmpersonalcontact.carduploadservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eltetec.functions.crm.PersonalContactService;
import com.eltetec.utils.MyLog;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.utils.sputil.AbstractSPUtil;

/**
 * 重连时同步服务器通讯录,存放标志，首次同步成功后，就不再尝试同步通讯录
 * key值:userId+"save"
 */

public class PersonalContactSPUtil extends AbstractSPUtil {
    private String key_ref;

    public PersonalContactSPUtil(Context pContext) {
        super(pContext, "UPLOAD_CRM_CONTACT");
    }

    /**
     * Built once per instance and then reused, so the key reflects the user id at its first use.
     */
    private String getKey() {
        if (key_ref == null) {
            key_ref = new StringBuffer().append(application.getUserPreference().getUserId()).append("save").toString();
        }
        return key_ref;
    }

    public boolean uploadedContact() {
        return this.getBoolean(getKey(), false);
    }

    public void finishSaveContact(String pTag) {
        this.setBoolean(getKey(), true);
        MyLog.print(context, pTag);
    }

    public void uploadAllPersonalContacts() {
        if (application.getImService().isConnected()&&!uploadedContact()) {
            // Posting through a main-looper Handler runs the download on the UI thread whatever
            // thread the caller is on.
            new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    PersonalContactService.newInstance(context).downloadAllPersonalContacts(
                            new SuccessCallback<String>() {
                                @Override
                                public void onResult(String result) {
                                    finishSaveContact("重连时成功同步联系人");
                                }
                            },
                            new FailureCallback() {

                                // The flag stays false here, so a later reconnect retries the
                                // sync.
                                @Override
                                public void onFailure(Throwable throwable) {
                                }
                            }, null);
                }
            }.sendEmptyMessageDelayed(10, 20 * 1000);
        }
    }
}
