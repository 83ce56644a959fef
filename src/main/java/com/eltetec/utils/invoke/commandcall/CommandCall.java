/*
 * Base for command-call types that holds the context, the wait message and the EltetecApplication
 * cast from the context.
 */
package com.eltetec.utils.invoke.commandcall;

import android.content.Context;

import com.eltetec.services.connectservice.EltetecApplication;

public class CommandCall {
	public static final int AJAX_COMMANDIDS = 255;// Ajax
	private Context context = null;
	private String waitMsg = null;
	private EltetecApplication application = null;
	
	public CommandCall(Context context,String waitMsg) {
		this.context = context;
		this.waitMsg = waitMsg;
		// The context must be non-null and its application context must be an EltetecApplication,
		// or construction fails.
		application =(EltetecApplication) context.getApplicationContext();
	}
	
	public Context getContext() { return context; }
	
	public String getWaitMsg() { return waitMsg; }
	
	public EltetecApplication getApplication() { return application; }

	
}
