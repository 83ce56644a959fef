/*
 * Publishes shared images as a single record-time entry. Each path in a non-empty String[] becomes
 * a RecordTimeFile marked as not yet uploaded. The list is handed, with the fixed content "图片", to
 * RecordTimeService for upload.
 */
package com.eltetec.utils.share.sharebuilder;

import android.app.Activity;

import com.eltetec.entity.RecordTime;
import com.eltetec.entity.RecordTimeFile;
import com.eltetec.functions.recordtime.RecordTimeService;
import com.eltetec.utils.share.ShareBuilder;

import java.io.File;
import java.util.ArrayList;

public class Img2GxfreetipBuilder extends ShareBuilder {

	@Override
	protected void handle(final Activity activity, final Object bodyObj) {
		if (bodyObj == null || !(bodyObj instanceof String[])) {
			return;
		}
		final String[] imgPaths = (String[]) bodyObj;
		if (imgPaths.length == 0) {
			return;
		}
		
		ArrayList<RecordTimeFile> files = new ArrayList<RecordTimeFile>();
		for (int i = 0; i < imgPaths.length; i++) {
			String imgPath = imgPaths[i];
			File file = new File(imgPath);
			//封装文件
			RecordTimeFile recordFile = new RecordTimeFile();
			recordFile.setFileName(file.getName());
			// Paths are not checked for existence; File.length() returns 0 for a missing file, so
			// such an entry is still added with size 0.
			recordFile.setFileSize(file.length());
			recordFile.setFilePath(file.getAbsolutePath());
			recordFile.setFileUploaded(false);
			files.add(recordFile);
		}
		
		if(files.size() != 0){
			RecordTime recordTime = new RecordTime();
			// The content text is fixed for every image share, and the file list carries the
			// actual images.
			recordTime.setContent("图片");
			recordTime.setFileList(files);
			//发布随手记
			RecordTimeService.getInstance(activity).uploadRecordImg(activity,false, true, recordTime);
		}
	}
}
