/*
 * Shows a text-only maintenance notice for MaintainModeException and offers no action.
 */
package com.eltetec.widgets.recentchatconnectview.handlers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.client.ImException;
import com.eltetec.client.MaintainModeException;
import com.eltetec.res.R;
import com.eltetec.widgets.recentchatconnectview.RecentChatConnectViewHandle;

public class MaintainModeHandler implements RecentChatConnectViewHandle {

	@Override
	public boolean accept(Activity activity, ImException ie) {
		return ie != null && ie instanceof MaintainModeException;
	}

	@Override
	public void updateView(Activity activity, final View topTip) {
		topTip.setVisibility(View.VISIBLE);
		((TextView) topTip.findViewById(R.id.recent_top_notif_txt))
				.setText("系统正在维护中！");
		((Button) topTip.findViewById(R.id.recent_top_notif_loginbtn))
				.setVisibility(View.GONE);
	}

}
