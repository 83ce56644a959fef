/*
 * Sends JSON request commands to the fixed personal domain and returns the parsed JSON reply.
 * jsonInvoke builds the command with url.name() and optional params, then runs InvokeTask on the
 * supplied executor. resultCommand throws on a null or type-2 reply; otherwise it inflates or
 * parses attribute 1 into a JSONObject.
 */
package com.eltetec.utils.invoke.commandcall;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.client.ImException;
import com.eltetec.utils.ZipUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class PersonalCommandCall extends CommandCall {

    /**
     * Shared target id: EntOrPersonalCommandCall also uses it when built with ent false.
     */
    public static final String PERSONAL_DOMAIN = "personal";

    /**
     * Never reassigned here, so jsonInvoke always sends.
     */
    private String toComponentId = PERSONAL_DOMAIN;

    private ExecutorService executor;

    public PersonalCommandCall(ExecutorService executor, Context context, String waitMsg) {
        super(context, waitMsg);
        this.executor = executor;
    }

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

    private class InvokeTask extends AbstractInvokeTask {
        private SuccessCallback<JSONObject> successCallback;
        private Command command;

        public InvokeTask(Context context, Command command, SuccessCallback<JSONObject> successCallback,
                          FailureCallback failure) {
            super(context, PersonalCommandCall.this.getWaitMsg(), failure);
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
                // A positive attribute 2 means attribute 1 holds compressed bytes. A null or 0
                // value means it is already JSON text.
                Integer zipped = command.getByteAttribute((byte) 2);
                if (zipped != null && zipped > 0) {
                    byte[] bytes = command.getByteArrayAttribute((byte) 1);
                    String ret = ZipUtil.zip2String(bytes);
                    successCallback.onResult(new JSONObject(ret));
                } else {
                    successCallback.onResult(new JSONObject(command.getStringAttribute((byte) 1)));
                }
            }
        }
    }

}
