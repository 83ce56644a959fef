/*
 * Callbacks for a connection opening, closing, or failing to reconnect with its error.
 */
package com.eltetec.client;

public interface ConnectionListener {
	void onConnected(ImConnection connection);

	void onClosed(ImConnection connection);

	void onReconnectFailed(ImConnection connection, ImException imException);
}
