/*
 * Reads the shared page on a background daemon thread and fills a GxLinkMsg with its title, meta
 * description and first image. Back on the UI thread it either opens the send composer at once or
 * first asks ZoneContentTool to download that image, with this activity as listener. The
 * composer's result code and data pass straight back to whoever started this activity, which then
 * closes.
 */
package com.eltetec.chat.zone.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.eltetec.chat.publicaccount.DownloadImgListener;
import com.eltetec.chat.zone.ZoneContentTool;
import com.eltetec.entity.GxLinkMsg;
import com.eltetec.res.R;
import com.eltetec.utils.Logger;
import com.eltetec.widgets.activitys.BaseActivity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Reads the title, description and picture of the page at "linkURL", then opens the link post
 * composer with them and hands its result back.
 */
public class GxZoneAddMessageLinkActivity extends BaseActivity implements DownloadImgListener {
	private static final int SEND = 106;
	private GxLinkMsg gxLinkMsg = new GxLinkMsg();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gx_zone_add_message_link);
		initTopView("分享链接");
		final String url = getIntent().getStringExtra("linkURL");
		gxLinkMsg.setLinkUrl(url);
		// The URL also serves as the title, so a page that cannot be read or has no title still
		// gets one.
		gxLinkMsg.setLinkTitle(url);
		Thread thread = new Thread() {
			@Override
			public void run() {
				String iconUrl = null;
				try {
					Document doc = Jsoup.connect(url.startsWith("http") ? url : "http://" + url).get();
					if (!TextUtils.isEmpty(doc.title())) {
						gxLinkMsg.setLinkTitle(doc.title());
					}
					Element description = doc.select("meta[name=description]").first();
					if (description != null) {
						gxLinkMsg.setLinkDescription(description.attr("content"));
					}
					Element img = doc.select("img[src]").first();
					if (img != null) {
						// absUrl resolves a relative src against the page address.
						iconUrl = img.absUrl("src");
						gxLinkMsg.setLinkIconUrl(iconUrl);
					}
				} catch (Exception e) {
					// A fetch or parse failure is only logged; the composer still opens with
					// whatever fields were already set.
					Logger.e(e.getMessage(), e);
				}
				final String icon = iconUrl;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (TextUtils.isEmpty(icon)) {
							openComposer();
						} else {
							ZoneContentTool.newInstance(GxZoneAddMessageLinkActivity.this).downloadImg(icon,
									GxZoneAddMessageLinkActivity.this, null);
						}
					}
				});
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void onSuccessDownloadImg(String result, final String localPath, String type) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(localPath)) {
					gxLinkMsg.setLinkIconLocalPath(localPath);
				}
				openComposer();
			}
		});
	}

	private void openComposer() {
		Intent intent = new Intent(this, GxZoneAddMessageLinkSendActivity.class);
		intent.putExtra("gxLinkMsg", gxLinkMsg);
		if (getIntent().hasExtra("groupId")) {
			intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
		}
		startActivityForResult(intent, SEND);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the SEND request is forwarded; the same result then reaches this activity's caller.
		if (requestCode == SEND) {
			setResult(resultCode, data);
			finish();
		}
	}
}
