/*
 * Handles the connected state: it accepts only a null exception and hides the whole tip.
 * showConnectionState never passes null, so only direct callers of
 * RecentConnectHandlers.updateView reach it.
 */
package com.eltetec.widgets.recentchatconnectview.handlers;

import android.app.Activity;
import android.view.View;

import com.eltetec.client.ImException;
import com.eltetec.widgets.recentchatconnectview.RecentChatConnectViewHandle;

public class ConnectSuccessHandler implements RecentChatConnectViewHandle {

	@Override
	public boolean accept(Activity activity, ImException ie) {
		return ie == null;
	}

	@Override
	public void updateView(Activity activity, final View topTip) {
		topTip.setVisibility(View.GONE);
	}

}
