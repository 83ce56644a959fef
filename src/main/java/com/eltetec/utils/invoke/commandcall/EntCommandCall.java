/*
 * Sends request commands to the server component named by the signed-in user's company account
 * domain, and hands the decoded replies to callbacks. The constructor looks up that domain once.
 * jsonInvoke and commandInvoke each build a Command from the current user id to that domain, then
 * run an inner InvokeTask on the supplied executor. InvokeTask hands back the prepared command
 * and, in resultCommand, turns the reply into an error, a JSONObject, or the raw reply Command.
 * When no user info was available at construction, both invoke methods return without sending
 * anything, and no callback ever fires.
 */
package com.eltetec.utils.invoke.commandcall;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.client.ImException;
import com.eltetec.client.UserInfo;
import com.eltetec.utils.ZipUtil;
import com.eltetec.utils.invoke.AttributeInit;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class EntCommandCall extends CommandCall {

    /**
     * Stays null when the user preference has no user info, which makes every invoke call on this
     * instance a no-op.
     */
    private String toComponentId;

    /**
     * Executor handed to executeOnExecutor for every task this instance starts.
     */
    private ExecutorService executor;

    public EntCommandCall(ExecutorService executor, Context context, String waitMsg) {
        super(context, waitMsg);
        // Read once here, so a later change of the signed-in user is not seen by this instance.
        UserInfo userInfo = getApplication().getUserPreference().getUserInfo();
        if (userInfo != null) {
            toComponentId = userInfo.getCompanyAccountDomain();
        }
        this.executor = executor;
    }

    /**
     * Attribute 1 carries url.name() and attribute 2 the serialized params. For example, a url
     * named X with params {"a":1} sends "X" and "{"a":1}". The parsed reply reaches
     * successCallback as a JSONObject.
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
            // With null params attribute 2 is left unset, so only the url name is sent.
            if (jsonParams != null) {
                cmd.setStringAttribute((byte) 2, jsonParams.toString());
            }
            new InvokeTask<JSONObject>(getContext(), cmd, successCallback, failure)
                    .executeOnExecutor(executor, null);
        }
    }

    /**
     * Unlike jsonInvoke, no command id is set here. The caller's AttributeInit must fill in the id
     * and the attributes, because a null attributeInit sends a command with only from, to and type
     * set. The reply Command itself is delivered, unparsed.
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
            // The trailing true sets commandBack, so resultCommand passes the reply through
            // instead of parsing JSON.
            new InvokeTask<Command>(getContext(), cmd, successCallback, failure, true)
                    .executeOnExecutor(executor, null);
        }
    }

    /**
     * One task per call, holding its prepared request. createCommand supplies that request and
     * resultCommand interprets the reply.
     */
    private class InvokeTask<T> extends AbstractInvokeTask {
        private SuccessCallback<T> successCallback;
        private Command command;
        /**
         * Left false by the four-argument constructor, so the reply is parsed to JSON. When true,
         * the reply Command is handed over unchanged.
         */
        private boolean commandBack;

        public InvokeTask(Context context, Command command, SuccessCallback<T> successCallback,
                          FailureCallback failure) {
            // Reuses the outer instance's wait message for the base task.
            super(context, EntCommandCall.this.getWaitMsg(), failure);
            this.successCallback = successCallback;
            this.command = command;
        }

        public InvokeTask(Context context, Command command, SuccessCallback<T> successCallback,
                          FailureCallback failure, boolean commandBack) {
            super(context, EntCommandCall.this.getWaitMsg(), failure);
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
            // Each throw here leaves resultCommand without calling successCallback. A type-2 reply
            // carries its error text in attribute 1.
            if (command == null) {
                throw new ImException("command is null");
            } else if (command.getCommandType() == 2) {
                throw new ImException(command.getStringAttribute((byte) 1));
            } else {
                Object value;
                if (commandBack) {
                    value = command;
                } else {
                    // A positive attribute 2 means attribute 1 holds compressed bytes, which
                    // ZipUtil.zip2String turns into JSON text. A null or 0 value means attribute 1
                    // is already the JSON string. For example, attribute 2 = 1 takes the
                    // byte-array path, while a missing attribute 2 takes the string path.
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
                    // The unchecked cast matches because jsonInvoke creates InvokeTask<JSONObject>
                    // on the parse path, and commandInvoke creates InvokeTask<Command> with
                    // commandBack set.
                    successCallback.onResult((T) value);
                }
            }
        }
    }
}
