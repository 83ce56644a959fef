/*
 * Serves a page shown in webView with JSON text built from CRM base data and recent chats, opens a
 * call dialog, and runs remote commands. Most methods answer at once with a JSON string. remote
 * answers later: its success callback stores the wrapped reply in map under the caller's id, then
 * loads a javascript: URL that calls EltetecApi.callback with that id. popCallbackResultValue then
 * returns the stored text and drops it.
 */
package com.eltetec.services.browser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.eltetec.entity.CrmCustomerLevel;
import com.eltetec.entity.CrmCustomerStatus;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.functions.crm.basedata.CrmBaseDataService;
import com.eltetec.res.R;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatStatus;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CallPhoneDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.crm.utils.CustomerStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserTestActivity extends BaseActivity {
	private ProgressBar progressbar;

	private WebView webView;
	private WebSettings webSettings;
	private Handler handler; // 用于UI界面操作
	/**
	 * Replies from remote waiting to be collected, keyed by callback id; entries leave only
	 * through popCallbackResultValue.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brwser_activity);
		webView = (WebView) findViewById(R.id.webView1);
		handler = new Handler();
	}

	/**
	 * Returns a JSON array with one {"key": id, "value": name} object per item, e.g.
	 * [{"key":1,"value":"A"}]; a null name gives "" rather than an array.
	 */
	public String getCrmBaseData(String baseDataName) {
		if (baseDataName == null)
			return "";

		Class clz = null;
		// Only "level" and "status" pick a class; any other name leaves clz null, and that null is
		// passed on to the service.
		if (baseDataName.equals("level")) {
			clz = CrmCustomerLevel.class;
		} else if (baseDataName.equals("status")) {
			clz = CrmCustomerStatus.class;
		}
		List<CustomerStatus> l = CrmBaseDataService.getInstance(BrowserTestActivity.this).getCustomerStatusList(clz);
		JSONArray o = new JSONArray();
		for (CustomerStatus item : l) {
			o.put(JsonUtil.toJsonObject("key", item.getId(), "value", item.getName()));
		}
		return o.toString();
	}

	/**
	 * Returns the display name for one id of the chosen list, or "" when either argument is null
	 * or no item matches.
	 */
	public String getCrmBaseItemName(String baseDataName, String key) {
		if (baseDataName == null || key == null)
			return "";

		Class clz = null;
		if (baseDataName.equals("level")) {
			clz = CrmCustomerLevel.class;
		} else if (baseDataName.equals("status")) {
			clz = CrmCustomerStatus.class;
		}
		List<CustomerStatus> l = CrmBaseDataService.getInstance(this).getCustomerStatusList(clz);
		JSONArray o = new JSONArray();
		for (CustomerStatus item : l) {
			// The id is compared as text, so key "3" matches an id of 3, and the first match wins.
			if (item.getId().toString().equals(key))
				return item.getName();
		}
		return "";
	}

	public void call(String phone, String name) {
		if (phone == null)
			return;

		CallPhoneDialog callPhoneDialog = new CallPhoneDialog(BrowserTestActivity.this, phone, name);
		callPhoneDialog.setCanceledOnTouchOutside(true);
		callPhoneDialog.showD();

	}

	/**
	 * Builds {"state":true,"msg":[...]} from recent chats, or {"state":false} if any step throws,
	 * so one bad entry fails the whole list.
	 */
	public String getRecentChatList() {
		try {
			JSONObject rst = JsonUtil.toJsonObject("state", true);
			List<RecentChat> l = new ArrayList<RecentChat>();

			List<RecentChat> list = application.getRecentChatService().findTopRecentChat(0, 100);
			for (RecentChat item : list) {
				l.add(item);
				// Each top chat with a type id is followed directly by its sub-chats, so children
				// appear right after their parent in the output.
				if (item.getId().getTypeId() != null) {
					l.addAll(application.getRecentChatService().findSubRecentChat(item.getId().getTypeId(), 0, 100));
				}
			}
			
			JSONArray arr = new JSONArray();
			for (RecentChat recentChat : l) {
				JSONObject item = new JSONObject();
				RecentChatEntity entity = recentChat.getEntity();
				item.put("subject", entity.getSubject());

				item.put("time", DateUtil.getRecentChatTime(entity.getLastTime().getTime()));
				item.put("priority", entity.getPriority());
				item.put("content", entity.getContent());
				// The icon must be a BitmapDrawable; any other drawable throws ClassCastException
				// here, which ends in the false state. Both images are saved to new files and sent
				// as file Uris.
				item.put("iconImg", getUri(((BitmapDrawable) recentChat.getIcon(BrowserTestActivity.this)).getBitmap()));
				item.put("stateImg", getUri(getStatusImage(entity.getStatus())));
				item.put("unreadCount", entity.getUnreadMessageCount());
				arr.put(item);
			}
			rst.put("msg", arr);
			return rst.toString();
		} catch (Exception e) {
			return JsonUtil.toJsonObject("state", false).toString();
		}
	}

	/**
	 * Maps a send status to a drawable id; null, or a status not listed here, falls back to
	 * icon_default.
	 */
	protected int getStatusImage(RecentChatStatus state) {
		if (state == null)
			return R.drawable.icon_default;
		switch (state) {
		case SendFailed:
			return R.drawable.msg_unsend;
		case SentToClient:
			return R.drawable.syrenia_msg_c2c;
		case SentToServer:
			return R.drawable.syrenia_msg_c2s;
		case Received:
			return R.drawable.syrenia_msg_received;
		case Sending:
			return R.drawable.syrenia_msg_sending;
		}
		return R.drawable.icon_default;
	}

	/**
	 * Decodes the resource and saves it the same way as the Bitmap overload; returns null if
	 * creating or writing the file throws.
	 */
	private Uri getUri(int imgId) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgId);
		String uuid = UUID.randomUUID().toString();
		Uri uri = null;
		try {
			File newfile = application.getFileService().creatImPhotoSendFile(uuid);
			BitmapUtil.saveBitmap(bitmap, newfile);
			uri = Uri.fromFile(newfile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri;
	}

	private Uri getUri(Bitmap bitmap) {
		// A random name means each call writes a separate file, even for the same image.
		String uuid = UUID.randomUUID().toString();
		Uri uri = null;
		try {
			File newfile = application.getFileService().creatImPhotoSendFile(uuid);
			BitmapUtil.saveBitmap(bitmap, newfile);
			uri = Uri.fromFile(newfile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri;
	}

	/**
	 * Runs command, which must match the name of a CmdUrl constant, with params parsed as a JSON
	 * object. Malformed params are caught and printed, so the page is never called back. An
	 * unknown command name makes valueOf throw IllegalArgumentException, which is not caught here.
	 */
	public void remote(String command, String params, final String cbId) {
		try {
			new Invoke(this).getEntCommandCall().jsonInvoke(CmdUrl.valueOf(command), new JSONObject(params),
					new SuccessCallback<JSONObject>() {

						@Override
						public void onResult(JSONObject ret) {
							Logger.d("dddd" + ret.toString());
							JSONObject jsonObject = JsonUtil.toJsonObject("state", 0, "msg", ret);
							// The reply, wrapped as {"state":0,"msg":reply}, is stored before the
							// callback is posted, so the value is already there when the page asks
							// for it.
							BrowserTestActivity.this.map.put(cbId, jsonObject.toString());
							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									// 返回JS接口，JS通过callback回调 result 是函数的返回结果
									BrowserTestActivity.this.webView
											.loadUrl("javascript:EltetecApi.callback(\"" + cbId + "\")");
								}
							};
							// handler was created in onCreate, so this runs on that thread;
							// WebView calls such as loadUrl must be made on the UI thread.
							BrowserTestActivity.this.handler.post(runnable);
						}
					}, new FailureCallback() {

						@Override
						public void onFailure(Throwable t) {
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes as it returns, so a second call with the same id, or an unknown id, gets null.
	 */
	public String popCallbackResultValue(String jsCallbackId) {
		return map.remove(jsCallbackId);
	}
}
