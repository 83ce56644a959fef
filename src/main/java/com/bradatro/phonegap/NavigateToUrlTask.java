/*
 * Gets a view token from the IM server and loads a web entry page into a Cordova view using that
 * token. onPreExecute shows a progress dialog that cannot be cancelled. doInBackground sends the
 * command, waits for a reply with the same id and builds the URL. onPostExecute closes the dialog
 * and then either shows an error toast or loads the URL. Results pass from the background thread
 * to the UI thread only through the fields exception and resultUrl, which relies on AsyncTask
 * running onPostExecute after doInBackground finishes.
 */
package com.bradatro.phonegap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bradatro.oa.im.imconnectionservice.ConnectionService;
import com.bradatro.oa.im.imconnectionservice.ServiceCallback;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.ToastUtil;
import com.syrenia.im.client.ImException;
import com.syrenia.im.client.PacketFilter;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.Packet;

import java.net.URLEncoder;

import org.apache.cordova.CordovaWebView;

public class NavigateToUrlTask extends AsyncTask<Object, Integer, Object>implements IOaInterface {
	/**
	 * Set on any failure in doInBackground; when it is null, onPostExecute treats resultUrl as
	 * ready to load.
	 */
	private Exception exception;
	private Command command;
	private String functionUrl;
	private CordovaWebView view;
	private String resultUrl;
	private Context parent;
	private ProgressDialog pd;

	/**
	 * pParent must be an Activity, because onPreExecute casts it to create the progress dialog.
	 */
	public NavigateToUrlTask(Context pParent, CordovaWebView pView,
			Command cmd, String pFunctionUrl) {
		parent = pParent;
		command = cmd;
		view = pView;
		functionUrl = pFunctionUrl;
	}

	@Override
	protected void onPreExecute() {
		pd = ProgressDialog.show((Activity) parent, null, "Loading URL...",
				true, false);
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		try {
			// Every failure inside the callback is rethrown as a RuntimeException and recorded by
			// the outer catch, so the task always reaches onPostExecute normally.
			return ServiceUtils.execute(parent, new ServiceCallback<Object>() {
				@Override
				public Object execute(ConnectionService reference)
						 {
					// A missing or disconnected service fails before anything is sent.
					if (reference == null)
						throw new RuntimeException("未连接到服务器");
					else if (!reference.isConnected())
						throw new RuntimeException("未连接到服务器");
					else {
						try {
							Command ret = (Command) reference.getConnection()
									.sendPacketAndWait(command,
											new PacketFilter() {
												@Override
												public boolean accept(
														Packet packet) {
													// Only a Command with the same id as the request
													// counts as the reply; any other packet is ignored.
													if (packet instanceof Command) {
														Command cmd = (Command) packet;
														return cmd.getId()
																.equals(command
																		.getId());
													} else
														return false;
												}
											});
							// An error reply becomes an ImException, which is then wrapped like
							// every other failure below.
							if (ret.getCommandType() == Command.TYPE_ERROR) {
								throw new ImException("Error on get view token");
							}
							// attribute 150: view token
							String token = ret
									.getStringAttribute(150);
							ret.getStringAttribute(151);
							
							// The server base comes from the system property "phonegap.server",
							// with a default if it is unset. functionUrl is URL-encoded as UTF-8
							// so its own ? and & cannot split the outer query string; for example,
							// "a?b=1" becomes "a%3Fb%3D1". The token is inserted without encoding.
							resultUrl=String
									.format(System.getProperty("phonegap.server", "http://192.168.1.108:8000") + "/syrenia/mobile/mobile_entry.ext?token=%s&url=%s",
											token,
											URLEncoder.encode(functionUrl,
													"UTF-8"));
							// The return value is unused, because the URL travels through
							// resultUrl.
							return null;
						} catch (Exception e) {
							throw new RuntimeException(e.getMessage(), e);
						}
					}
				}
			});
		} catch (Exception e) {
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(final Object result) {
		// The progress dialog is dismissed on both the success path and the error path.
		if (pd != null && pd.isShowing())
			pd.dismiss();
		if (exception != null) {
			ToastUtil.showToast(parent, 100, "Error");
		} else {
			view.loadUrl(resultUrl);
		}
	}
}
