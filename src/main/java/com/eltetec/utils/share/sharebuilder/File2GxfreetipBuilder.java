/*
 * Saves an existing local file as a new freetip record. A single RecordTimeFile, marked as not yet
 * uploaded, is wrapped in a RecordTime whose content is the file name. That record is handed to
 * RecordTimeService.uploadRecordFile. The payload must be a path string, and a missing file is
 * ignored.
 */
package com.eltetec.utils.share.sharebuilder;

import android.app.Activity;

import com.eltetec.entity.RecordTime;
import com.eltetec.entity.RecordTimeFile;
import com.eltetec.functions.recordtime.RecordTimeService;
import com.eltetec.utils.share.ShareBuilder;

import java.io.File;
import java.util.ArrayList;

public class File2GxfreetipBuilder extends ShareBuilder {

	@Override
	protected void handle(final Activity activity, final Object object) {
		if (object != null) {
			String filePath = (String) object;
			File fileInfo = new File(filePath);
			if (fileInfo.exists()) {
				File file = new File(filePath);
				RecordTimeFile recordFile = new RecordTimeFile();
				recordFile.setFileName(file.getName());
				recordFile.setFileSize(file.length());
				recordFile.setFilePath(file.getAbsolutePath());
				recordFile.setFileUploaded(false);
				ArrayList<RecordTimeFile> recordFiles = new ArrayList<RecordTimeFile>();
				recordFiles.add(recordFile);
				RecordTime record = new RecordTime();
				record.setContent(file.getName());
				record.setFileList(recordFiles);
				RecordTimeService.getInstance(activity).uploadRecordFile(activity, false, record); // 发送到随时记
			}
		}
	}

}
