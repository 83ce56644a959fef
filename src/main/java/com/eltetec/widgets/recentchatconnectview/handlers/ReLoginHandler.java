/*
 * Handles invalid password, locked user and inactive account failures. Unlike the session conflict
 * handler, it does not retry with the saved credentials but opens LoginIdActivity.
 */
package com.eltetec.widgets.recentchatconnectview.handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.client.AccountNotActivateException;
import com.eltetec.client.ImException;
import com.eltetec.client.InvalidUserPasswordException;
import com.eltetec.client.UserLockedException;
import com.eltetec.functions.login.LoginIdActivity;
import com.eltetec.res.R;
import com.eltetec.widgets.recentchatconnectview.RecentChatConnectViewHandle;

public class ReLoginHandler implements RecentChatConnectViewHandle {

	@Override
	public boolean accept(Activity activity, ImException ie) {
		// These are the same three types that updateConnectState stores as NEED_RELOGIN;
		// showConnectionState replays that flag as InvalidUserPasswordException.
		return ie != null
				&& (ie instanceof InvalidUserPasswordException
						|| ie instanceof UserLockedException ||ie instanceof AccountNotActivateException);

	}

	@Override
	public void updateView(final Activity activity, final View topTip) {
		topTip.setVisibility(View.VISIBLE);
		Button actionBtn = (Button) topTip
				.findViewById(R.id.recent_top_notif_loginbtn);
		actionBtn.setVisibility(View.VISIBLE);
		actionBtn.setText("重新登录");
		((TextView) topTip.findViewById(R.id.recent_top_notif_txt))
				.setText("登录失败，请重新登录！");
		actionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, LoginIdActivity.class);
				activity.startActivity(it);
				// Finishing the current activity removes it from the back stack, so leaving the
				// login screen does not return to it.
				activity.finish();
			}
		});

	}

}
