/*
 * Sends one request Command on a background executor and gathers a reply that may arrive in
 * several chunks into one Command. It then reports that Command, or the error, on the UI thread.
 * onPreExecute may show a cancellable progress dialog. doInBackground sends the Command given as
 * the first parameter over the IM service connection and waits until a filter accepts the last
 * chunk or an error reply. onPostExecute delivers the result or the failure. The steps share state
 * through the fields ret, exception and cancel.
 */
package com.eltetec.utils.invoke.commandcall;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.client.PacketFilter;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.connectservice.ImService;
import com.eltetec.utils.ServiceCallback;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.ImProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

public class StreamCommandInvokeTask extends AsyncTask<Object, Integer, Object> {

	private String waitMsg;
	private SuccessCallback<Command> result;
	private FailureCallback failure;
	private Throwable exception;
	private Context parent;
	private Command ret;
	private ImProgressDialog imProgressDialog;
	/**
	 * Set by the dialog's cancel listener. doInBackground checks it only before sending, and
	 * onPostExecute treats it as a failure even if a reply already arrived.
	 */
	private boolean cancel = false;
	private ExecutorService executor;

	public StreamCommandInvokeTask(ExecutorService executor, Context parent, String waitMsg, SuccessCallback<Command> result, FailureCallback failure) {
		this.parent = parent;
		this.waitMsg = waitMsg;
		this.result = result;
		this.failure = failure;
		this.executor = executor;
	}

	/**
	 * Runs the task on the executor given to the constructor. params[0] must be the request
	 * Command.
	 */
	public void executeTask(Object...params) {
		executeOnExecutor(executor, params);
	}

	@Override
	protected void onPreExecute() {
		// A dialog appears only when waitMsg is non-empty and parent is an Activity, because a
		// dialog needs an Activity window. Other contexts run without one.
		if (!TextUtils.isEmpty(waitMsg)) {
			try {
				if (parent instanceof Activity) { // 如果传递的是activity
					imProgressDialog = new ImProgressDialog(parent, waitMsg);
					imProgressDialog.setCancelable(true);
					imProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							try {
								cancel = true;
								if (imProgressDialog != null && imProgressDialog.isShowing()) {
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
	protected Object doInBackground(final Object... params) {
		Object output = null;
		try {
			if (!cancel) {
				output = ServiceUtils.execute(parent, new ServiceCallback<EltetecApplication>() {
					public EltetecApplication execute(EltetecApplication application) {
						ImService service = application.getImService();
						final Command request = (Command) params[0];
						final ByteArrayOutputStream bos = new ByteArrayOutputStream();
						try {
							Command cmd = (Command) service.getConnection().sendPacketAndWait(request, new PacketFilter() {
								@Override
								public boolean accept(Packet packet) {
									// The wait ends on a Command whose id string matches the
									// request's id and that is either an error reply (type 2) or a
									// chunk whose attribute 65535 is 0. The bytes of each
									// non-error chunk are appended to bos first. For example,
									// chunks of 4, 4 and 2 bytes flagged 1, 1 and 0 leave 10 bytes
									// in bos.
									if (packet instanceof Command) {
										Command cmd = (Command) packet;
										if (cmd.getId().toString().equals(request.getId().toString())) {
											if (cmd.getCommandType() != 2) {
												try {
													bos.write(cmd.getByteArrayAttribute(1));
												} catch (IOException ioe) {
													
												}
												// attribute 65535 flags that more chunks follow
												int more = cmd.getByteAttribute(65535);
												if (more == 0) {
													return true;
												} else {
													return false;
												}
											} else {
												return true;
											}
										} else {
											return false;
										}
									}
									return false;
								}
							});

							// For a type 1 reply, attribute 1 is replaced with all the gathered
							// bytes, so the caller sees the whole payload and not just the last
							// chunk.
							if (cmd.getCommandType() == 1) {
								cmd.setByteArrayAttribute(1, bos.toByteArray());
							}
							ret = cmd;

						} catch (Exception e) {
							// Rethrown unchecked so the error leaves the callback. If it reaches
							// the outer catch, it is stored in exception for onPostExecute.
							throw new RuntimeException(e.getMessage(), e);
						}
						return null;
					}
				});
			}
		} catch (Exception e) {
			exception = e;
		}
		return output;
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			// Cancellation always reports failure. Otherwise the result is delivered only when no
			// exception was stored, and any stored exception goes to failure.
			if (this.cancel) {
				this.failure.onFailure(new RuntimeException("请求被撤消"));
			} else {
				if (exception == null && this.result != null) {
					this.result.onResult(ret);
				}
				if (this.exception != null && failure != null) {
					this.failure.onFailure(exception);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Dismissing in finally closes the dialog even when a callback throws.
			if (imProgressDialog != null && imProgressDialog.isShowing()) {
				imProgressDialog.dismiss();
			}
		}
	}
}
