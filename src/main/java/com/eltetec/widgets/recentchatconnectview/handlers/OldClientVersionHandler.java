/*
 * For OldClientVersionException, shows the old-version message from resources with an upgrade
 * button that starts a foreground version check.
 */
package com.eltetec.widgets.recentchatconnectview.handlers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.client.ImException;
import com.eltetec.client.OldClientVersionException;
import com.eltetec.res.R;
import com.eltetec.utils.versioncheck.ForegroundVersionCheck;
import com.eltetec.widgets.recentchatconnectview.RecentChatConnectViewHandle;

public class OldClientVersionHandler implements RecentChatConnectViewHandle {

	@Override
	public boolean accept(Activity activity, ImException ie) {
		return ie != null && ie instanceof OldClientVersionException;
	}

	@Override
	public void updateView(final Activity activity, final View topTip) {

		topTip.setVisibility(View.VISIBLE);

		final Button updatebtn = ((Button) topTip.findViewById(R.id.recent_top_notif_loginbtn));

		updatebtn.setVisibility(View.VISIBLE);
		updatebtn.setText("现在升级");

		((TextView) topTip.findViewById(R.id.recent_top_notif_txt)).setText(activity.getString(R.string.old_version));

		updatebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button stays hidden after the tap until a later updateView shows it again,
				// so repeated taps cannot start more checks from this tip.
				updatebtn.setVisibility(View.GONE);//隐藏按钮后检查新版本
				new ForegroundVersionCheck(activity).check();
			}
		});
	}

}
