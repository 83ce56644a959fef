/*
 * Lets the user send an externally shared link to chat, freetip or zone. The payload must be a
 * LinkShareInfo with a non-null URL and subject; otherwise no dialog appears. Chat delegates to
 * Link2GxchatBuilder.sendLinkMsg, while freetip and zone send the same LinkShareInfo back through
 * ShareBuilder.share. Each of the three branches finishes the activity after its call returns.
 */
package com.eltetec.utils.share.sharebuilder;

import android.app.Activity;

import com.eltetec.utils.share.ChooseContact;
import com.eltetec.utils.share.CreateChatDialog;
import com.eltetec.utils.share.LinkShareInfo;
import com.eltetec.utils.share.ShareBuilder;
import com.eltetec.utils.share.ShareTarget;
import com.eltetec.utils.share.ShareType;

public class ExternalLink2GxchatBuilder extends ShareBuilder {

	@Override
	protected void handle(final Activity activity, final Object object) {
		if (object != null && object instanceof LinkShareInfo) {
			final LinkShareInfo linkShareInfo = (LinkShareInfo) object;
			if (linkShareInfo.getUrl() != null
					&& linkShareInfo.getSubject() != null	) {
				new CreateChatDialog(activity, new CreateChatDialog.OnChatCreate() {

					@Override
					public void create(ChooseContact contact) {
						// A null contact leaves the activity open with nothing sent.
						if(contact==null)
							return ;
						switch (contact.getShareTarget()) {
						case chat:
							Link2GxchatBuilder.sendLinkMsg(activity,contact, linkShareInfo);
							if(activity!=null)
								activity.finish();
							break;
						case freetip:
							ShareBuilder.share(ShareType.link_2_gx_freetip, activity,	linkShareInfo);
							if(activity!=null)
								activity.finish();
							break;
						case zone:
							ShareBuilder.share(ShareType.link_2_gx_zone, activity,	linkShareInfo);
							if(activity!=null)
								activity.finish();
							break;
						}
					}

				}, new ShareTarget[]{ShareTarget.chat, ShareTarget.freetip,
						ShareTarget.zone}).showInFullScreen();
			}

		}
	}

}
