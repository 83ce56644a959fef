/*
 * Builds JSON request commands that carry url.name() and optional params, runs each one as an
 * InvokeTask on the supplied executor, and returns the reply as a JSONObject. resultCommand throws
 * on a null or type-2 reply; otherwise it inflates attribute 1 when attribute 2 is positive, or
 * parses it as text.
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

/**
 * Sends JSON calls to the fixed "syrenia-intf" component.
 */
public class IntfCommandCall extends CommandCall {

    /**
     * Never reassigned in this class, so the null check in jsonInvoke always passes.
     */
    private String toComponentId = "syrenia-intf";

    private ExecutorService executor;

    public IntfCommandCall(ExecutorService executor, Context context, String waitMsg) {
        super(context, waitMsg);
        this.executor = executor;
    }

    /**
     * Attribute 1 carries url.name() and attribute 2 the params JSON when params are given.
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

    private class InvokeTask extends AbstractInvokeTask {
        private SuccessCallback<JSONObject> successCallback;
        private Command command;

        public InvokeTask(Context context, Command command, SuccessCallback<JSONObject> successCallback,
                          FailureCallback failure) {
            super(context, IntfCommandCall.this.getWaitMsg(), failure);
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
                // A positive attribute 2 selects the compressed byte-array path; null or 0 selects
                // the plain-string path.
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
