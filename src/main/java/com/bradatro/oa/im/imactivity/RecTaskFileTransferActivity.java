/*
 * Subclass of the file-receive screen whose startFileTransfer override does nothing.
 */
package com.bradatro.oa.im.imactivity;

import com.bradatro.oa.im.improvider.ImMessage;

public class RecTaskFileTransferActivity extends RecFileTransferActivity {

    @Override
    protected void startFileTransfer(ImMessage messageItem) {

    }

}
