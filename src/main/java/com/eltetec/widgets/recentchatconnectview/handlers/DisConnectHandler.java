/*
 * Draws the generic not-connected tip with a reconnect button and carries out the reconnect.
 * accept takes every non-null exception that none of the specific handlers claims, which makes it
 * the fallback. updateView stores the activity and view in fields. The button's listener then
 * calls reconnect, which reads those fields to log in again with the saved credentials through a
 * LoginDialog.
 */
package com.eltetec.widgets.recentchatconnectview.handlers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.client.AccountNotActivateException;
import com.eltetec.client.ImException;
import com.eltetec.client.InvalidUserPasswordException;
import com.eltetec.client.MaintainModeException;
import com.eltetec.client.OldClientVersionException;
import com.eltetec.client.UserInfo;
import com.eltetec.client.UserLockedException;
import com.eltetec.client.UserLoggedOnAnotherDeviceException;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.LoginDialog;
import com.eltetec.widgets.recentchatconnectview.RecentChatConnectViewHandle;

public class DisConnectHandler implements RecentChatConnectViewHandle {

	/**
	 * Set by each updateView call and read later by reconnect and its callbacks; a later
	 * updateView replaces the earlier pair.
	 */
	private Activity activity;
	private View view;

	@Override
	public boolean accept(Activity activity, ImException ie) {
		// The excluded types match those claimed by the other handlers. A plain ImException, which
		// showConnectionState sends for the DISCONNECT flag, passes.
		return ie != null && !(ie instanceof MaintainModeException)
				&& !(ie instanceof OldClientVersionException)
				&& !(ie instanceof UserLoggedOnAnotherDeviceException)
				&& !(ie instanceof InvalidUserPasswordException)
				&& !(ie instanceof UserLockedException)
				&& !(ie instanceof AccountNotActivateException);

	}

	@Override
	public void updateView(final Activity activity, final View topTip) {
		this.activity = activity;
		this.view = topTip;

		topTip.setVisibility(View.VISIBLE);//设置显示状态
		((TextView) topTip.findViewById(R.id.recent_top_notif_txt))
				.setVisibility(View.VISIBLE);
		((TextView) topTip.findViewById(R.id.recent_top_notif_txt))
				.setText("未连接到服务器！");

		//重新连接
		Button actionBtn = (Button) topTip
				.findViewById(R.id.recent_top_notif_loginbtn);
		actionBtn.setVisibility(View.VISIBLE);//设置显示状态
		actionBtn.setText("重新连接");//设置按钮名字
		//设置事件监听
		actionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reconnect();
			}
		});
	}

	private void reconnect() {
		EltetecApplication myApplication = (EltetecApplication) activity
				.getApplication();
		UserInfo myInfo = myApplication.getUserPreference().getUserInfo();
		// With no saved user info the click does nothing and the tip stays as drawn.
		if (myInfo != null) {
			LoginDialog loginDialog = new LoginDialog(activity, "正在重新连接...",

					new LoginDialog.LoginCallBack() {

						@Override
						public void success() {

							ToastUtil.showToast(activity, "连接成功");

						}

						@Override
						public void fail(ImException t) {

							// On failure the tip is shown again and a retry toast appears; the
							// button listener stays attached, so the user can tap again.
							if (view != null) {
								view.setVisibility(View.VISIBLE);
							}
							ToastUtil.showToast(activity, "连接失败,请重试");
						}
					});
			loginDialog.show();
			loginDialog.login(myInfo.getLoginId(), myInfo.getPassword());

		}
	}
}
