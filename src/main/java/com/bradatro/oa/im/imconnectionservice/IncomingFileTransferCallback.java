/*
 * Receives the result of an incoming file transfer: the ready transfer or a broken connection.
 */
package com.bradatro.oa.im.imconnectionservice;

import com.syrenia.im.client.filetransfer.IncomingFileTransfer;

public interface IncomingFileTransferCallback {

    void onSuccess(IncomingFileTransfer fileTransfer);

    void onConnectionBroken();
}
