/*
 * Opens GxZoneAddMessageActivity with the given image paths in the "picUrl" extra. The payload
 * must be a non-empty String array, and anything else is ignored.
 */
package com.eltetec.utils.share.sharebuilder;

import android.app.Activity;
import android.content.Intent;

import com.eltetec.chat.zone.activitys.GxZoneAddMessageActivity;
import com.eltetec.utils.share.ShareBuilder;

public class Img2GxZoneBuilder extends ShareBuilder {

	@Override
	protected void handle(Activity activity, Object object) {
		if(object != null && object instanceof String[]){
			String[] pathList = (String[]) object;
			if(pathList.length == 0){
				return;
			}
			Intent i = new Intent(activity, GxZoneAddMessageActivity.class);
			i.putExtra("picUrl", pathList);
			activity.startActivity(i);
		}
	}

}
