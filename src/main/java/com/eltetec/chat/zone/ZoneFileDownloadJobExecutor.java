/*
 * Runs zone file downloads on the shared download executor, keyed by the local GxZoneFileManage
 * row id passed as a string. load builds one transfer task for each waiting record, resuming from
 * the length of the local file. The completion and failure hooks then write the finish or error
 * status, and on completion the path, back to that row by ID. Only one zone download runs at a
 * time.
 */
package com.eltetec.chat.zone;

import android.content.ContentValues;

import com.syrenia.im.protocol.v2.packets.v4.NegotiateDownloadFile_V4;
import com.eltetec.entity.GxZoneFileManage;
import com.eltetec.functions.recordtime.RecordFileStatuse;
import com.eltetec.services.file.download.DownloadFileTransferInfo;
import com.eltetec.services.filedownload.FileDownloadJobExecutor;
import com.eltetec.services.job.PoolTask;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ZoneFileDownloadJobExecutor extends FileDownloadJobExecutor
{
	public static final String KEY = "ZONE_FILE_DOWNLOAD";
	@Override
	protected void completeDownloadFile(String data,String param)
	{
		// A non-null id with a null path is ignored. Otherwise the row is marked finished and
		// param is stored as FILE_PATH. A null data string makes Long.parseLong throw, and the
		// catch only logs it.
		if (data != null && param == null)
		{
			//下载失败就不处理了
			return;
		}
		
		ContentValues values = new ContentValues();
		values.put("STATUSE", RecordFileStatuse.finish.name());
		values.put("FILE_PATH", param);
		try
		{
			this.application.getEntityManager().update(GxZoneFileManage.class,
					values, QueryWhereUtil.toWhereClause("ID"),
					new Object[]{Long.parseLong(data)});
		} catch (Exception e)
		{
			Logger.e(e.getMessage(),e);
		}
	}
	@Override
	protected void failDownloadFile(String data)
	{
		// Marks the row as failed and leaves its path unchanged; a null id is skipped.
		if(data != null){
			//下载失败
			ContentValues values = new ContentValues();
			values.put("STATUSE", RecordFileStatuse.error.name());
			try
			{
				this.application.getEntityManager().update(GxZoneFileManage.class, values,
						QueryWhereUtil.toWhereClause("ID"),new Object[]{Long.parseLong(data)});
			} catch (Exception e)
			{
				Logger.e(e.getMessage(),e);
			}
		}
	}
	
	public void receiveZoneFile(Long id, String downLoadFileId,
			String filePath, UUID downloadSesionId)
	{
		// The numeric row id travels as a string so the completion and failure hooks can parse it
		// back for the ID update.
		receiveFile(id.toString(),downLoadFileId,filePath,downloadSesionId);
	}
	
	@Override
	protected List<PoolTask> load()
	{
		List<PoolTask> uploadFileList = new ArrayList<PoolTask>();
		List<GxZoneFileManage> list = ZoneService.getInstance(application).findWaitDownloadFile();
		for (GxZoneFileManage tf : list)
		{
			// Only records that have a file id, a path and a download session id become tasks; the
			// others are skipped without any status change.
			if (tf != null && tf.getFileId() != null
					&& tf.getFilePath() != null && tf.getDownLoadSessionId() != null)
			{
				File file = new File(tf.getFilePath());
				try
				{
					// A missing local file is created empty so the transfer starts at offset 0; if
					// it cannot be created, the record is skipped.
					if(file.exists() == false){
						if(file.createNewFile() == false){
							//无法创建则不下载
							continue;
						}	
					}
				} catch (Exception e)
				{
					//无法创建则不下载
					continue;
				}
				NegotiateDownloadFile_V4 fileV4 = new NegotiateDownloadFile_V4();
				// A malformed session or file id string makes UUID.fromString throw outside the
				// try, which ends load.
				fileV4.setSessionId(UUID.fromString(tf.getDownLoadSessionId()));
				fileV4.setDownloadFileId(UUID.fromString(tf.getFileId()));
				// Resumes from the bytes already on disk: a 4096-byte partial file requests data
				// from offset 4096.
				fileV4.setStartOffset(file.length());
				DownloadFileTransferInfo downloadFileTransferInfo = new DownloadFileTransferInfo(
						tf.getId().toString(), tf.getDownLoadSessionId(),tf.getFileId(),
						new File(tf.getFilePath()));
				DownloadFileTransferTask task = new FileDownloadJobExecutor.DownloadFileTransferTask(
						fileV4, downloadFileTransferInfo);
				uploadFileList.add(task);
			}
		}
		return uploadFileList;
	}
	@Override
	protected int getMaxWorkingTasks()
	{
		// Caps running zone downloads at one, so queued tasks run one after another.
		return 1;//邦同时只支持同时下载1个文件
	}
}
