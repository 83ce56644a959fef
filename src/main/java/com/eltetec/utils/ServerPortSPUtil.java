/*
 * Stores the chat server address, port, dev-mode flag and SSL flag in a preference store named
 * "serverPort". Reads fall back to the built-in defaults, with dev mode off and SSL on. update
 * writes the same four keys that getServerPort reads, so any renamed key must change in both
 * methods.
 */
package com.eltetec.utils;

import android.content.Context;

import com.eltetec.utils.sputil.AbstractSPUtil;

public class ServerPortSPUtil extends AbstractSPUtil {
	
	private static final String SERVER = "im.messenger.example";
	private static final int PORT = 8950;
	public static final String ACCOUNT_HOST = "https://login.messenger.example";
	public static final String REGISTER_URL = "https://login.messenger.example/register.ext?sid=android";
	
	public ServerPortSPUtil(Context context) {
		super(context, "serverPort");
	}

	public ServerPort getServerPort(){
		return new ServerPort(getString("server", SERVER), 
				getInt("port", PORT), 
				getBoolean("devMode", false), 
				getBoolean("enableSSL", true));
	}
	
	public void update(ServerPort serverPort) {
		setString("server", serverPort.getServer());
		setInt("port", serverPort.getPort());
		setBoolean("devMode", serverPort.isDevMode());
		setBoolean("enableSSL", serverPort.isEnableSSL());
	}
	
}
