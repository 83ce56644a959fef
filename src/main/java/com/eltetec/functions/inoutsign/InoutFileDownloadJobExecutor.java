/*
 * Downloads sign photos that are queued only through receiveInOutFile, since load() returns an
 * empty list. When a download completes, the matching SignInOut row is set to finish and its
 * FILE_PATH is set to the local file.
 */
package com.eltetec.functions.inoutsign;

import android.content.ContentValues;

import com.eltetec.entity.SignInOut;
import com.eltetec.services.filedownload.FileDownloadJobExecutor;
import com.eltetec.services.job.PoolTask;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class InoutFileDownloadJobExecutor extends FileDownloadJobExecutor {

	public static final String KEY = "Inout_FILE_DOWNLOAD_JOB";

	@Override
	protected List<PoolTask> load() {
		List<PoolTask> list = new ArrayList<PoolTask>();
		return list;
	}

	@Override
	protected int getMaxWorkingTasks() {
		return 1;
	}

	public void receiveInOutFile(String id, String downLoadFileId, String filePath) {
		// Each call passes a fresh random UUID.
		receiveFile(id, downLoadFileId, filePath, UUID.randomUUID());
	}

	@Override
	protected void failDownloadFile(String id) {

	}

	@Override
	protected void completeDownloadFile(String id, String filePath) {
		if (id != null && filePath != null) {
			ContentValues cv = new ContentValues();
			cv.put("SIGN_STATUS", SignStatus.finish.name());
			cv.put("FILE_PATH", filePath);
			try {
				application.getEntityManager().update(SignInOut.class, cv, QueryWhereUtil.toWhereClause("ID"), new Object[] { id });
			} catch (Exception e) {
				Logger.d(e.getMessage(), e);
			}
		}
	}
}
