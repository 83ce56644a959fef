/*
 * A started, unbound service that ties the IM connection to the process. onCreate registers a
 * connectivity receiver, onStartCommand passes the stored login to a connection not yet started,
 * and onDestroy unregisters the receiver.
 */
package com.eltetec.services.connectservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.eltetec.client.ImConnection;
import com.eltetec.client.UserInfo;

/**
 * Keeps the IM connection of the logged-on user while the app runs: after a restart it hands the
 * saved login to the connection, whose reconnect worker logs on again, and wakes that worker when
 * the network comes back.
 */
public class CoreService extends Service {
	private EltetecApplication application;

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on every connectivity broadcast, whether the network went up or down.
			application.getImService().getConnection().notifyReconnect();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		application = (EltetecApplication) getApplication();
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ImConnection connection = application.getImService().getConnection();
		UserInfo userInfo = application.getUserPreference().getUserInfo();
		String password = application.getUserPreference().getLoginPwd();
		// Needs both stored user info and a password, and skips a started connection, so a
		// repeated start leaves a running one alone.
		if (!connection.isStarted() && userInfo != null && password != null) {
			connection.setLoginCredential(userInfo.getLoginId(), password);
		}
		// Sticky: the system recreates the service after killing it and calls this again, possibly
		// with a null intent, which is never read here.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; only startService is used.
		return null;
	}
}
