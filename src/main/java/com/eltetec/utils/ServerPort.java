/*
 * Holds four connection settings that are set once in the constructor and only read afterwards.
 * The getters return exactly what was passed in; host and port are not checked.
 */
package com.eltetec.utils;

/**
 * The IM server setting: host, port, dev mode and whether the connection uses SSL.
 */
public class ServerPort {
	private String server;
	private int port;
	private boolean devMode;
	private boolean enableSSL;

	public ServerPort(String server, int port, boolean devMode, boolean enableSSL) {
		this.server = server;
		this.port = port;
		this.devMode = devMode;
		this.enableSSL = enableSSL;
	}

	public String getServer() {
		return server;
	}

	public int getPort() {
		return port;
	}

	public boolean isDevMode() {
		return devMode;
	}

	public boolean isEnableSSL() {
		return enableSSL;
	}
}
