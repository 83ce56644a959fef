/*
 * Sends read requests about one component to the "cus-chat-view" peer and passes each raw reply
 * Command straight to the caller. Both invoke methods set the same three string attributes: 1 is
 * componentId, 2 is msgOwn and 3 is the current user's id. They then run an InvokeTask on the
 * supplied executor. When componentId is null, neither method sends anything or calls either
 * callback.
 */
package com.eltetec.utils.invoke.commandcall;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.concurrent.ExecutorService;

public class ReadOnlyCommandCall extends CommandCall {
	
	private String componentId;
	private String msgOwn;
	
	private ExecutorService executor;

	public ReadOnlyCommandCall(ExecutorService executor, Context context, String waitMsg, String componentId, String msgOwn){
		super(context, waitMsg);
		this.componentId = componentId;
		this.msgOwn = msgOwn;
		this.executor = executor;
	}
	
	
	public void commandInvoke(SuccessCallback<Command> successCallback, FailureCallback failure) {
		if (componentId != null) {
			Command cmd = new Command();
			cmd.setFrom(new PeerId(getApplication().getUserPreference().getUserId()));
			cmd.setTo(new PeerId("", "cus-chat-view"));
			cmd.setCommandType(0);
			// Command id 100 carries only the three string attributes. commandMsgInvoke below uses
			// id 101 and adds a range.
			cmd.setCommandId(100);
			cmd.setStringAttribute(1, componentId);
			cmd.setStringAttribute(2, msgOwn);
			cmd.setStringAttribute(3, getApplication().getUserPreference().getUserId());
			new InvokeTask(getContext(), cmd, successCallback, failure).executeOnExecutor(executor, null);
		}
	}
	public void commandMsgInvoke(int start, int limit, SuccessCallback<Command> successCallback, FailureCallback failure) {
		if (componentId != null) {
			Command cmd = new Command();
			cmd.setFrom(new PeerId(getApplication().getUserPreference().getUserId()));
			cmd.setTo(new PeerId("", "cus-chat-view"));
			cmd.setCommandType(0);
			cmd.setCommandId(101);
			cmd.setStringAttribute(1, componentId);
			cmd.setStringAttribute(2, msgOwn);
			cmd.setStringAttribute(3, getApplication().getUserPreference().getUserId());
			// start and limit are sent unchanged as int attributes 4 and 5. For example, start 20
			// and limit 10 set attribute 4 to 20 and attribute 5 to 10. No range checks are made
			// here.
			cmd.setIntAttribute(4, start);
			cmd.setIntAttribute(5, limit);
			new InvokeTask(getContext(), cmd, successCallback, failure).executeOnExecutor(executor, null);
		}
	}
	
	private class InvokeTask extends AbstractInvokeTask {

		private SuccessCallback<Command> successCallback;
		private Command command;

		public InvokeTask(Context context, Command command, SuccessCallback<Command> successCallback,
				FailureCallback failure) {
			super(context, ReadOnlyCommandCall.this.getWaitMsg(), failure);
			this.successCallback = successCallback;
			this.command = command;
		}

		@Override
		protected Command createCommand() {
			return command;
		}

		@Override
		protected void resultCommand(Command command) throws Exception {
			// Unlike the JSON tasks, this makes no null or command-type check. The callback gets
			// whatever reply the base task supplies.
			successCallback.onResult(command);
		}
	}
}
