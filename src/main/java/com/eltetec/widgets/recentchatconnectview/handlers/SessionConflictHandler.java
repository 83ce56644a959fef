/*
 * Handles UserLoggedOnAnotherDeviceException. The tip asks whether to log in again, and its button
 * logs in with the saved credentials through a LoginDialog. The tip is hidden on tap and shown
 * again only if the login fails, so a successful login leaves it hidden.
 */
package com.eltetec.widgets.recentchatconnectview.handlers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.client.ImException;
import com.eltetec.client.UserInfo;
import com.eltetec.client.UserLoggedOnAnotherDeviceException;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.LoginDialog;
import com.eltetec.widgets.recentchatconnectview.RecentChatConnectViewHandle;

public class SessionConflictHandler implements RecentChatConnectViewHandle {

	@Override
	public boolean accept(Activity activity, ImException ie) {
		return ie != null && ie instanceof UserLoggedOnAnotherDeviceException;

	}

	@Override
	public void updateView(final Activity activity, final View topTip) {

		topTip.setVisibility(View.VISIBLE);
		Button actionBtn = (Button) topTip
				.findViewById(R.id.recent_top_notif_loginbtn);
		actionBtn.setVisibility(View.VISIBLE);
		actionBtn.setText("重新登录");
		((TextView) topTip.findViewById(R.id.recent_top_notif_txt))
				.setText("您的账号在另外一个设备登录，是否重新登录！");
		actionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tip is hidden before login starts; if no user info is saved, login does
				// nothing and the tip stays hidden.
				topTip.setVisibility(View.GONE);
				login(activity, topTip);

			}
		});

	}

	private void login(final Activity activity, final View view) {
		EltetecApplication myApplication = (EltetecApplication) activity
				.getApplication();
		UserInfo myInfo = myApplication.getUserPreference().getUserInfo();
		if (myInfo != null) {
			LoginDialog loginDialog = new LoginDialog(activity,
					new LoginDialog.LoginCallBack() {

						@Override
						public void success() {

							ToastUtil.showToast(activity, activity
									.getResources()
									.getString(R.string.login_success));
						}

						@Override
						public void fail(ImException t) {

							// view is the tip captured from updateView, so a failed login brings
							// back the tip and its button for another try.
							if (view != null) {
								view.setVisibility(View.VISIBLE);
							}
							ToastUtil.showToast(activity, "登录失败");

						}
					});
			loginDialog.show();
			loginDialog.login(myInfo.getLoginId(), myInfo.getPassword());

		}

	}
}
