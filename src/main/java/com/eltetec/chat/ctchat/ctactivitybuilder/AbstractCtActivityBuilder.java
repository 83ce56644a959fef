/*
 * Gives the step builders a shared handle-user dialog whose success depends on the ctUrl in the
 * parameters. With doFunctionCt it returns RESULT_OK to the caller and closes the screen; with
 * startProcessCt it opens the chat for the new instance after a one-second delay. The activity
 * field keeps the last activity passed in, and the delayed step uses it.
 */
package com.eltetec.chat.ctchat.ctactivitybuilder;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.eltetec.chat.ctchat.CtChatActivity;
import com.eltetec.chat.ctchat.CtChoiceHandleUserDialog;
import com.eltetec.chat.ctchat.CtService;
import com.eltetec.chat.ctchat.ctmodel.CtExecutes;
import com.eltetec.chat.ctchat.ctmodel.DoFunctionReturn;
import com.eltetec.utils.invoke.CmdUrl;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractCtActivityBuilder extends CtActivityBuilder {
    /**
     * Builders are shared instances held in CtActivityBuilder's static map, so each call to
     * showCtChoiceHandleUserDialog overwrites this field.
     */
    private Activity activity;

    protected void showCtChoiceHandleUserDialog(final Activity activity, CtExecutes execute, final JSONObject params) {
        this.activity = activity;
        new CtChoiceHandleUserDialog(activity, params, execute.getHandleUsers(), new CtChoiceHandleUserDialog.Successback() {

            @Override
            public void success(DoFunctionReturn returnDto) {
                if (params.has(CtService.CT_URL)) {
                    try {
                        if (CmdUrl.doFunctionCt.name().equals(params.getString(CtService.CT_URL))) {
                            Intent intent = activity.getIntent();
                            // Returns the screen's own intent as the result, which lets a parent
                            // that started this screen with CLODE_ACTIVITY finish in turn.
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        } else if (CmdUrl.startProcessCt.name().equals(params.getString(CtService.CT_URL))) {
                            //跳转到聊天界面
                            createChatActivity(returnDto.getInstanceDto().getId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).showD();
    }

    /**
     * The Handler is built without a Looper, so it binds to the calling thread's looper, and
     * message 1 is delivered after 1000 ms. A null id leaves the screen open and starts nothing.
     */
    private void createChatActivity(final Long id) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (id != null) {
                        Intent intent = new Intent(activity, CtChatActivity.class);
                        intent.putExtra("msgOwn", id.toString());
                        activity.startActivity(intent);
                        if (activity != null) {
                            activity.setResult(Activity.RESULT_OK, activity.getIntent());
                            activity.finish();
                        }
                    }
                }
            }
        };
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 1000);
    }
}
