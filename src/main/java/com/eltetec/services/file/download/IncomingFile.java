/*
 * Pairs a download negotiation packet with a file path string; both are set once in the
 * constructor and only read afterwards.
 */
package com.eltetec.services.file.download;

import com.syrenia.im.protocol.v2.packets.v4.NegotiateDownloadFile_V4;

public class IncomingFile
{
  private NegotiateDownloadFile_V4 file_v4;
  private String filePath;
  
  public IncomingFile(NegotiateDownloadFile_V4 file_v4, String filePath)
  {
    this.file_v4 = file_v4;
    this.filePath = filePath;
  }
  
  public NegotiateDownloadFile_V4 getFile_v4()
  {
    return this.file_v4;
  }
  public String getFilePath()
  {
    return this.filePath;
  }
  
}
