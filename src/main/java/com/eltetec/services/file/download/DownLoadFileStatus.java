/*
 * Download lifecycle states, stored by name in the STATUS column.
 */
package com.eltetec.services.file.download;

public enum DownLoadFileStatus {

	init, Receiving, Received, ReceiveFailed, Pause

}
