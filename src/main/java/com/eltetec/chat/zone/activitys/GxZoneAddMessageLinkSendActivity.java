/*
 * Shows a preview of the GxLinkMsg from the previous step and, on the send button, posts it with
 * the typed comment through ZoneService.createPsnZone. Whether the personal or the group command
 * URL is used depends only on whether "groupId" was passed. When the link picture exists as a
 * local file it is named in the request. Once the server accepts the post, that same
 * GxZoneFileManage is given the server ids, stored and passed to uploadFile.
 */
package com.eltetec.chat.zone.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.chat.zone.GxZoneType;
import com.eltetec.chat.zone.ZoneService;
import com.eltetec.entity.GxLinkMsg;
import com.eltetec.entity.GxZoneFileManage;
import com.eltetec.functions.recordtime.RecordFileStatuse;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.File;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts a shared link ("gxLinkMsg") to my zone, or to the group zone of "groupId", with a comment;
 * the link's picture, when stored locally, goes up as the post's file.
 */
public class GxZoneAddMessageLinkSendActivity extends BaseActivity {
	private GxLinkMsg gxLinkMsg;
	private String groupId;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gx_zone_add_message_link_send);
		gxLinkMsg = (GxLinkMsg) getIntent().getSerializableExtra("gxLinkMsg");
		groupId = getIntent().getStringExtra("groupId");
		initTopView("分享链接", "发送", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		content = (EditText) findViewById(R.id.user_add_content);
		((TextView) findViewById(R.id.link_title)).setText(gxLinkMsg.getLinkTitle());
		((TextView) findViewById(R.id.link_description)).setText(gxLinkMsg.getLinkDescription());
		GxZoneFileManage icon = iconFile();
		if (icon != null) {
			GxZoneSnapshot.newInstance(this).getSnapshot((ImageView) findViewById(R.id.link_img), icon);
		} else {
			((ImageView) findViewById(R.id.link_img)).setImageResource(R.drawable.zone_link_default);
		}
	}

	/**
	 * Returns null unless the local path names an existing regular file. The file path and the
	 * thumbnail path both point at the same picture, so GxZoneSnapshot decodes it straight from
	 * disk.
	 */
	private GxZoneFileManage iconFile() {
		String path = gxLinkMsg.getLinkIconLocalPath();
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		GxZoneFileManage file = new GxZoneFileManage();
		file.setFileName(new File(path).getName());
		file.setFilePath(path);
		file.setThumbnailPath(path);
		return file;
	}

	private void send() {
		// The icon is checked again at send time, so a picture deleted since onCreate is neither
		// named in the request nor uploaded.
		final GxZoneFileManage icon = iconFile();
		JSONObject params = new JSONObject();
		try {
			JsonUtil.setString(params, "userId", application.getContactService().getMyImNumber());
			if (!TextUtils.isEmpty(groupId)) {
				JsonUtil.setString(params, "groupId", groupId);
			}
			JsonUtil.setString(params, "content", content.getText().toString());
			JSONArray fileNames = new JSONArray();
			if (icon != null) {
				fileNames.put(icon.getFileName());
			}
			// fileNames is always sent, as an empty array when there is no picture.
			params.put("fileNames", fileNames);
			JsonUtil.setString(params, "zoneType", GxZoneType.SHARE_LINK.toString());
			JsonUtil.setString(params, "shareURL", gxLinkMsg.getLinkUrl());
			JsonUtil.setString(params, "shareTitle", gxLinkMsg.getLinkTitle());
			JsonUtil.setString(params, "shareDesc", gxLinkMsg.getLinkDescription());
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
			// If building the request fails, nothing is sent and the screen stays open.
			return;
		}
		CmdUrl url = TextUtils.isEmpty(groupId) ? CmdUrl.createPsnZone : CmdUrl.createGroupZone;
		ZoneService.getInstance(this).createPsnZone(this, params, url, new SuccessCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject ret) {
				try {
					// The reply is read as {"success":..., "messages":{"zoneId":...,
					// "zoneFileIds":[...]}}. Only the first file id is used, because at most one
					// file was named.
					if (ret.getBoolean("success")) {
						JSONObject object = ret.getJSONObject("messages");
						if (icon != null) {
							icon.setZoneId(object.getLong("zoneId"));
							icon.setId(Long.valueOf(object.getJSONArray("zoneFileIds").getString(0)));
							// Each upload gets a fresh random session id and is stored with status
							// sending before uploadFile is called on it.
							icon.setUploadSessionId(UUID.randomUUID().toString());
							icon.setStatuse(RecordFileStatuse.sending);
							application.getEntityManager().persist(icon);
							ZoneService.getInstance(GxZoneAddMessageLinkSendActivity.this).uploadFile(icon);
						}
						ToastUtil.showToast(getApplicationContext(), 2, "发表成功");
						// RESULT_OK goes back with the original intent, which
						// GxZoneAddMessageLinkActivity then forwards.
						setResult(RESULT_OK, getIntent());
						finish();
					} else {
						// On a false success flag, and on a network failure, the screen stays open
						// so the user can press send again.
						ToastUtil.showToast(getApplicationContext(), 2, "发表失败请重试");
					}
				} catch (Exception e) {
					Logger.e(e.getMessage(), e);
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				ToastUtil.showToast(getApplicationContext(), 2, "发表失败请重试");
			}
		});
	}
}
