/*
 * Sends CmdId commands from the current user to an empty component id. Each call builds a type-0
 * Command, takes its id from the constant's @IntegerValue and lets an optional AttributeInit add
 * attributes. It then runs an InvokeTask on the shared executor, and the reply goes to
 * successCallback.
 */
package com.eltetec.utils.invoke.commandcall;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.invoke.AttributeInit;
import com.eltetec.utils.invoke.CmdId;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.concurrent.ExecutorService;

public class DefaultCommandCall extends CommandCall{
	private String toComponentId = "";
	private ExecutorService executor ;
	
	public DefaultCommandCall(ExecutorService executor,Context context, String waitMsg) {
		super(context, waitMsg);
		this.executor = executor;
	}
	
	public void commandInvoke(CmdId cmdId ,AttributeInit attributeInit ,SuccessCallback<Command> successCallback ,FailureCallback failure){
		Command cmd = new Command();
		cmd.setFrom(new PeerId(getApplication().getUserPreference().getUserId()));
		cmd.setTo(new PeerId("",toComponentId));
		cmd.setCommandType(0);
		// For example, CmdId.get_Contact yields command id 206.
		cmd.setCommandId(ImUtils.getEnumFieldIntegerValue(cmdId));
		if (attributeInit!=null){
			attributeInit.init(cmd);
		}
		new InvokeTask(getContext(), cmd, successCallback, failure).executeOnExecutor(executor, null);
}
	
	/**
	 * Mirrors AccountCommandCall's task: it builds no request of its own, successCallback receives
	 * the reply, and the wait message comes from this call object.
	 */
	private class InvokeTask extends AbstractInvokeTask<Object>{
		private SuccessCallback<Command> successCallback =null;
		private Command command = null;
		public InvokeTask(Context context, Command command, SuccessCallback<Command> successCallback, FailureCallback failure) {
			super(context,DefaultCommandCall.this.getWaitMsg(),failure);
			this.successCallback =successCallback;
			this.command =command;
		}
		@Override
		protected Command createCommand() { return command; }
		@Override
		protected void resultCommand(Command command) throws Exception { 
			this.successCallback.onResult(command);
		}
		
	}
}
