package com.eltetec.client;

/**
 * Supplies a network type as an int code.
 */
public interface NetworkTypeProvider {
	public int getNetworkType();
}
