/*
 * Opens the zone link-posting screen for a shared link. The LinkShareInfo must have both a URL and
 * a subject. It is copied into a GxLinkMsg, which travels to GxZoneAddMessageLinkSendActivity as
 * the "gxLinkMsg" extra.
 */
package com.eltetec.utils.share.sharebuilder;

import android.app.Activity;
import android.content.Intent;

import com.eltetec.chat.zone.activitys.GxZoneAddMessageLinkSendActivity;
import com.eltetec.entity.GxLinkMsg;
import com.eltetec.utils.Logger;
import com.eltetec.utils.share.LinkShareInfo;
import com.eltetec.utils.share.ShareBuilder;

public class Link2GxZoneBuilder extends ShareBuilder {

	@Override
	protected void handle(final Activity activity, Object bodyObj) {
		if (bodyObj == null || !(bodyObj instanceof LinkShareInfo)) {
			return;
		}

		LinkShareInfo linkShareInfo = (LinkShareInfo) bodyObj;
		if (linkShareInfo.getUrl() == null
				|| linkShareInfo.getSubject() == null) {
			return;
		}

		try {
			GxLinkMsg gxLinkMsg = new GxLinkMsg();
			gxLinkMsg.setLinkTitle(linkShareInfo.getSubject());
			gxLinkMsg.setLinkUrl(linkShareInfo.getUrl());
			gxLinkMsg.setLinkDescription(linkShareInfo.getContent());

			// With no local image, the bundled asset path is written back into the caller's
			// LinkShareInfo, so that object keeps the default after this call.
			if (linkShareInfo.getImgLocalUrl() == null) {
				linkShareInfo
						.setImgLocalUrl("file:///android_asset/zone_link_default.png");
			}
			gxLinkMsg.setLinkIconLocalPath(linkShareInfo.getImgLocalUrl());
			gxLinkMsg.setLinkIconUrl(linkShareInfo.getLinkIconUrl());

			Intent intent = new Intent(activity,
					GxZoneAddMessageLinkSendActivity.class);
			// For this putExtra overload, GxLinkMsg has to be Serializable or Parcelable, and the
			// receiving activity reads it back under this key.
			intent.putExtra("gxLinkMsg", gxLinkMsg);
			activity.startActivity(intent);

		} catch (Exception e) {
			// Any failure while building or starting the screen is only logged, and the user sees
			// nothing.
			Logger.e(e.getMessage(), e);
		}

	}

}
