/*
 * Five buttons share one click handler. Every choice dismisses the dialog, and every choice except
 * cancel starts a composer for a result on the dialog's context, adding "groupId" when one was
 * given.
 */
package com.eltetec.chat.zone.activitys;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.eltetec.res.R;
import com.eltetec.widgets.BaseDialog;

/**
 * Asks what kind of zone post to write: text, a photo taken now, photos from the album, or a link.
 * The composer's result comes back to the activity as GxZoneActivity.REF_VIEW.
 */
public class ZoneSendSelectDialog extends BaseDialog implements View.OnClickListener {
	private String groupId;

	public ZoneSendSelectDialog(Activity context, String groupId) {
		super(context);
		this.groupId = groupId;
	}

	@Override
	protected void createView() {
		setContentView(R.layout.gx_zone_send_dialog_view);
		findViewById(R.id.content_text).setOnClickListener(this);
		findViewById(R.id.camera).setOnClickListener(this);
		findViewById(R.id.album).setOnClickListener(this);
		findViewById(R.id.share_link).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		Intent intent;
		if (v.getId() == R.id.share_link) {
			intent = new Intent(context, GxZoneAddMessageInputLinkActivity.class);
		} else if (v.getId() == R.id.cancel) {
			return;
		} else {
			// Text, camera and album all open GxZoneAddMessageActivity. Text sends no "sendType",
			// camera sends "sendCamera" and album sends "sendPhoto".
			intent = new Intent(context, GxZoneAddMessageActivity.class);
			if (v.getId() == R.id.camera) {
				intent.putExtra("sendType", "sendCamera");
			} else if (v.getId() == R.id.album) {
				intent.putExtra("sendType", "sendPhoto");
			}
		}
		// A null or empty groupId adds no extra.
		if (!TextUtils.isEmpty(groupId)) {
			intent.putExtra("groupId", groupId);
		}
		context.startActivityForResult(intent, GxZoneActivity.REF_VIEW);
	}
}
