/*
 * Sends commands to the "accounts" component from the current user's id. jsonInvoke builds a
 * URL-style request with the generic command id, the CmdUrl name and optional JSON. commandInvoke
 * instead uses a CmdId's numeric value and lets an AttributeInit fill the attributes. Both wrap
 * the Command in an InvokeTask that runs on the shared executor.
 */
package com.eltetec.utils.invoke.commandcall;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.invoke.AttributeInit;
import com.eltetec.utils.invoke.CmdId;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * 访问企业帐户服务
 */
public class AccountCommandCall extends CommandCall{

	public static final String ACCOUNTS_DOMIAN = "accounts"; // 企业帐户的域名
 	
	private String toComponentId = ACCOUNTS_DOMIAN;
	private ExecutorService executor ;
	
	public AccountCommandCall(ExecutorService executor,Context context, String waitMsg) {
		super(context, waitMsg);
		this.executor = executor;
	}
	
	public void jsonInvoke(CmdUrl url,JSONObject jsonParams,SuccessCallback<Command> successCallback,FailureCallback failure){
		if (toComponentId !=null ){
			Command cmd = new Command();
			cmd.setFrom(new PeerId(getApplication().getUserPreference().getUserId()));
			cmd.setTo(new PeerId("",toComponentId));
			cmd.setCommandType(0);
			// Every URL-style request shares id 255, so the CmdUrl name in attribute 1 is what
			// differs between them.
			cmd.setCommandId(CommandCall.AJAX_COMMANDIDS);
			// 属性1为请求url，属性2为json参数
			cmd.setStringAttribute(1, url.name());
			if (jsonParams!=null){
				cmd.setStringAttribute(2, jsonParams.toString());
			}
			// The null varargs argument is never read, since AbstractInvokeTask works only through
			// its fields.
			new InvokeTask(getContext(), cmd, successCallback, failure).executeOnExecutor(executor, null);
		}
	}
	
	public void commandInvoke(CmdId cmdId ,AttributeInit attributeInit ,SuccessCallback<Command> successCallback ,FailureCallback failure){
			Command cmd = new Command();
			cmd.setFrom(new PeerId(getApplication().getUserPreference().getUserId()));
			cmd.setTo(new PeerId("",toComponentId));
			cmd.setCommandType(0);
			cmd.setCommandId(ImUtils.getEnumFieldIntegerValue(cmdId));
			// Attributes are set after type and id, so an AttributeInit receives the full Command
			// and can overwrite those too.
			if (attributeInit!=null){
				attributeInit.init(cmd);
			}
			new InvokeTask(getContext(), cmd, successCallback, failure).executeOnExecutor(executor, null);
	}
	
	
	/**
	 * Returns the prebuilt command as it is and hands the reply straight to successCallback, using
	 * the outer call's wait message.
	 */
	private class InvokeTask extends AbstractInvokeTask<Object>{
		private SuccessCallback<Command> successCallback =null;
		private Command command = null;
		public InvokeTask(Context context, Command command, SuccessCallback<Command> successCallback, FailureCallback failure) {
			super(context,AccountCommandCall.this.getWaitMsg(),failure);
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
