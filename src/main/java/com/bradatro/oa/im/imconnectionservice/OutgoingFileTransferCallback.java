/*
 * Notifies the sender of an outgoing file transfer that the connection broke or the transfer
 * succeeded.
 */
package com.bradatro.oa.im.imconnectionservice;

import com.syrenia.im.client.filetransfer.OutgoingFileTransfer;

public interface OutgoingFileTransferCallback {
	
	public void onConnectionBroken();
	
	public void onSuccess(OutgoingFileTransfer fileTransfer);

}
