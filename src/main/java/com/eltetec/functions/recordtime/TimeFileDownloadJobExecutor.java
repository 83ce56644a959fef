/*
 * Downloads files attached to record-time entries and writes the outcome back to their
 * RecordTimeFile rows. load builds one transfer task per waiting file from RecordTimeService,
 * resuming from the bytes already on disk. The base FileDownloadJobExecutor runs the tasks and
 * reports back through completeDownloadFile or failDownloadFile, keyed by the row id as a decimal
 * string.
 */
package com.eltetec.functions.recordtime;

import android.content.ContentValues;

import com.syrenia.im.protocol.v2.packets.v4.NegotiateDownloadFile_V4;
import com.eltetec.entity.RecordTimeFile;
import com.eltetec.services.file.download.DownloadFileTransferInfo;
import com.eltetec.services.filedownload.FileDownloadJobExecutor;
import com.eltetec.services.job.PoolTask;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TimeFileDownloadJobExecutor extends FileDownloadJobExecutor {

	public static final String KEY = "RECORDTIME_DOWNLOAD";

	@Override
	protected void completeDownloadFile(String id, String filePath) {
		// A known id with no path counts as nothing to record, and the row is left as it was.
		if (id != null && filePath == null)
			return;
		ContentValues values = new ContentValues();
		values.put("STATUSE", RecordFileStatuse.finish.name());
		values.put("FILE_PATH", filePath);
		try {
			// The id is parsed back to the row's long ID; errors from parsing or updating are only
			// logged.
			application.getEntityManager().update(RecordTimeFile.class, values, QueryWhereUtil.toWhereClause("ID"), new Object[]{Long.parseLong(id)});
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	@Override
	protected void failDownloadFile(String id) {
		if (id == null)
			return;
		ContentValues values = new ContentValues();
		values.put("STATUSE", RecordFileStatuse.error.name());
		try {
			application.getEntityManager().update(RecordTimeFile.class, values, QueryWhereUtil.toWhereClause("ID"), new Object[]{Long.parseLong(id)});
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	/**
	 * 请求下载文件
	 */
	public void receiveRecordFile(Long id, String downLoadFileId, String filePath, UUID downloadSesionId) {
		// Row ids travel as strings through the base executor, so the Long is converted here and
		// parsed back on completion.
		receiveFile(id.toString(), downLoadFileId, filePath, downloadSesionId);
	}

	@Override
	protected List<PoolTask> load() {
		List<PoolTask> uploadFileList = new ArrayList<PoolTask>();
		RecordTimeService recordTimeService = RecordTimeService.getInstance(this.application);
		List<RecordTimeFile> recordTimeFileList = recordTimeService.findWaitDownloadFile();
		for (RecordTimeFile f : recordTimeFileList) {
			// Entries missing a server file id, local path or download session cannot be resumed
			// and are skipped.
			if (f == null || f.getFileId() == null || f.getFilePath() == null || f.getDownLoadSessionId() == null) {
				continue;
			}
			File file = new File(f.getFilePath());
			try {
				if (!file.exists()) {
					// An empty target file is created so its length, 0 for a fresh download, can
					// serve as the start offset.
					if (!file.createNewFile()) {
						continue;
					}
				}
			} catch (Exception e) {
				continue;
			}
			NegotiateDownloadFile_V4 fileV4 = new NegotiateDownloadFile_V4();
			fileV4.setSessionId(UUID.fromString(f.getDownLoadSessionId()));
			fileV4.setDownloadFileId(UUID.fromString(f.getFileId()));
			// Resumes from the bytes already written: a file holding 4096 bytes asks the server to
			// start at offset 4096.
			fileV4.setStartOffset(file.length());
			DownloadFileTransferInfo downloadFileTransferInfo = new DownloadFileTransferInfo(f.getId().toString(), f.getDownLoadSessionId(), f
					.getFileId(), new File(f.getFilePath()));
			DownloadFileTransferTask task = new DownloadFileTransferTask(fileV4, downloadFileTransferInfo);
			uploadFileList.add(task);
		}
		return uploadFileList;
	}

	@Override
	protected int getMaxWorkingTasks() {
		// Only one download runs at a time.
		return 1;
	}
}
