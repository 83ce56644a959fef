/*
 * Declares one callback that takes a message id and a local file path.
 */
package com.eltetec.services.filedownload;

public interface  EntityUpdate {
	public void update(String messageId,String localPath);
}
