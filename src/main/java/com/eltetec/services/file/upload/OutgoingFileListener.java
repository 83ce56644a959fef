/*
 * Receives upload events from OutgoingFileJobExecutor, each after its store update; progress
 * carries total size and bytes sent.
 */
package com.eltetec.services.file.upload;

public interface OutgoingFileListener
{
  public void transferCanceled(OutgoingFile outgoingFile);

  public void transferComplete(OutgoingFile outgoingFile);

  public void transferFailed(OutgoingFile outgoingFile);

  public void transferDataSending(OutgoingFile outgoingFile, long fileSize, long sent);
}
