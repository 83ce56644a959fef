/*
 * Contract for one tip state: accept decides whether an exception belongs to it, and updateView
 * then draws that state.
 */
package com.eltetec.widgets.recentchatconnectview;

import android.app.Activity;
import android.view.View;

import com.eltetec.client.ImException;

public interface RecentChatConnectViewHandle {

	public boolean accept(Activity activity, ImException imException);

	public void updateView(Activity activity, final View view);
}
