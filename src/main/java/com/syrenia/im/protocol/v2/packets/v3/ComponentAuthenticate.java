/*
 * Version-3 login packet for a component: a secret key and a site, plus a cluster switch and a raw
 * cluster address. The class stores these values and reports its type and version 3. Nothing here
 * enforces the rule that the address is sent only when the cluster is enabled.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

/**
 * Component login, packet type 100; the cluster address is sent only when the cluster is enabled.
 */
public class ComponentAuthenticate extends Packet {

	private String secretKey;
	private String site;
	private boolean enableCluster;
	/**
	 * Raw bytes kept by reference. setClusterAddress stores the caller's own array, not a copy, so
	 * later changes to that array show through here.
	 */
	private byte[] clusterAddress;

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public boolean isEnableCluster() {
		return enableCluster;
	}

	public void setEnableCluster(boolean enableCluster) {
		this.enableCluster = enableCluster;
	}

	public byte[] getClusterAddress() {
		return clusterAddress;
	}

	public void setClusterAddress(byte[] clusterAddress) {
		this.clusterAddress = clusterAddress;
	}

	@Override
	public int getPacketVersion() {
		return 3;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.COMPONENT_AUTH;
	}

	@Override
	public Packet previousVersion() {
		return null;
	}

	@Override
	public Packet nextVersion() {
		return null;
	}
}
