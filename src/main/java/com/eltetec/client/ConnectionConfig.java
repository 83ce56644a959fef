/*
 * Holds what an ImConnection needs to connect and to identify the device and client. Server and
 * port are not stored: each read asks the EndPointProvider, so the provider can return a new
 * address between connects. setEndPointProvider must be called before either is read.
 */
package com.eltetec.client;

import java.util.UUID;

/**
 * Settings of one ImConnection; the server and port come from its EndPointProvider at each
 * connect. Timeouts: connection and response in seconds, idle in milliseconds.
 */
public class ConnectionConfig {
	private EndPointProvider endPointProvider;
	private int protocolVersion;
	private UUID deviceId;
	private String deviceName;
	private String deviceOsVersion;
	private String systemVersion;
	private int clientVersionCode;
	private String clientVersionName;
	private int networkType;
	/**
	 * Kept next to the plain networkType value; it is only stored and returned here.
	 */
	private NetworkTypeProvider networkTypeProvider;
	/**
	 * In seconds; defaults to 10.
	 */
	private int connectionTimeout = 10;
	/**
	 * In seconds; defaults to 30.
	 */
	private int responseTimeout = 30;
	/**
	 * In milliseconds, so 60000 is one minute.
	 */
	private long idleTimeout = 60000;

	/**
	 * Throws NullPointerException if no provider was set.
	 */
	public String getServer() {
		return endPointProvider.getServer();
	}

	public int getPort() {
		return endPointProvider.getPort();
	}

	public void setEndPointProvider(EndPointProvider endPointProvider) {
		this.endPointProvider = endPointProvider;
	}

	public int getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(int protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public UUID getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(UUID deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceOsVersion() {
		return deviceOsVersion;
	}

	public void setDeviceOsVersion(String deviceOsVersion) {
		this.deviceOsVersion = deviceOsVersion;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public int getClientVersionCode() {
		return clientVersionCode;
	}

	public void setClientVersionCode(int clientVersionCode) {
		this.clientVersionCode = clientVersionCode;
	}

	public String getClientVersionName() {
		return clientVersionName;
	}

	public void setClientVersionName(String clientVersionName) {
		this.clientVersionName = clientVersionName;
	}

	public int getNetworkType() {
		return networkType;
	}


	public NetworkTypeProvider getNetworkTypeProvider() {
		return networkTypeProvider;
	}

	public void setNetworkTypeProvider(NetworkTypeProvider networkTypeProvider) {
		this.networkTypeProvider = networkTypeProvider;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}


	public int getResponseTimeout() {
		return responseTimeout;
	}


	public long getIdleTimeout() {
		return idleTimeout;
	}

}
