/*
 * Version-3 embedded extension, keyed by ID 5, that describes the connecting client and device in
 * four strings. Its only behaviour is deepCopy. Both version links are null, so it has no
 * conversion to another packet version.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.EmbedPacket;

/**
 * Embedded extension, id 5, describing the client: version name, device name, device OS version,
 * system version.
 */
public class ClientInfoPacketExtension implements EmbedPacket {

	/**
	 * Identifies this extension among the embedded extensions; SessionBindExtension uses 1.
	 */
	public static final int ID = 5;

	/**
	 * A display version string, separate from the numeric clientVersion in the version-3
	 * ClientAuthenticate.
	 */
	private String clientVersionName;
	private String deviceName;
	private String deviceOsVersion;
	private String systemVersion;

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
		return 3;
	}

	@Override
	public EmbedPacket previousVersion() {
		return null;
	}

	@Override
	public EmbedPacket nextVersion() {
		return null;
	}

	/**
	 * Builds a new instance and copies each reference. Sharing the strings does no harm because
	 * strings cannot change, so later setters on either object leave the other alone.
	 */
	@Override
	public EmbedPacket deepCopy() {
		ClientInfoPacketExtension copy = new ClientInfoPacketExtension();
		copy.clientVersionName = clientVersionName;
		copy.deviceName = deviceName;
		copy.deviceOsVersion = deviceOsVersion;
		copy.systemVersion = systemVersion;
		return copy;
	}
}
