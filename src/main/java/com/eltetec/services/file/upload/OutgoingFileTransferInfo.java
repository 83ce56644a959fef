/*
 * Binds an upload's record id and outgoing file id to its local File. Name and size are read from
 * the File on each call, while the MIME type is taken once at construction. The executor uses
 * getId as the task id.
 */
package com.eltetec.services.file.upload;

import com.eltetec.utils.FileUtils;

import java.io.File;

public class OutgoingFileTransferInfo implements OutgoingFile
{
  private File file;
  private String id;
  private String outgoingFileId;
  private String mineType;
  
  public OutgoingFileTransferInfo(String id, String outgoingFileId, File file)
  {
    this.id = id;
    this.outgoingFileId = outgoingFileId;
    this.file = file;
    this.mineType = FileUtils.getMimeType(file);
  }
  
  public File getFile()
  {
    return this.file;
  }

  public String getId()
  {
    return this.id;
  }
  
  public String getOutgoingFileId()
  {
    return this.outgoingFileId;
  }

  public String getFileName()
  {
    return this.file.getName();
  }

  public long getFileSize()
  {
    return this.file.length();
  }

  public String getMimeType()
  {
    return this.mineType;
  }
}
