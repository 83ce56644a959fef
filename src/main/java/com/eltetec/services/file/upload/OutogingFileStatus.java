/*
 * Upload record states; the executor writes Sent, Fail and Pause.
 */
package com.eltetec.services.file.upload;

public enum OutogingFileStatus
{
  Sending,
  Sent,
  Fail,
  Pause
}
