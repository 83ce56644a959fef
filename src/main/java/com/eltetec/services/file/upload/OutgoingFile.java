/*
 * Read-only view of one upload: two ids, file name, size and MIME type.
 */
package com.eltetec.services.file.upload;

public interface OutgoingFile
{
  public String getId();
  
  public String getOutgoingFileId();

  public String getFileName();

  public long getFileSize();

  public String getMimeType();
}
