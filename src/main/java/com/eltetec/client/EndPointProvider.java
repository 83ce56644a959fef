/*
 * Supplies a server name and port, each read through its own getter.
 */
package com.eltetec.client;

public interface EndPointProvider {
	String getServer();

	int getPort();
}
