/*
 * Holds the settings for one client connection as plain mutable properties: the server and port to
 * reach, how the client and device identify themselves, and two timeouts. Getters and setters only
 * store and return values without checks, so unset fields stay null or zero until a caller fills
 * them.
 */
package com.syrenia.im.client;

import java.util.UUID;

public class ConnectionConfig {

	private String server;
	private int port;
	private int clientType;
	private int clientVersion;
	private String clientVersionCode;
	private String deviceName;
	private String deviceOsVersion;
	private String systemVersion;
	/**
	 * Stays null unless setDeviceId is called; nothing here generates one.
	 */
	private UUID deviceId;
	/**
	 * Default of 60 holds until setIdleTimeout replaces it; its unit is set by the code that reads
	 * it.
	 */
	private int idleTimeout = 60;
	/**
	 * 30 * 1000 gives 30000, the note's thirty seconds counted in milliseconds, kept as a long.
	 */
	private long packetResponseTimeout = 30 * 1000; // 30秒

	public String getClientVersionCode() {
		return clientVersionCode;
	}

	public void setClientVersionCode(String clientVersionCode) {
		this.clientVersionCode = clientVersionCode;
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

	public UUID getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(UUID deviceId) {
		this.deviceId = deviceId;
	}

	public int getIdleTimeout() {
		return idleTimeout;
	}

	public void setIdleTimeout(int idleTimeout) {
		this.idleTimeout = idleTimeout;
	}

	public long getPacketResponseTimeout() {
		return packetResponseTimeout;
	}

	public void setPacketResponseTimeout(long packetResponseTimeout) {
		this.packetResponseTimeout = packetResponseTimeout;
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public int getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(int clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Stored as given; no range check is done here.
	 */
	public void setPort(int port) {
		this.port = port;
	}
}
