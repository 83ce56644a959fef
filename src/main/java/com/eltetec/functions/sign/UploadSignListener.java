/*
 * Callbacks for sign upload progress: creation, coordinates saved, photo finished and fatal
 * failure.
 */
package com.eltetec.functions.sign;

import com.eltetec.services.file.upload.OutgoingFile;

public interface UploadSignListener {
    public void finishLoadCoord(OutgoingFile outgoingFile);

    public void finish(OutgoingFile outgoingFile);

    public void fial(OutgoingFile outgoingFile);

    public void onSignCreate(String id);
}
