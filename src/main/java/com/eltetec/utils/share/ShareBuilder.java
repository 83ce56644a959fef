/*
 * Routes a share request to a concrete builder chosen by ShareType. A static map, filled once when
 * the class loads, holds a single shared instance per type, so handle implementations keep no
 * per-call state in fields. Callers go through share, which looks up the type and forwards the
 * activity and payload. What the payload must be (a path string, a String array or a
 * LinkShareInfo) depends on the builder. Builders may call share again to hand off to another
 * type, as the external builders do.
 */
package com.eltetec.utils.share;

import android.app.Activity;

import com.eltetec.utils.share.sharebuilder.ExternalImg2GxchatBuilder;
import com.eltetec.utils.share.sharebuilder.ExternalLink2GxchatBuilder;
import com.eltetec.utils.share.sharebuilder.File2GxchatBuilder;
import com.eltetec.utils.share.sharebuilder.File2GxfreetipBuilder;
import com.eltetec.utils.share.sharebuilder.File2QqBuilder;
import com.eltetec.utils.share.sharebuilder.File2WxBuilder;
import com.eltetec.utils.share.sharebuilder.Img2GxZoneBuilder;
import com.eltetec.utils.share.sharebuilder.Img2GxchatBuilder;
import com.eltetec.utils.share.sharebuilder.Img2GxfreetipBuilder;
import com.eltetec.utils.share.sharebuilder.Img2QqBuilder;
import com.eltetec.utils.share.sharebuilder.Img2WxBuilder;
import com.eltetec.utils.share.sharebuilder.Img2WxFriendsBuilder;
import com.eltetec.utils.share.sharebuilder.Link2GxZoneBuilder;
import com.eltetec.utils.share.sharebuilder.Link2GxchatBuilder;
import com.eltetec.utils.share.sharebuilder.Link2GxfreetipBuilder;
import com.eltetec.utils.share.sharebuilder.Link2QqBuilder;
import com.eltetec.utils.share.sharebuilder.Link2WxBuilder;
import com.eltetec.utils.share.sharebuilder.Link2WxFriendsBuilder;
import com.eltetec.utils.share.sharebuilder.Text2GxchatBuilder;
import com.eltetec.utils.share.sharebuilder.Text2GxfreeTipBuilder;
import com.eltetec.utils.share.sharebuilder.Text2GxzoneBuilder;
import com.eltetec.utils.share.sharebuilder.Text2QqBuilder;
import com.eltetec.utils.share.sharebuilder.Text2WxFriendsBuilder;
import com.eltetec.utils.share.sharebuilder.Text2wxBuilder;

import java.util.HashMap;
import java.util.Map;

public abstract class ShareBuilder {
	/**
	 * This map is written only in the static block below; after that, share only reads it.
	 */
	private static Map<ShareType, ShareBuilder> builder = new HashMap<ShareType, ShareBuilder>();

	static {
		// There are twenty-four entries, one for each ShareType constant. A constant added without
		// an entry here is silently ignored by share.
		builder.put(ShareType.text_2_gx_chat, new Text2GxchatBuilder());
		builder.put(ShareType.text_2_gx_freetip, new Text2GxfreeTipBuilder());
		builder.put(ShareType.text_2_gx_zone, new Text2GxzoneBuilder());
		builder.put(ShareType.img_2_gx_chat, new Img2GxchatBuilder());
		builder.put(ShareType.img_2_gx_freetip, new Img2GxfreetipBuilder());
		builder.put(ShareType.img_2_gx_zone, new Img2GxZoneBuilder());
		builder.put(ShareType.file_2_gx_chat, new File2GxchatBuilder());
		builder.put(ShareType.file_2_gx_freetip, new File2GxfreetipBuilder());
		builder.put(ShareType.link_2_gx_chat, new Link2GxchatBuilder());
		builder.put(ShareType.link_2_gx_freetip, new Link2GxfreetipBuilder());
		builder.put(ShareType.link_2_gx_zone, new Link2GxZoneBuilder());
		builder.put(ShareType.external_img_2_gx, new ExternalImg2GxchatBuilder());
		builder.put(ShareType.external_link_2_gx, new ExternalLink2GxchatBuilder());
		builder.put(ShareType.text_2_wx, new Text2wxBuilder());
		builder.put(ShareType.img_2_wx, new Img2WxBuilder());
		builder.put(ShareType.file_2_wx, new File2WxBuilder());
		builder.put(ShareType.link_2_wx, new Link2WxBuilder());
		builder.put(ShareType.text_2_qq, new Text2QqBuilder());
		builder.put(ShareType.img_2_qq, new Img2QqBuilder());
		builder.put(ShareType.file_2_qq, new File2QqBuilder());
		builder.put(ShareType.link_2_qq, new Link2QqBuilder());
		builder.put(ShareType.link_2_wx_friends, new Link2WxFriendsBuilder());
		builder.put(ShareType.text_2_wx_friends, new Text2WxFriendsBuilder());
		builder.put(ShareType.img_2_wx_friends, new Img2WxFriendsBuilder());
		
	}

	public static void share(final ShareType shareType,
			final Activity activity, final Object object) {
		// A type with no registered builder, including a null shareType, makes the call do
		// nothing.
		ShareBuilder b = builder.get(shareType);
		if (b != null) {
			b.handle(activity, object);
		}
	}

	/**
	 * Implementations receive a raw Object and cast it themselves, so the caller must pass the
	 * payload type that this builder expects.
	 */
	protected abstract void handle(final Activity activity, final Object object);
}
