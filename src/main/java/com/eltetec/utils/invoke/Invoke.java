/*
 * Factory that hands out command-call objects and stream tasks, all bound to one context, loading
 * message and a single shared thread pool, plus a fire-and-forget packet send. A caller picks the
 * call type for the target service, and that object builds a Command and runs it on the pool.
 * Results arrive through SuccessCallback and errors through FailureCallback. The zone and
 * signature calls get a null wait message instead of the stored one.
 */
package com.eltetec.utils.invoke;

import android.content.Context;

import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.client.ImException;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.Logger;
import com.eltetec.utils.invoke.commandcall.AccountCommandCall;
import com.eltetec.utils.invoke.commandcall.DefaultCommandCall;
import com.eltetec.utils.invoke.commandcall.EntCommandCall;
import com.eltetec.utils.invoke.commandcall.EntOrPersonalCommandCall;
import com.eltetec.utils.invoke.commandcall.GZipStreamCommandInvokeTask;
import com.eltetec.utils.invoke.commandcall.InterCommandCall;
import com.eltetec.utils.invoke.commandcall.IntfCommandCall;
import com.eltetec.utils.invoke.commandcall.PersonalCommandCall;
import com.eltetec.utils.invoke.commandcall.PublicAccountCommandCall;
import com.eltetec.utils.invoke.commandcall.ReadOnlyCommandCall;
import com.eltetec.utils.invoke.commandcall.StreamCommandInvokeTask;
import com.eltetec.utils.invoke.commandcall.ZoneCommandCall;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Invoke {
	
	/**
	 * Static, so every Invoke instance and every task it creates share one cached pool that adds
	 * threads on demand.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();
	private Context context = null;
	private String waitMsg = null;
	private EltetecApplication application = null;
	
	/**
	 * Uses the localized loading string as the wait message, so the context must be non-null here,
	 * unlike in the two-argument constructor.
	 */
	public Invoke(Context context) {
		this.context = context;
		application =(EltetecApplication) context.getApplicationContext();
		waitMsg = context.getResources().getString(R.string.loading);
	}
	public Invoke(Context context,String waitMsg) {
		this.context = context;
		this.waitMsg =waitMsg;
		// With a null context, application stays null instead of the cast throwing.
		application = context == null ? null : (EltetecApplication) context.getApplicationContext();
	}
	
	@SuppressWarnings("unused")
	public ReadOnlyCommandCall getReadOnlyCommandCall(String componentId,String msgOwn){ return new ReadOnlyCommandCall(executor, context, waitMsg, componentId,msgOwn); }
	
	public EntCommandCall getEntCommandCall(){ return new EntCommandCall(executor, context, waitMsg); }
	
	@SuppressWarnings("unused")
	public InterCommandCall getInterCommandCall(String toComponentId, String entAccountId) {
		return new InterCommandCall(executor, context, waitMsg, toComponentId, entAccountId);
	}
	
	public DefaultCommandCall getDefaultCommandCall(){ return new DefaultCommandCall(executor, context, waitMsg); }

	public EntOrPersonalCommandCall getEntOrPersonalCommandCall(boolean ent){ return new EntOrPersonalCommandCall(executor, context, waitMsg, ent); }
	
	public PersonalCommandCall getPersonalCommandCall(){ return new PersonalCommandCall(executor, context, waitMsg); }
	
	/**
	 * Passes null instead of waitMsg, so this call carries no loading message.
	 */
	public ZoneCommandCall getZoneCommandCall(){ return new ZoneCommandCall(executor, context, null); }
	
	/************** 给企业账户发送后台命令 **************/
	
	public IntfCommandCall getSignature2ZoneCommandCall(){ return new IntfCommandCall(executor, context, null); }
	@SuppressWarnings("unused")
	public IntfCommandCall getIntfCommandCall(){ return new IntfCommandCall(executor, context, waitMsg); }
	
	public AccountCommandCall getAccountCommandCall(){ return new AccountCommandCall(executor, context, waitMsg); }
	@SuppressWarnings("unused")
	public PublicAccountCommandCall getPublicAccountCommandCall(){ return new PublicAccountCommandCall(executor, context, waitMsg); }
	
	/**
	 * The task receives the shared pool together with the callbacks for the reply Command and for
	 * failures.
	 */
	public StreamCommandInvokeTask getStreamCommandInvokeTask(SuccessCallback<Command> result,FailureCallback failure){
		return new StreamCommandInvokeTask(executor, context, waitMsg, result, failure);
	}
	
	public GZipStreamCommandInvokeTask getGZipStreamCommandInvokeTask(SuccessHandle<String> successHandle,SuccessCallback<String> result,FailureCallback failure){
		return new GZipStreamCommandInvokeTask(executor, context, waitMsg, successHandle, result, failure);
	}
	
	/**
	 * Sends without waiting for a reply and without callbacks; a send that throws ImException is
	 * only logged, so the caller never learns of it.
	 */
	public void sendCommand(final Command command){
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					application.getImService().getConnection().sendPacket(command);
				} catch (ImException e) {
					Logger.e(e.getMessage(), e);
				}
			}
		});
	}
}
