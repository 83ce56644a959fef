/*
 * Holds what a client sends to log in under protocol version 4: credentials, client type and
 * version, device identity and OS details, network type, a kick-out flag and iOS push fields. It
 * identifies itself as packet type CLIENT_AUTH at version 4. previousVersion and nextVersion both
 * return null, so it links to no other revision. ClientAuthenticate_V4Codec moves these fields to
 * and from the wire.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

import java.util.UUID;

public class ClientAuthenticate_V4 extends Packet {

	/**
	 * These are values for networkType; the field is a plain int and nothing in this class checks
	 * it against them.
	 */
	public static final int NETWORK_UNKNOWN = 255;
	public static final int NETWORK_2G = 1;
	public static final int NETWORK_3G = 2;
	public static final int NETWORK_4G = 3;
	public static final int NETWORK_WIFI = 4;
	public static final int NETWORK_PC = 5;

	private String user;
	private String password;
	/**
	 * Sent as one byte; the value 2 makes the codec add the iOS token and dev-device flag at the
	 * end of the body.
	 */
	private int clientType;
	/**
	 * Carried on the wire as a short.
	 */
	private int clientVersionCode;
	private String clientVersionName;
	private UUID deviceId;
	private String deviceName;
	private String deviceOsVersion;
	/**
	 * Only read or written when clientType is 2, so for other client types a decoded packet leaves
	 * this null.
	 */
	private String iosDeviceToken;
	private int networkType;
	/**
	 * Travels as a single byte, 1 for true and 0 for false.
	 */
	private boolean kickOut;//剔除重复用户
	/**
	 * Like the token, this is carried only for clientType 2; for other types a decoded packet
	 * keeps the false default.
	 */
	private boolean devIOSDevice = false;// 是否是ios开发设备

	/**
	 * Written as a string directly after deviceOsVersion in the body.
	 */
	private String systemVersion;

	public boolean isDevIOSDevice() {
		return devIOSDevice;
	}

	public void setDevIOSDevice(boolean devIOSDevice) {
		this.devIOSDevice = devIOSDevice;
	}

	public boolean isKickOut() {
		return kickOut;
	}

	public void setKickOut(boolean kickOut) {
		this.kickOut = kickOut;
	}

	public String getIosDeviceToken() {
		return iosDeviceToken;
	}

	public void setIosDeviceToken(String iosDeviceToken) {
		this.iosDeviceToken = iosDeviceToken;
	}

	public int getNetworkType() {
		return networkType;
	}

	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	public UUID getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(UUID deviceId) {
		this.deviceId = deviceId;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getClientVersionCode() {
		return clientVersionCode;
	}

	public void setClientVersionCode(int clientVersionCode) {
		this.clientVersionCode = clientVersionCode;
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public String getClientVersionName() {
		return clientVersionName;
	}

	public void setClientVersionName(String clientVersionName) {
		this.clientVersionName = clientVersionName;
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

	@Override
	public int getPacketVersion() {
		return 4;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.CLIENT_AUTH;
	}

	@Override
	public Packet previousVersion() {
		// Both version links return null, so no conversion to another revision is offered.
		return null;
	}

	@Override
	public Packet nextVersion() {
		return null;
	}

}
