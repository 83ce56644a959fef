/*
 * Posts a shared link to record time. handle validates the LinkShareInfo, stores the activity and
 * an image path in fields, and sets the record's content to the link encoded as Base64 JSON.
 * sendPhoto then attaches the image as an unuploaded RecordTimeFile when the path names an
 * existing file. Its finally block calls setFileView, which uploads the record. The fields carry
 * state between these three steps, so they must run in this order.
 */
package com.eltetec.utils.share.sharebuilder;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.eltetec.entity.RecordTime;
import com.eltetec.entity.RecordTimeFile;
import com.eltetec.functions.recordtime.RecordTimeService;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.share.LinkShareInfo;
import com.eltetec.utils.share.ShareBuilder;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/*
 * 链接分享gx随手记
 * */

public class Link2GxfreetipBuilder extends ShareBuilder {
	private Activity activity;
	/**
	 * This is created once per builder, so a second handle call on the same instance reuses it:
	 * its content is overwritten and its file list keeps earlier entries.
	 */
	private RecordTime recordTime = new RecordTime();
	private String picUrl = null;

	@Override
	protected void handle(final Activity activity, final Object bodyObj) {
		if (bodyObj == null || !(bodyObj instanceof LinkShareInfo)) {
			return;
		}

		LinkShareInfo linkShareInfo = (LinkShareInfo) bodyObj;
		if (linkShareInfo.getUrl() == null
				|| linkShareInfo.getSubject() == null) {
			return;
		}

		this.activity = activity;
		// handle never leaves picUrl null; a missing local image falls back to the bundled asset
		// path.
		if (linkShareInfo.getImgLocalUrl() != null) {
			this.picUrl = linkShareInfo.getImgLocalUrl();
		} else {
			this.picUrl = "file:///android_asset/zone_link_default.png";
		}

		recordTime.setContent(getLinkContent(linkShareInfo));
		sendPhoto();
	}
	
	private String getLinkContent(LinkShareInfo linkShareInfo){
		// For url u, subject s and content c this builds a JSON object with keys remark (empty),
		// url, title and desc, then Base64-encodes its bytes; Base64.DEFAULT wraps long output, so
		// the result can contain newlines.
		JSONObject params = new JSONObject();
		JsonUtil.setString(params, "remark", "");
		JsonUtil.setString(params, "url", linkShareInfo.getUrl());// 链接
		JsonUtil.setString(params, "title", linkShareInfo.getSubject());// 链接标题
		JsonUtil.setString(params, "desc", linkShareInfo.getContent());// 链接描述
		return Base64.encodeToString(params.toString().getBytes(), Base64.DEFAULT);
	}
	
	private void sendPhoto() {
		try {
			if ((!TextUtils.isEmpty(picUrl))) {
				File file = new File(picUrl);
				if (file.exists()) {
					RecordTimeFile recordFile = new RecordTimeFile();
					recordFile.setFileName(file.getName());
					recordFile.setFileSize(file.length());
					recordFile.setFilePath(file.getAbsolutePath());
					recordFile.setFileUploaded(false);
					if (recordTime.getFileList() == null) {
						ArrayList<RecordTimeFile> recordTimeFile = new ArrayList<RecordTimeFile>();
						recordTime.setFileList(recordTimeFile);
					}
					ArrayList<RecordTimeFile> list = recordTime.getFileList();
					list.add(recordFile);
					// Clearing picUrl after attaching means a repeated sendPhoto would not add the
					// same image twice.
					this.picUrl = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The upload runs from finally, so the record is sent with or without an image, even
			// if attaching threw.
			setFileView();
		}
	}
	
	private void setFileView(){
		//发送到服务器
		if (recordTime != null) {
			RecordTimeService.getInstance(this.activity).uploadRecordLink(this.activity, false, false, this.recordTime);
		}
	}
}
