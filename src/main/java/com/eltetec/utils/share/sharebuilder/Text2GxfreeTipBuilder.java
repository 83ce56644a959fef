/*
 * Saves shared text as a record-time entry: a non-null body, which must be a String, becomes the
 * content of a new RecordTime passed to RecordTimeService.uploadTtxt.
 */
package com.eltetec.utils.share.sharebuilder;

import android.app.Activity;

import com.eltetec.entity.RecordTime;
import com.eltetec.functions.recordtime.RecordTimeService;
import com.eltetec.utils.share.ShareBuilder;

public class Text2GxfreeTipBuilder extends ShareBuilder {
	@Override
	protected void handle(final Activity activity, final Object bodyObj) {
		if(bodyObj == null){
			return;
		}
		final String body = (String)bodyObj;
		RecordTime recordTime = new RecordTime();
		recordTime.setContent(body);
		RecordTimeService.getInstance(activity).uploadTtxt(activity, false, recordTime);
	}
}
