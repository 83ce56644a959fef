/*
 * Records the latest connection failure as boolean flags in the "RecentChatConnect" preferences,
 * and later replays them onto a tip view. updateConnectState maps an ImException subtype to one
 * flag, or clears every flag when given null. showConnectionState reads the flags in a fixed
 * priority, turns the first set flag back into a sample exception and hands it to the
 * application's RecentConnectHandlers, whose first accepting handler draws the tip. A state
 * written by a connection callback reaches the screen only when showConnectionState is next
 * called.
 */
package com.eltetec.widgets.recentchatconnectview;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.eltetec.client.AccountNotActivateException;
import com.eltetec.client.ImException;
import com.eltetec.client.InvalidUserPasswordException;
import com.eltetec.client.MaintainModeException;
import com.eltetec.client.OldClientVersionException;
import com.eltetec.client.UserLockedException;
import com.eltetec.client.UserLoggedOnAnotherDeviceException;
import com.eltetec.services.geotrace.TraceSpUtil;
import com.eltetec.utils.sputil.AbstractSPUtil;

public class RecentChatConnectSharedPreferencesUtil extends AbstractSPUtil {
	public static final String TYPE_DISCONNECT = "a";
	public static final String TYPE_MAINTAIN_MODE = "b";
	public static final String TYPE_OLDCLIENT_VERSION = "c";
	public static final String TYPE_SESSION_CONFLICT = "d";
	public static final String TYPE_NEED_RELOGIN = "e";

	public RecentChatConnectSharedPreferencesUtil(Context context) {
		super(context, "RecentChatConnect");
	}

	/**
	 * Resets every flag; this is the only path that sets a flag back to false.
	 */
	private void initConnectState() {
		setBoolean(TYPE_DISCONNECT, false);
		setBoolean(TYPE_MAINTAIN_MODE, false);
		setBoolean(TYPE_OLDCLIENT_VERSION, false);
		setBoolean(TYPE_SESSION_CONFLICT, false);
		setBoolean(TYPE_NEED_RELOGIN,false);
	}

	/**
	 * A non-null exception sets exactly one flag and leaves the others untouched, so several can
	 * be true at once until a null call clears them.
	 */
	public void updateConnectState(ImException e) {

		if (e == null) {
			initConnectState();
		} else {
			if (e instanceof UserLoggedOnAnotherDeviceException) {
				setBoolean(TYPE_SESSION_CONFLICT, true);

				TraceSpUtil traceSpUtil = application.getTraceSpUtil();
				if (traceSpUtil != null && traceSpUtil.traceOpen()) {
					traceSpUtil.stopTraceService("用户在别处登录 关闭行程 ");
				}

			} else if (e instanceof MaintainModeException) {
				setBoolean(TYPE_MAINTAIN_MODE, true);
			} else if (e instanceof OldClientVersionException) {
				setBoolean(TYPE_OLDCLIENT_VERSION, true);
			} else if (e instanceof InvalidUserPasswordException || e instanceof UserLockedException || e instanceof AccountNotActivateException) {
				setBoolean(TYPE_NEED_RELOGIN, true);
			} else {
				setBoolean(TYPE_DISCONNECT, true);
			}
		}
	}

	public  void showConnectionState(Activity activity, View view) {

		RecentConnectHandlers connectHandleBuilders = application.getConnectHandleBuilders();

		// Priority is maintain mode, old client version, session conflict, relogin, then
		// disconnect; with DISCONNECT and NEED_RELOGIN both true, the relogin tip wins. If no flag
		// is set, no handler is called and the view keeps its current state.
		if (getBoolean(TYPE_MAINTAIN_MODE, false)) {
			connectHandleBuilders.updateView(activity, view, new MaintainModeException());
		} else if (getBoolean(TYPE_OLDCLIENT_VERSION, false)) {
			connectHandleBuilders.updateView(activity, view, new OldClientVersionException());
		} else if (getBoolean(TYPE_SESSION_CONFLICT, false)) {
			connectHandleBuilders.updateView(activity, view, new UserLoggedOnAnotherDeviceException());
		} else if (getBoolean(TYPE_NEED_RELOGIN,false)) {
			connectHandleBuilders.updateView(activity, view, new InvalidUserPasswordException());
		} else if (getBoolean(TYPE_DISCONNECT, false)) {
			connectHandleBuilders.updateView(activity, view, new ImException());
		}

	}

}
