/*
 * Sends JSON request commands either to the user's company account domain or to the fixed personal
 * domain, as chosen by the constructor flag, and returns the decoded JSON reply. jsonInvoke builds
 * the command and runs InvokeTask on the given executor. resultCommand throws on a missing or
 * type-2 reply; otherwise it inflates or parses attribute 1 into a JSONObject for successCallback.
 * Only JSON calls are offered here.
 */
package com.eltetec.utils.invoke.commandcall;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.client.ImException;
import com.eltetec.client.UserInfo;
import com.eltetec.utils.ZipUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class EntOrPersonalCommandCall extends CommandCall {

    /**
     * With ent true and no user info this stays null, and jsonInvoke then does nothing. With ent
     * false it is always PersonalCommandCall.PERSONAL_DOMAIN.
     */
    private String toComponentId;

    private ExecutorService executor;

    /**
     * ent true targets the company domain; ent false targets the personal domain.
     */
    public EntOrPersonalCommandCall(ExecutorService executor, Context context, String waitMsg, boolean ent) {
        super(context, waitMsg);
        if (ent) {
            UserInfo userInfo = getApplication().getUserPreference().getUserInfo();
            if (userInfo != null) {
                toComponentId = userInfo.getCompanyAccountDomain();
            }
        } else {
            toComponentId = PersonalCommandCall.PERSONAL_DOMAIN;
        }
        this.executor = executor;
    }

    /**
     * The request carries url.name() in attribute 1 and the params JSON, if any, in attribute 2.
     * The call is dropped silently when toComponentId is null.
     */
    public void jsonInvoke(CmdUrl url, JSONObject jsonParams,
                           SuccessCallback<JSONObject> successCallback, FailureCallback failure) {
        if (toComponentId != null) {
            Command cmd = new Command();
            cmd.setFrom(new PeerId(getApplication().getUserPreference().getUserId()));
            cmd.setTo(new PeerId("", toComponentId));
            cmd.setCommandType(0);
            cmd.setCommandId(CommandCall.AJAX_COMMANDIDS);
            cmd.setStringAttribute((byte) 1, url.name());
            if (jsonParams != null) {
                cmd.setStringAttribute((byte) 2, jsonParams.toString());
            }
            new InvokeTask(getContext(), cmd, successCallback, failure).executeOnExecutor(executor, null);
        }
    }

    /**
     * Holds one prepared request. Its reply is always turned into a JSONObject or an exception.
     */
    private class InvokeTask extends AbstractInvokeTask {
        private SuccessCallback<JSONObject> successCallback;
        private Command command;

        public InvokeTask(Context context, Command command, SuccessCallback<JSONObject> successCallback,
                          FailureCallback failure) {
            super(context, EntOrPersonalCommandCall.this.getWaitMsg(), failure);
            this.successCallback = successCallback;
            this.command = command;
        }

        @Override
        protected Command createCommand() {
            return command;
        }

        @Override
        protected void resultCommand(Command command) throws Exception {
            if (command == null) {
                throw new ImException("command is null");
            } else if (command.getCommandType() == 2) {
                throw new ImException(command.getStringAttribute((byte) 1));
            } else {
                // A positive attribute 2 marks attribute 1 as compressed bytes. A null or 0 value
                // means attribute 1 is plain JSON text.
                Integer zipped = command.getByteAttribute((byte) 2);
                if (zipped != null && zipped > 0) {
                    byte[] bytes = command.getByteArrayAttribute((byte) 1);
                    String ret = ZipUtil.zip2String(bytes);
                    // The JSONObject constructor throws JSONException on malformed text, which
                    // leaves resultCommand the same way the error branches do.
                    successCallback.onResult(new JSONObject(ret));
                } else {
                    successCallback.onResult(new JSONObject(command.getStringAttribute((byte) 1)));
                }
            }
        }
    }

}
