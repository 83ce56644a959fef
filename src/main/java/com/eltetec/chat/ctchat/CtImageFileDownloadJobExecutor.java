/*
 * Downloads CT images through FileDownloadJobExecutor: receiveCtImage passes a fresh random UUID
 * to receiveFile. Completion and failure hooks do nothing, load restores no tasks, and at most one
 * download works at a time.
 */
package com.eltetec.chat.ctchat;

import com.eltetec.services.filedownload.FileDownloadJobExecutor;
import com.eltetec.services.job.PoolTask;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CtImageFileDownloadJobExecutor extends FileDownloadJobExecutor {
	public static final String KEY = "CTIMAGE_DOWNLOAD_JOB";
 
	public void receiveCtImage(String senderId,String fileId,String savePath) {
		receiveFile(senderId,fileId,savePath,UUID.randomUUID());
	}

	@Override
	protected void completeDownloadFile(String fileId, String messageId) {
	}

	@Override
	protected void failDownloadFile(String messageId) {
	}

	@Override
	protected List<PoolTask> load() {
		return new ArrayList<>();
	}

	@Override
	protected int getMaxWorkingTasks() {
		return 1;
	}
}
