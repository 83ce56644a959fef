/*
 * Sends a named request with optional JSON parameters as a Command to the "zone" peer and returns
 * the reply as a JSONObject. jsonInvoke builds the Command on the caller's thread and starts an
 * InvokeTask on the supplied executor. The task's base class sends what createCommand returns, and
 * resultCommand checks and decodes the reply.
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

public class ZoneCommandCall extends CommandCall {

	private String toComponentId = "zone";
	
	private ExecutorService executor;

	public ZoneCommandCall(ExecutorService executor, Context context, String waitMsg) {
		super(context, waitMsg);
		this.executor = executor;
	}

	public void jsonInvoke(CmdUrl url, JSONObject jsonParams, SuccessCallback<JSONObject> successCallback, FailureCallback failure) {
		if (toComponentId != null) {
			Command cmd = new Command();
			cmd.setFrom(new PeerId(getApplication().getUserPreference().getUserId()));
			cmd.setTo(new PeerId("", toComponentId));
			cmd.setCommandType(0);
			cmd.setCommandId(CommandCall.AJAX_COMMANDIDS);
			// Attribute 1 carries url.name(). Attribute 2 holds the JSON text only when jsonParams
			// is non-null, so a null jsonParams sends no attribute 2.
			cmd.setStringAttribute(1, url.name());
			if (jsonParams != null) {
				cmd.setStringAttribute(2, jsonParams.toString());
			}
			new InvokeTask(getContext(), cmd, successCallback, failure).executeOnExecutor(executor, null);
		}
	}

	private class InvokeTask extends AbstractInvokeTask {

		private SuccessCallback<JSONObject> successCallback;
		private Command command;

		public InvokeTask(Context context, Command command, SuccessCallback<JSONObject> successCallback, FailureCallback failure) {
			super(context, ZoneCommandCall.this.getWaitMsg(), failure);
			this.successCallback = successCallback;
			this.command = command;
		}

		@Override
		protected Command createCommand() {
			return command;
		}

		@Override
		protected void resultCommand(Command command) throws Exception {
			// A null reply, or a command of type 2, becomes an ImException. For type 2 attribute 1
			// is the message, so successCallback never sees an error reply.
			if (command == null) {
				throw new ImException("command is null");
			} else {
				if (command.getCommandType() == 2) {
					throw new ImException(command.getStringAttribute(1));
				}
			}
			// If byte attribute 2 is above zero, attribute 1 is compressed bytes that ZipUtil
			// turns back into JSON text. If attribute 2 is missing or zero, attribute 1 is parsed
			// as a plain JSON string. Invalid JSON makes the constructor throw.
			Integer zipped = command.getByteAttribute(2);
			if (zipped != null && zipped.intValue() > 0) {
				byte[] bytes = command.getByteArrayAttribute(1);
				String ret = ZipUtil.zip2String(bytes);
				successCallback.onResult(new JSONObject(ret));
			} else {
				successCallback.onResult(new JSONObject(command.getStringAttribute(1)));
			}
		}
	}
}
