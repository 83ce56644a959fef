/*
 * Wraps a downloaded local File together with the download session id and file id it belongs to,
 * and exposes them through DownloadFile. Name, size and absolute path are read from the File on
 * every call, so they follow the file on disk. The MIME type is computed once, in the constructor.
 */
package com.eltetec.services.file.download;

import com.eltetec.utils.FileUtils;

import java.io.File;

public class DownloadFileTransferInfo implements DownloadFile
{
  private File file;
  private String id;
  private String downloadSessionId;
  private String downLoadFileId;
  private String mineType;
  
  public DownloadFileTransferInfo(String id, String downloadSessionId, String downLoadFileId, File file)
  {
    this.id = id;
    this.downloadSessionId = downloadSessionId;
    this.downLoadFileId = downLoadFileId;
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

  public String getDownloadSessionId()
  {
    return this.downloadSessionId;
  }

  public String getDownloadFileId()
  {
    return this.downLoadFileId;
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
  
  public String getFilePath()
  {
    return this.file.getAbsolutePath();
  }

}
