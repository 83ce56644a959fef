/*
 * Sends requests to a caller-supplied component id on behalf of a given enterprise account. Every
 * command carries an InterEntSessionBindExtension under key 7 holding entAccountId. jsonInvoke
 * sends url.name() and optional params, and its reply is parsed into a JSONObject. commandInvoke
 * lets an AttributeInit fill the command, and its reply Command is passed back unchanged. Both
 * methods run an InvokeTask on the given executor and do nothing when toComponentId is null.
 */
package com.eltetec.utils.invoke.commandcall;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.ext.v4.InterEntSessionBindExtension;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.client.ImException;
import com.eltetec.utils.ZipUtil;
import com.eltetec.utils.invoke.AttributeInit;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class InterCommandCall extends CommandCall {

    /**
     * Comes from the constructor as given. A null value turns both invoke methods into no-ops.
     */
    private String toComponentId;
    /**
     * Copied into each command's bind extension as the requested account id.
     */
    private String entAccountId;

    private ExecutorService executor;

    public InterCommandCall(ExecutorService executor, Context context, String waitMsg,
                            String toComponentId,
                            String entAccountId) {
        super(context, waitMsg);
        this.toComponentId = toComponentId;
        this.entAccountId = entAccountId;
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
            // Added after the attributes are set, in both invoke paths, so every request from this
            // class carries the account binding.
            InterEntSessionBindExtension ext = new InterEntSessionBindExtension();
            ext.setRequestedAccountId(entAccountId);
            cmd.getExtensions().addExtension(7, ext);
            new InvokeTask<JSONObject>(getContext(), cmd, successCallback, failure).executeOnExecutor(executor, null);
        }
    }

    /**
     * attributeInit runs before the bind extension is attached. A null attributeInit leaves the
     * command with only from, to, type and the extension.
     */
    public void commandInvoke(AttributeInit attributeInit, SuccessCallback<Command> successCallback,
                              FailureCallback failure) {
        if (toComponentId != null) {
            Command cmd = new Command();
            cmd.setFrom(new PeerId(getApplication().getUserPreference().getUserId()));
            cmd.setTo(new PeerId("", toComponentId));
            cmd.setCommandType(0);
            if (attributeInit != null) {
                attributeInit.init(cmd);
            }
            InterEntSessionBindExtension ext = new InterEntSessionBindExtension();
            ext.setRequestedAccountId(entAccountId);
            cmd.getExtensions().addExtension(7, ext);
            new InvokeTask<Command>(getContext(), cmd, successCallback, failure, true).executeOnExecutor(executor, null);
        }
    }

    /**
     * Per-call task. commandBack chooses between parsing the reply as JSON and returning the reply
     * Command as is.
     */
    private class InvokeTask<T> extends AbstractInvokeTask {
        private SuccessCallback<T> successCallback;
        private Command command;
        private boolean commandBack;

        public InvokeTask(Context context, Command command,
                          SuccessCallback<T> successCallback, FailureCallback failure) {
            super(context, InterCommandCall.this.getWaitMsg(), failure);
            this.successCallback = successCallback;
            this.command = command;
        }

        public InvokeTask(Context context, Command command,
                          SuccessCallback<T> successCallback, FailureCallback failure,
                          boolean commandBack) {
            super(context, InterCommandCall.this.getWaitMsg(), failure);
            this.successCallback = successCallback;
            this.command = command;
            this.commandBack = commandBack;
        }

        @Override
        protected Command createCommand() {
            return command;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void resultCommand(Command command) throws Exception {
            // A null reply or a type-2 reply throws, carrying the server's text from attribute 1
            // in the type-2 case, and successCallback is not called.
            if (command == null) {
                throw new ImException("command is null");
            } else if (command.getCommandType() == 2) {
                throw new ImException(command.getStringAttribute((byte) 1));
            } else {
                Object value;
                if (commandBack) {
                    value = command;
                } else {
                    // A positive attribute 2 means attribute 1 is compressed bytes to inflate. A
                    // null or 0 value means attribute 1 is plain JSON text.
                    Integer zipped = command.getByteAttribute((byte) 2);
                    if (zipped != null && zipped > 0) {
                        byte[] bytes = command.getByteArrayAttribute((byte) 1);
                        String ret = ZipUtil.zip2String(bytes);
                        value = new JSONObject(ret);
                    } else {
                        value = new JSONObject(command.getStringAttribute((byte) 1));
                    }
                }
                if (value != null) {
                    // The cast holds because the JSON path creates InvokeTask<JSONObject> and
                    // commandInvoke creates InvokeTask<Command> with commandBack true.
                    successCallback.onResult((T) value);
                }
            }
        }
    }
}
