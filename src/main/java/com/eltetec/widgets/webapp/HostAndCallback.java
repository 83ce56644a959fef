/*
 * Pairs an integer host id with a string callback id and converts the pair to and from the text
 * form hostId-callbackId.
 */
package com.eltetec.widgets.webapp;

import java.io.Serializable;

/**
 * link the specific WebViews with specific actions
 * 
 * 
 */
public class HostAndCallback implements Serializable {
	private int hostId;
	private String callbackId;

	public HostAndCallback(int hostId, String callbackId) {
		super();
		this.hostId = hostId;
		this.callbackId = callbackId;
	}

	public int getHostId() {
		return hostId;
	}

	public String getCallbackId() {
		return callbackId;
	}

	/**
	 * Splits at the first hyphen, so "3-a-b" gives host 3 and callback "a-b"; text without a
	 * hyphen makes substring throw.
	 */
	public static HostAndCallback parse(String s) {
		int idx = s.indexOf("-");
		String hostIdStr = s.substring(0, idx);
		int hid = Integer.parseInt(hostIdStr);
		String cid = s.substring(idx + 1);
		return new HostAndCallback(hid, cid);
	}

	/**
	 * Takes the callback id first, the reverse of the constructor's order.
	 */
	public static String format(String callbackId, int hostId) {
		return hostId + "-" + callbackId;
	}
}
