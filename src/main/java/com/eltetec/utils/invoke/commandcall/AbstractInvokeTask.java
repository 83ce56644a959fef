/*
 * AsyncTask base that sends one Command over the IM connection and waits for its matching reply.
 * Subclasses supply the request in createCommand and consume the reply in resultCommand.
 * doInBackground blocks on sendPacketAndWait and stores either the reply or the exception in
 * fields. onPostExecute then routes that outcome to resultCommand or to the FailureCallback and
 * always dismisses the dialog. The AsyncTask parameter and result values are unused.
 */
package com.eltetec.utils.invoke.commandcall;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.client.ImException;
import com.eltetec.client.PacketFilter;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.connectservice.ImService;
import com.eltetec.utils.ServiceCallback;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.widgets.ImProgressDialog;

/**
 * 抽象Task
 *
 */
public abstract class AbstractInvokeTask<T> extends AsyncTask<T, Integer, T>{

	private FailureCallback failure =null;
	private Throwable exception ;
	private Command retsultCommand ;
	/**
	 * Set by the dialog's cancel listener and checked both before sending and when delivering, so
	 * a cancel after the request went out still reports failure and drops the reply.
	 */
	private boolean cancle = false;
	
	private Context context = null;
	private String waitMsg =null;
	private ImProgressDialog imProgressDialog = null;

	public AbstractInvokeTask(Context context, FailureCallback failure) {
		this.context = context;
		this.failure = failure;
	}
	
	public AbstractInvokeTask(Context parent, String waitMsg, FailureCallback failure) {
		this.context = parent;
		this.waitMsg = waitMsg;
		this.failure = failure;
	}

	/**
	 * 创建命令
	 * @return
	 */
	protected abstract Command createCommand();
	/**
	 * 执行请求后 处理结果
	 * @param resultCommand
	 * @throws Exception 
	 */
	protected abstract void resultCommand(Command resultCommand) throws Exception;

	public Context getContext() {
		return this.context;
	}
	
	@Override
	protected void onPreExecute() {
		// A progress dialog appears only for a non-empty wait message and an Activity context.
		if (!TextUtils.isEmpty(waitMsg)){
			try {
			if (context instanceof Activity){
				imProgressDialog = new ImProgressDialog(context,waitMsg);
				imProgressDialog.setCancelable(true);
				imProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						try {
							AbstractInvokeTask.this.cancle =true ;
							if(imProgressDialog != null && imProgressDialog.isShowing()){
								imProgressDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
				});
				imProgressDialog.show();
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected T doInBackground(T... params) {
		if (!cancle){
		ServiceUtils.execute(context, new ServiceCallback<EltetecApplication>() {
			@Override
			public EltetecApplication execute(EltetecApplication application) {
				ImService service = application.getImService();
				final Command cmd =createCommand();
				// Thrown outside the try below, so it is not stored in exception and escapes into
				// ServiceUtils.execute.
				if (cmd == null) throw new RuntimeException("comand is null");
				try {

					Command ret = (Command)service.getConnection().sendPacketAndWait(cmd, new PacketFilter() {
						@Override
						public boolean accept(Packet packet) {
							if (packet instanceof Command){
								Command r = (Command)packet;
								// A reply is matched by comparing the string form of its id with
								// the string form of the request's id.
								return r.getId().toString().equals(cmd.getId().toString());
							}
							return false;
						}
					});
					// A null reply and an error reply (command type 2) both become ImException,
					// and only other replies are kept for resultCommand.
					if (ret == null) {
						throw new ImException("callback commend is null");
					}else if (ret.getCommandType()== 2){
						// 错误应答，属性1为错误信息
						throw new ImException(ret.getStringAttribute(1));
					}else {
						retsultCommand =ret;
					}
				} catch (Exception e) {
					// Stored rather than thrown so that onPostExecute can report it on the UI
					// thread.
					exception =e;
				}
				return null ;
			}
		});
		}
		return null ;
	}
	@Override
	protected void onPostExecute(T result) {
		
		try {
			if(cancle){
				failure.onFailure(new ImException("request cancel"));
			}else{
					// With a null failure callback, an error is dropped and resultCommand is not
					// called.
					if(exception!=null){
						if(failure!=null) failure.onFailure(exception);
					}else{
						// An exception thrown by the subclass handler is caught below and printed,
						// not passed to failure.
						resultCommand(retsultCommand);
					}
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			// Runs on every path, including cancel and handler errors.
			if(imProgressDialog != null && imProgressDialog.isShowing()){
				imProgressDialog.dismiss();
			}
		}
	}
	
}
