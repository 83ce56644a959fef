/*
 * Callback that receives the ImConnection once that connection has been closed.
 */
package com.syrenia.im.client;

public interface ConnectionListener {

	void connectionClosed(ImConnection connection);
}
