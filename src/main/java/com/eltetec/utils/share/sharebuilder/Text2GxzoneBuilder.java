/*
 * Opens GxZoneAddMessageActivity with the shared text under the "content" extra, so a zone post
 * starts from it; a null body does nothing.
 */
package com.eltetec.utils.share.sharebuilder;

import android.app.Activity;
import android.content.Intent;

import com.eltetec.chat.zone.activitys.GxZoneAddMessageActivity;
import com.eltetec.utils.share.ShareBuilder;

public class Text2GxzoneBuilder extends ShareBuilder {
	@Override
	protected void handle(final Activity activity, final Object bodyObj) {
		if(bodyObj == null){
			return;
		}
		final String body = (String)bodyObj;
		Intent intent = new Intent(activity,
				GxZoneAddMessageActivity.class);
		intent.putExtra("content", body);
		activity.startActivity(intent);
	}
}
