// Stand-in for the Baidu location SDK's LocationClientOption: the request settings of a LocationClient.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;

	/**
	 * This setter is ignored here, like every setter but setScanSpan, unlike in the SDK.
	 */
	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	/** With a span of 1000 ms or more the client keeps reporting at that interval until stopped. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setNeedDeviceDirect(boolean needDirect) {
	}
}
