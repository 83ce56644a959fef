/*
 * Exposes native Android features to JavaScript running in a WebView. Each @JavascriptInterface
 * method takes a JSON options string from the page. WebView calls these methods off the main
 * thread, so anything that touches views, dialogs or activities is posted to the host activity
 * with runOnUiThread. Results that arrive later (pickers, dialogs, local and remote commands)
 * follow one pattern: the value is stored in callbackReturnValues under the page's callbackId, the
 * page is told to fetch it by loading a javascript:EltetecApi.callback('id') URL, and
 * popCallbackResultValue hands it back once. Other requests go to the WebHost with a callback key
 * built from the callback id and host id, and the host answers them itself.
 */
package com.eltetec.widgets.webapp;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.ext.v4.InterEntSessionBindExtension;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.google.gson.Gson;
import com.eltetec.chat.compchat.InterCompChatActivity;
import com.eltetec.chat.interchat.InterConnectChatActivity;
import com.eltetec.chat.readonlychat.ReadOnlyChatActivity;
import com.eltetec.chat.singlechat.ChatActivity;
import com.eltetec.chat.taskchat.TaskChatActivity;
import com.eltetec.client.ConnectionBrokenException;
import com.eltetec.client.PacketFilter;
import com.eltetec.client.ResponseTimeoutException;
import com.eltetec.client.UserInfo;
import com.eltetec.db.PersistException;
import com.eltetec.entity.SingleOutgoingFileTransferProperties;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.file.upload.SingleFileUploadJobExecutor;
import com.eltetec.services.geotrace.TraceSpUtil;
import com.eltetec.services.location.SingleGeoTraceActivity;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.Luban;
import com.eltetec.utils.MyLog;
import com.eltetec.utils.StringUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.ZipUtil;
import com.eltetec.utils.album.showimage.ImageShowActivity;
import com.eltetec.utils.album.showimage.ShowImgUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.utils.share.LinkShareInfo;
import com.eltetec.utils.share.ShareBuilder;
import com.eltetec.utils.share.ShareType;
import com.eltetec.widgets.CallPhoneDialog;
import com.eltetec.widgets.ImProgressDialog;
import com.eltetec.widgets.ImageTextBaseDialog;
import com.eltetec.widgets.crm.widget.TreeItem;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.MyDateTimePickerDialog;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.PickerType;
import com.eltetec.widgets.webapp.cmds.ContactCmd;
import com.eltetec.widgets.webapp.droplist.DropItem;
import com.eltetec.widgets.webapp.droplist.DropListDialog;
import com.eltetec.widgets.webapp.droplist.DropTreeDialog;
import com.eltetec.widgets.webapp.droplist.OnTreeItemClick;
import com.eltetec.widgets.webapp.droplist.WebTreeModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one WebHost. The host's current activity is fetched on every call rather
 * than kept, so UI work always goes to whatever activity the host reports at that moment.
 */
public class JsBridge {

	/**
	 * Registry of commands that local() runs in-process, keyed by the command name the page sends.
	 * It is static, so all bridges share it, and only the static block below fills it. A name that
	 * is not in the map makes local() answer with state 1.
	 */
	private static Map<String, LocalCommand> localCommandMap = new HashMap<String, LocalCommand>();

	static {
		localCommandMap.put("contactDs", new ContactCmd());
	}

	private EltetecApplication application;
	private WebHost webHost;
	/**
	 * Results waiting for the page, keyed by callbackId. The map is concurrent because the UI
	 * thread and executor threads write to it while the WebView's bridge thread reads from it. A
	 * second put for the same id before the page pops it overwrites the first value.
	 */
	private ConcurrentHashMap<String, String> callbackReturnValues = new ConcurrentHashMap<String, String>();
	/**
	 * Unbounded cached pool shared by every bridge instance. local() and remote() run their
	 * blocking work here, so neither the bridge thread nor the UI thread waits on a command or a
	 * network reply.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Number of in-page history entries the page has reported through addHistory and historyPop.
	 * Nothing here clamps it, so unmatched pops can make it negative.
	 */
	private AtomicInteger backCount = new AtomicInteger(0);

	public JsBridge(EltetecApplication application, WebHost webHost) {
		super();
		this.application = application;
		this.webHost = webHost;
	}

	/**
	 * Stores a value for a callback id. The native side calls it before triggering
	 * EltetecApi.callback, and because it is exposed, the page can also store values itself.
	 */
	@JavascriptInterface
	public void putCallbackResultValue(String id, String value) {
		this.callbackReturnValues.put(id, value);
	}

	@JavascriptInterface
	public void setRefreshEnabled(final boolean enabled) {
		// Every setter that touches the host's views posts to the UI thread, because bridge
		// methods arrive on a WebView thread and view changes must happen on the main thread.
		webHost.getLocalActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webHost.setRefreshEnabled(enabled);
			}
		});
	}
    @JavascriptInterface
    public void setRefreshed() {
        webHost.getLocalActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webHost.setRefreshed();
            }
        });
    }
	@JavascriptInterface
	public void setScrollToEndEnabled(final boolean enabled) {
		webHost.getLocalActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webHost.setScrollToEndEnabled(enabled);
			}
		});
	}

    @JavascriptInterface
    public String getArguments() {
        return webHost.getWebArguments();
    }

    /**
     * Accepts either a JSON array, which replaces all top actions with the single group built by
     * getActionGroups, or one object, which sets a single top action. In the object form, both id
     * and text must be non-empty or nothing happens, and hidden and disabled default to false.
     * Malformed JSON is only logged.
     */
    @JavascriptInterface
    public void setActionBar(String params) {
        if (StringUtils.isEmpty(params)) {
            return;
        }

        try {
            // Only the first character chooses the form, so an array with leading whitespace goes
            // to the object parser, which throws; the exception is logged and nothing changes.
            if (params.charAt(0) == '[') {
                final JSONArray array = new JSONArray(params);
                final List<ActionGroup> groups = getActionGroups(array);
                webHost.getLocalActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webHost.setActionGroups(groups.toArray(new ActionGroup[groups.size()]));
                    }
                });
            } else {
                JSONObject obj = new JSONObject(params);
                final String id = JsonUtil.getString(obj, "id");
                final String text = JsonUtil.getString(obj, "text");
                final boolean hidden = JsonUtil.getBoolean(obj, "hidden", false);
                final boolean disabled = JsonUtil.getBoolean(obj, "disabled", false);

                if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(text)) {
                    webHost.getLocalActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webHost.setSingleTopAction(id, text, disabled, hidden);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            Logger.e(e.getMessage(), e);
        }
    }

	/**
	 * Builds a flat JSON description of the current context. interEnt is always present, and the
	 * inter-enterprise account id and domain are taken from the host only when it is true. The
	 * user fields are added only when a UserInfo is stored, so a logged-out session yields just
	 * {"interEnt":false} or the inter-enterprise fields.
	 */
	@SuppressWarnings("deprecation")
	@JavascriptInterface
	public String getEnv() {
		JSONObject object = new JSONObject();
		JsonUtil.set(object, "interEnt", webHost.isInterEnt());
		if (webHost.isInterEnt()) {
			JsonUtil.set(object, "interEntAccountId", webHost.getAccountId());
			JsonUtil.set(object, "interEntAccountDomain", webHost.getAccountDomain());
		}
		UserInfo userInfo = application.getUserPreference().getUserInfo();
		if (userInfo != null) {
			JsonUtil.set(object, "imNumber", application.getUserPreference().getUserId());
			JsonUtil.set(object, "userId", userInfo.getCompanyUserId());
			JsonUtil.set(object, "userName", application.getContactService().getMyName());
			JsonUtil.set(object, "accountId", userInfo.getCompanyAccountId());
			JsonUtil.set(object, "accountName", userInfo.getCompanyName());
			JsonUtil.set(object, "accountDomain", userInfo.getCompanyAccountDomain());
			JsonUtil.set(object, "userMobile", userInfo.getMobile());
		}

		return object.toString();
	}

	/**
	 * Opens the inter-connect chat for options.id, with options.compId as INTER_COMP_ID. Both keys
	 * are required, otherwise the call does nothing. An animation value of false suppresses the
	 * opening transition.
	 */
	@JavascriptInterface
	public void openCustomChat(String options) {
		final JSONObject obj = JsonUtil.fromString(options);
		if (obj != null && obj.has("id") && obj.has("compId")) {
			webHost.getLocalActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(webHost.getLocalActivity(), InterConnectChatActivity.class);
					try {
						intent.putExtra("msgOwn", obj.getString("id"));
						intent.putExtra("INTER_COMP_ID", obj.getString("compId"));
						webHost.getLocalActivity().startActivity(intent);

						WebAppActivity webAct = getWebActivity();
						if (webAct != null) {
							// overridePendingTransition(0, 0) only affects the transition of the
							// startActivity just issued, so it has to come directly after that
							// call.
							if (obj.has("animation") && !obj.getBoolean("animation")) {
								webAct.overridePendingTransition(0, 0);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

		}
	}

	/**
	 * Same flow as openCustomChat, but only id is required and no company id is passed to the chat
	 * screen.
	 */
	@JavascriptInterface
	public void openInterCompChat(String options) {
		final JSONObject obj = JsonUtil.fromString(options);
		if (obj != null && obj.has("id")) {
			webHost.getLocalActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(webHost.getLocalActivity(), InterCompChatActivity.class);
					try {
						intent.putExtra("msgOwn", obj.getString("id"));
						webHost.getLocalActivity().startActivity(intent);
						
						WebAppActivity webAct = getWebActivity();
						if (webAct != null) {
							if (obj.has("animation") && !obj.getBoolean("animation")) {
								webAct.overridePendingTransition(0, 0);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

		}

	}

	/**
	 * Opens no screen directly. It reads the animation flag, which defaults to true, and hands off
	 * to load, which asks the server which kind of chat to open.
	 */
	@JavascriptInterface
	public void openReadOnlyCustomChat(String options) {
		final JSONObject obj = JsonUtil.fromString(options);
		if (obj != null && obj.has("id") && obj.has("compId")) {
			webHost.getLocalActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					try {
						boolean animation = true;
						if (obj.has("animation") && !obj.getBoolean("animation")) {
							animation = false;
						}
						load(obj.getString("id"), obj.getString("compId"), animation);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

		}
	}

	/**
	 * Sends the read-only query for compId and msgOwn through Invoke and opens a screen based on
	 * the reply. Byte attribute 1 equal to 1 opens the full inter-connect chat; any other value
	 * opens ReadOnlyChatActivity with the same extras. A null reply opens nothing, and a failed
	 * call is only logged, so the page gets no signal in either case.
	 */
	private void load(final String msgOwn, final String compId, final boolean animation) {
		Invoke invoke = new Invoke(getWebActivity(), null);
		invoke.getReadOnlyCommandCall(compId, msgOwn).commandInvoke(new SuccessCallback<Command>() {
			@Override
			public void onResult(final Command ret) {
				if (ret != null) {
					try {
						Integer results = ret.getByteAttribute(1);
						if (results.intValue() == 1) {
							Intent intent = new Intent(webHost.getLocalActivity(), InterConnectChatActivity.class);
							intent.putExtra("msgOwn", msgOwn);
							intent.putExtra("INTER_COMP_ID", compId);
							webHost.getLocalActivity().startActivity(intent);

							WebAppActivity webAct = getWebActivity();
							if (webAct != null) {
								if (!animation) {
									webAct.overridePendingTransition(0, 0);
								}
							}
						} else {
							Intent intent = new Intent(webHost.getLocalActivity(), ReadOnlyChatActivity.class);
							intent.putExtra("msgOwn", msgOwn);
							intent.putExtra("INTER_COMP_ID", compId);
							webHost.getLocalActivity().startActivity(intent);

							WebAppActivity webAct = getWebActivity();
							if (webAct != null) {
								if (!animation) {
									webAct.overridePendingTransition(0, 0);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, new FailureCallback() {

			@Override
			public void onFailure(Throwable e) {
				Logger.e(e.getMessage(), e);

			}
		});
	}

	// 打开行程
	@JavascriptInterface
	public String startTrace(String options) {
		// Returns the id of the trace that is running after the call. With newTrace true and a
		// trace already open, the running trace is stopped and a fresh one started. With newTrace
		// absent or false, the open trace's id is reused. If no trace is open, one is started
		// either way. Example: an open trace plus {"newTrace":true} gives stop, then start, and
		// returns the new id.
		boolean newTrace = false;
		if (options != null) {
			JSONObject obj = JsonUtil.fromString(options);
			if (obj != null && obj.has("newTrace")) {
				boolean b = JsonUtil.getBoolean(obj, "newTrace");
				if (b) {
					newTrace = true;
				}
			}
		}
		// 行程进程是否开启
		TraceSpUtil traceSpUtil = application.getTraceSpUtil();
		boolean open = traceSpUtil.traceOpen();
		String taceId;
		if (open) {
			// 打开了行程，但要开启一个新的行程
			if (newTrace) {
				// 先关闭行程
				traceSpUtil.stopTraceService("JsBridge 关闭行程 ");
				// 重新启动一个行程
				taceId = traceSpUtil.startTraceService("JsBridge 打开行程 ： 开启一个新的行程");
			} else {
				// 获取行程id，返回
				taceId = traceSpUtil.getLocalTraceId();
			}
		} else {
			// 直接启动
			taceId = traceSpUtil.startTraceService("JsBridge 打开行程");
		}
		return taceId;
	}

	// 关闭行程
	@JavascriptInterface
	public void stopTrace() {
		// Stops the trace service without first checking whether a trace is open.
		application.getTraceSpUtil().stopTraceService("JsBridge 关闭行程 ");
	}

	/**
	 * Starts the system camera through the host, which answers the page later using the key built
	 * from callbackId and the host id. Without a fileName, the photo gets a timestamp name in the
	 * pattern yyyyMMddHHmmss.jpg. Options that do not parse make the call do nothing.
	 */
	@JavascriptInterface
	public void capture(String options) {
		JSONObject obj = JsonUtil.fromString(options);
		if (obj != null) {
			String f = JsonUtil.getString(obj, "fileName", null);
			if (StringUtils.isEmpty(f)) {
				f = DateUtil.dateToString(new Date(), "yyyyMMddHHmmss") + ".jpg";
			}
			final String fileName = f;
			final String callbackId = JsonUtil.getString(obj, "callbackId");
			final JSONObject photoOptions = JsonUtil.getJSONObject(obj, "options");

			webHost.getLocalActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// At most one resize action is chosen, checked in the order pixels, resize,
					// resizeToSquare; the first positive value wins, and scale defaults to true.
					// Example: {"pixels":0,"resize":800,"resizeToSquare":200} skips pixels and
					// yields ResizeToSizePhotoAction(800, false). With scale false or no options
					// object, the action passed on is null.
					PhotoAction action = null;
					if (photoOptions != null) {
						Boolean scale = JsonUtil.getBoolean(photoOptions, "scale");
						if (scale == null) {
							scale = true;
						}
						if (scale) {
							int resize = JsonUtil.getInt(photoOptions, "pixels", 0);
							if (resize > 0) {
								action = new ResizeToPixelPhotoAction(resize);
							}
							if (action == null) {
								int cut = JsonUtil.getInt(photoOptions, "resize", 0);
								if (cut > 0) {
									action = new ResizeToSizePhotoAction(cut, false);
								}
							}
							if (action == null) {
								int cut = JsonUtil.getInt(photoOptions, "resizeToSquare", 0);
								if (cut > 0) {
									action = new ResizeToSizePhotoAction(cut, true);
								}
							}
						}
					}
					webHost.startSystemCameraActivity(HostAndCallback.format(callbackId, webHost.getHostId()), fileName,
							action);

				}
			});

		}

	}

	/**
	 * Returns the host activity only when it is a WebAppActivity, and null otherwise. Callers
	 * treat null as a signal to skip the tab, ready, back and animation handling that only that
	 * activity offers.
	 */
	private WebAppActivity getWebActivity() {
		WebAppActivity webAct = null;
		if (webHost.getLocalActivity() != null && webHost.getLocalActivity() instanceof WebAppActivity) {
			webAct = (WebAppActivity) webHost.getLocalActivity();
		}
		return webAct;
	}

	/**
	 * Asks the host to scan a code. The host returns the result later under the key formatted from
	 * callbackId and the host id.
	 */
	@JavascriptInterface
	public void discernCode(String options) {
		final JSONObject obj = JsonUtil.fromString(options);
		if (obj != null) {

			webHost.getLocalActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webHost.discernCode(HostAndCallback.format(JsonUtil.getString(obj, "callbackId"), webHost.getHostId()));

				}
			});
		}
	}

	/**
	 * Requires both callbackId and description. The description goes to the host's outputCode
	 * together with the formatted callback key.
	 */
	@JavascriptInterface
	public void outputCode(final String options) {
		final JSONObject obj = JsonUtil.fromString(options);
		if (obj != null && obj.has("callbackId") && obj.has("description")) {

			webHost.getLocalActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webHost.outputCode(JsonUtil.getString(obj, "description"),
							HostAndCallback.format(JsonUtil.getString(obj, "callbackId"), webHost.getHostId()));
				}
			});
		}
	}

	/**
	 * Opens a new web page activity for url and passes every other option, minus url and
	 * callbackId, to it as a JSON argument string. Unlike the other openers, this one parses with
	 * new JSONObject and getString, so bad JSON or a missing url throws a JSONException out of the
	 * bridge method instead of being ignored.
	 */
	@JavascriptInterface
	public void openWindow(final String options) throws JSONException {

		final JSONObject obj = new JSONObject(options);

		final String url = obj.getString("url");

		final String callbackId = JsonUtil.getString(obj, "callbackId");
		obj.remove("url");
		obj.remove("callbackId");

		webHost.getLocalActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The callback key here is joined by hand as hostId-callbackId rather than built
				// through HostAndCallback.format.
				webHost.startWebAppActivity(url, webHost.getHostId() + "-" + callbackId, obj.toString());
				Activity webAct = null;
				try {
					if (webHost.getLocalActivity() != null && webHost.getLocalActivity() instanceof WebAppActivity) {
						webAct = webHost.getLocalActivity();
					}
					if (webAct != null) {
						if (obj.has("animation") && !obj.getBoolean("animation")) {
							webAct.overridePendingTransition(0, 0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Launches the task chat directly on the calling thread, with an empty task subject. The id
	 * key is required.
	 */
	@JavascriptInterface
	public void openTaskChart(final String options) {
		final JSONObject obj = JsonUtil.fromString(options);
		if (obj != null && obj.has("id")) {
			Intent intent = new Intent(webHost.getLocalActivity(), TaskChatActivity.class);
			intent.putExtra("msgOwn", JsonUtil.getString(obj, "id"));
			intent.putExtra("taskSubject", "");
			webHost.getLocalActivity().startActivity(intent);
		}
	}

	/**
	 * Opens a one-to-one chat for options.id; without an id, nothing happens.
	 */
	@JavascriptInterface
	public void openSingleChart(String options) {
		final JSONObject obj = JsonUtil.fromString(options);
		if (obj != null && obj.has("id")) {
			Intent intent = new Intent(webHost.getLocalActivity(), ChatActivity.class);
			intent.putExtra("msgOwn", JsonUtil.getString(obj, "id"));
			webHost.getLocalActivity().startActivity(intent);
		}
	}

	/**
	 * Needs both id and gid. id becomes the SessionId extra, gid the imNumber extra, and navTitle
	 * the screen name.
	 */
	@JavascriptInterface
	public void openTraceMap(String options) {
		final JSONObject obj = JsonUtil.fromString(options);
		if (obj != null && obj.has("id") && obj.has("gid")) {
			Intent intent = new Intent(webHost.getLocalActivity(), SingleGeoTraceActivity.class);
			intent.putExtra("SessionId", JsonUtil.getString(obj, "id"));
			intent.putExtra("name", JsonUtil.getString(obj, "navTitle"));
			intent.putExtra("imNumber", JsonUtil.getString(obj, "gid"));
			webHost.getLocalActivity().startActivity(intent);
		}
	}

	/**
	 * Package-private, so only classes in this package can read how many in-page history entries
	 * the page has reported.
	 */
	int getHistoryCount() {
		return this.backCount.get();
	}

	/**
	 * The page calls this when it pushes its own history entry and calls historyPop when it
	 * removes one. The counter is atomic because bridge and UI threads may both touch it.
	 */
	@JavascriptInterface
	public void addHistory() {
		this.backCount.incrementAndGet();
	}

	@JavascriptInterface
	public void historyPop() {
		this.backCount.decrementAndGet();
	}

	/**
	 * Delegates to WebAppActivity.back on the UI thread. Under any other host activity, the call
	 * does nothing.
	 */
	@JavascriptInterface
	public void back() {
		WebAppActivity webAct = getWebActivity();
		if (webAct != null) {

			webHost.getLocalActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webAct.back();
				}
			});
		}
	}

	/**
	 * Finishes the host activity with RESULT_OK and no data; the argument only controls the
	 * closing animation. finish runs first because a transition override applies to the finish
	 * that directly precedes it.
	 */
	@JavascriptInterface
	public void closeWindow(final String result) {
		webHost.getLocalActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				webHost.getLocalActivity().setResult(Activity.RESULT_OK);
				webHost.getLocalActivity().finish();

				if (result != null) {
					JSONObject obj = JsonUtil.fromString(result);
					if (obj != null) {
						try {
							// 设置动画
							WebAppActivity webAct = getWebActivity();
							if (webAct != null) {
								if (obj.has("animation") && !obj.getBoolean("animation")) {
									webAct.overridePendingTransition(0, 0);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

	}

	/**
	 * Finishes with RESULT_CANCELED and puts the raw result string in the extra "result", so the
	 * caller gets the page's data from that extra rather than from the result code. If the string
	 * is JSON with animation false, the close transition is suppressed.
	 */
	@JavascriptInterface
	public void closeWindowWithResult(final String result) {
		webHost.getLocalActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.putExtra("result", result);
				webHost.getLocalActivity().setResult(Activity.RESULT_CANCELED, intent);
				webHost.getLocalActivity().finish();
				// 设置动画
				JSONObject obj = JsonUtil.fromString(result);
				if (obj != null) {
					try {
						WebAppActivity webAct = getWebActivity();
						if (webAct != null) {
							if (obj.has("animation") && !obj.getBoolean("animation")) {
								webAct.overridePendingTransition(0, 0);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * Shows the host search box with initial text and placeholder, both defaulting to empty, along
	 * with the callback id to report searches to. The callback id is passed raw, not formatted
	 * with the host id.
	 */
	@JavascriptInterface
	public void enableSearch(String options) {
		final JSONObject obj = JsonUtil.fromString(options);
		webHost.getLocalActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webHost.enableSearch(JsonUtil.getString(obj, "searchText", ""), JsonUtil.getString(obj, "placeHolderText", ""),
						JsonUtil.getString(obj, "callbackId"));
			}
		});

	}

	@JavascriptInterface
	public void setSearchText(final String searchBoxText) {
		webHost.getLocalActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webHost.setSearchBoxText(searchBoxText);
			}
		});

	}

	/**
	 * Reads the search box on the UI thread and blocks the bridge thread until that task has run,
	 * since views may only be read on the main thread. An interrupt or an exception inside the
	 * task is swallowed, and the page gets null.
	 */
	@JavascriptInterface
	public String getSearchText() {
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return webHost.getSearchBoxText();
			}
		});

		webHost.getLocalActivity().runOnUiThread(task);

		String s = null;
		try {
			s = task.get();
		} catch (InterruptedException | ExecutionException e) {
		}

		return s;
	}

	/**
	 * Collects every object element of the array into one ActionGroup; non-object elements are
	 * skipped, and hidden and disabled default to false. An array with no objects gives an empty
	 * list, which setActionBar passes on as an empty group array. Example:
	 * [{"id":"a","text":"Save"},"x"] gives one group with one action.
	 */
	@JavascriptInterface
	public static List<ActionGroup> getActionGroups(JSONArray array) throws JSONException {
		List<ActionGroup> groups = new ArrayList<ActionGroup>();
		ActionGroup group = new ActionGroup();
		for (int i = 0; i < array.length(); i++) {
			Object o = array.get(i);
			if (o instanceof JSONObject) {
				JSONObject obj = (JSONObject) o;
				Action action = new Action();
				action.setId(JsonUtil.getString(obj, "id"));
				action.setText(JsonUtil.getString(obj, "text"));
				action.setDisabled(JsonUtil.getBoolean(obj, "disabled", false));
				action.setHidden(JsonUtil.getBoolean(obj, "hidden", false));
				group.addAction(action);
			}
		}

		if (group.getActions().size() > 0) {
			groups.add(group);
		}
		return groups;
	}

	/**
	 * Shows a date, time or date-time picker and reports the choice through the callback store.
	 * type defaults to date. date is parsed with DateUtil and falls back to now when it is absent
	 * or does not parse. The title comes from options.title, or else from a string resource for
	 * the type; date_time reuses the time title.
	 */
	@JavascriptInterface
	public void showDateTimePicker(String options) {
		final JSONObject opt = JsonUtil.fromString(options);
		if (opt != null) {
			String typeStr = JsonUtil.getString(opt, "type", "date");
			final String callbackId = JsonUtil.getString(opt, "callbackId");
			if (!StringUtils.isEmpty(typeStr)) {
				DateTimeType type = DateTimeType.valueOf(typeStr);
				if (type == null) {
					type = DateTimeType.date;
				}
				String dateStr = JsonUtil.getString(opt, "date", null);
				Date date = null;
				if (dateStr != null) {
					date = DateUtil.stringToDate(dateStr);
				}
				if (date == null) {
					date = new Date();
				}
				final Date current = date;

				PickerType pickerType = null;
				String optTitle = JsonUtil.getString(opt, "title", null);
				String title = null;
				switch (type) {
				case date:
					pickerType = PickerType.DATE;
					if (TextUtils.isEmpty(optTitle)) {
						title = webHost.getLocalActivity().getResources().getString(R.string.choice_date);
					} else {
						title = optTitle;
					}
					break;

				case time:
					pickerType = PickerType.TIME;

					if (TextUtils.isEmpty(optTitle)) {
						title = webHost.getLocalActivity().getResources().getString(R.string.choice_time);
					} else {
						title = optTitle;
					}
					break;
				case date_time:
					pickerType = PickerType.DATE_TIME;
					if (TextUtils.isEmpty(optTitle)) {
						title = webHost.getLocalActivity().getResources().getString(R.string.choice_time);
					} else {
						title = optTitle;
					}
					break;
				default:
					break;
				}
				final PickerType currentPicker = pickerType;
				final String currentTitle = title;
				webHost.getLocalActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new MyDateTimePickerDialog(webHost.getLocalActivity(), current, currentPicker,
								new MyDateTimePickerDialog.OnDateTimeSetListener() {
									@Override
									public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
										// Seconds are set to 0. The chosen moment is stored as a
										// DateUtil string before the page is told to fetch it.
										Calendar calendar = Calendar.getInstance();
										calendar.set(year, monthOfYear, dayOfMonth, hour, minute, 0);
										putCallbackResultValue(callbackId, DateUtil.dateToString(calendar.getTime()));
										webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + callbackId + "');");

									}
								}).show(currentTitle);
					}
				});
			}
		}

	}

	/**
	 * Shows a flat list dialog. Elements without an id, or that are not objects, are dropped, and
	 * value falls back to id. With no usable items, no dialog appears. Example:
	 * [{"id":"a"},{"value":"x"}] shows a single item with id a and value a.
	 */
	@JavascriptInterface
	public void showDropDownList(String options) {
		JSONObject opt = JsonUtil.fromString(options);
		if (opt != null) {
			final String callbackId = JsonUtil.getString(opt, "callbackId");

			JSONArray array = JsonUtil.getJSONArray(opt, "items");
			if (array == null || array.length() == 0) {
				return;
			}

			final List<DropItem> items = new ArrayList<DropItem>();
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject obj = array.getJSONObject(i);
					String id = JsonUtil.getString(obj, "id", null);
					String value = JsonUtil.getString(obj, "value", id);
					boolean selectable = JsonUtil.getBoolean(obj, "selectable", true);
					if (id != null) {
						DropItem item = new DropItem(id, value);
						item.setSelectable(selectable);
						items.add(item);
					}
				} catch (JSONException e) {
				}
			}
			if (items.size() == 0) {
				return;
			}

			final String title = JsonUtil.getString(opt, "title");
			webHost.getLocalActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final DropListDialog dropListDialog = new DropListDialog(webHost.getLocalActivity(), title, items);
					dropListDialog.show();
					// The listener is attached after show, but within the same UI-thread task, so
					// no click can be handled before it is in place.
					dropListDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							DropItem item = items.get(position);
							// Tapping an unselectable item leaves the dialog open and sends
							// nothing. A selectable tap closes the dialog and stores
							// {"id","value"} for the page.
							if (item.isSelectable()) {
								dropListDialog.dismiss();

								putCallbackResultValue(callbackId, JsonUtil.toJsonObject("id", item.getId(), "value", item
										.getValue()).toString());
								webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + callbackId + "');");
							}
						}
					});
				}
			});
		}

	}

	/**
	 * Builds a tree from items with WebTreeModel.parse and shows it only when the root has
	 * children; the title defaults to a string resource. Each selection stores the node's id and
	 * value for the page. This code does not dismiss the dialog.
	 */
	@JavascriptInterface
	public void showTreeDropDownList(String options) {
		JSONObject params = JsonUtil.fromString(options);
		if (params != null) {
			final String callbackId = JsonUtil.getString(params, "callbackId");
			final String title = JsonUtil.getString(params, "title",
					webHost.getLocalActivity().getResources().getString(R.string.web_droplist_title));
			JSONArray items = JsonUtil.getJSONArray(params, "items");
			if (items != null && items.length() != 0) {
				final WebTreeModel model = WebTreeModel.parse(items);
				if (!model.getRoot().isLeaf()) {
					webHost.getLocalActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

							final DropTreeDialog dlg = new DropTreeDialog(webHost.getLocalActivity(), title, model,
									new OnTreeItemClick() {

										@Override
										public void onItemSelect(TreeItem treeItem) {
											if (treeItem != null) {
												String id = (String) treeItem.getAttribute("id");
												JSONObject ret = new JSONObject();
												JsonUtil.setString(ret, "id", id);
												JsonUtil.setString(ret, "value", (String) treeItem.getAttribute("value"));

												putCallbackResultValue(callbackId, ret.toString());
												webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + callbackId + "');");
											}
										}
									});

							dlg.show();

						}
					});
				}
			}
		}

	}

	/**
	 * Starts a location request through the host. needMap, false when absent, decides whether a
	 * map view is shown. The host returns the result later under the formatted callback key.
	 */
	@JavascriptInterface
	public void startLocation(String options) {
		JSONObject params = JsonUtil.fromString(options);
		if (params != null) {
			final String callbackId = JsonUtil.getString(params, "callbackId");
			final boolean showMapView = params.has("needMap") ? JsonUtil.getBoolean(params, "needMap") : false;
			webHost.getLocalActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webHost.startLocationWithMapview(HostAndCallback.format(callbackId, webHost.getHostId()), showMapView);
				}
			});

		}
	}

	@JavascriptInterface
	public void setTitle(final String text) {
		webHost.getLocalActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webHost.setViewTitle(text);
			}
		});

	}

	@JavascriptInterface
	public void setSecondTitle(final String text) {
		webHost.getLocalActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webHost.setViewTitle(text);
			}
		});

	}

	/**
	 * Patches existing actions by id, changing only the keys present in each element, so
	 * {"id":"a","hidden":true} hides a and leaves its text and disabled state alone.
	 * updateMenuState runs once, after all patches. A bad element stops the loop there, leaving
	 * earlier patches applied and skipping updateMenuState.
	 */
	@JavascriptInterface
	public void updateActions(final String params) {
		try {
			final JSONArray arr = new JSONArray(params);

			webHost.getLocalActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							String id = JsonUtil.getString(obj, "id");
							if (obj.has("text")) {
								webHost.setActionText(id, JsonUtil.getString(obj, "text"));
							}
							if (obj.has("disabled")) {
								webHost.setActionDisabled(id, JsonUtil.getBoolean(obj, "disabled", false));
							}
							if (obj.has("hidden")) {
								webHost.setActionHidden(id, JsonUtil.getBoolean(obj, "hidden", false));
							}
						}
						webHost.updateMenuState();
					} catch (JSONException e) {
						Logger.e(e.getMessage(), e);
					}
				}
			});

		} catch (JSONException e) {
			Logger.e(e.getMessage(), e);
		}

	}

	/**
	 * Removes and returns the stored value, so each result can be read once. An unknown or
	 * already-read id gives null.
	 */
	@JavascriptInterface
	public String popCallbackResultValue(String id) {
		return this.callbackReturnValues.remove(id);
	}

	public void goBack() {

	}

	/**
	 * Marks the page ready on the WebAppActivity when the host activity is one, and on the host
	 * itself otherwise.
	 */
	@JavascriptInterface
	public void ready() {
		webHost.getLocalActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebAppActivity webAct = getWebActivity();
				if (webAct != null) {
					webAct.setReady();
				} else {
					webHost.setReady();
				}
			}
		});
	}

	/**
	 * Adds a tab with the given id, name and url. This only has an effect under a WebAppActivity.
	 */
	@JavascriptInterface
	public void addTab(final String options) {
		final WebAppActivity webAct = getWebActivity();
		if (webAct != null) {
			final JSONObject obj = JsonUtil.fromString(options);
			if (obj != null) {
				webHost.getLocalActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webAct.addTab(JsonUtil.getString(obj, "id"), JsonUtil.getString(obj, "name"),
								JsonUtil.getString(obj, "url"));
					}
				});
			}
		}
	}

	@JavascriptInterface
	public void telCall(String phoneNumber) {

		if (!TextUtils.isEmpty(phoneNumber)) {
			CallPhoneDialog callPhoneDialog = new CallPhoneDialog(webHost.getLocalActivity(), phoneNumber, null);
			callPhoneDialog.setCanceledOnTouchOutside(true);
			callPhoneDialog.showD();
		}
	}

	/**
	 * Builds one WebAppFragment per tab element. Each fragment receives the element itself plus
	 * the activity's app id, inter-enterprise flag, account id and domain, so every tab runs in
	 * the same context. Under a non-WebAppActivity host, no fragments are built and an empty list
	 * is set. A malformed element stops the whole call before anything is shown.
	 */
	@JavascriptInterface
	public void setTabs(String options) {
		try {
			JSONArray array = new JSONArray(options);
			final List<WebTabView.TabInfo> list = new ArrayList<WebTabView.TabInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				WebTabView.TabInfo info = new WebTabView.TabInfo();
				WebAppActivity webAct = getWebActivity();
				if (webAct != null) {
					WebAppFragment fragment = new WebAppFragment(
                            JsonUtil.getString(obj, "url"),
							obj,
                            webAct,
                            (Serializable) webAct.getAppId(),
                            webAct.isInterEnt(),
                            webAct.getAccountId(),
                            webAct.getAccountDomain());
					info.setFragment(fragment);
					info.setHidden(JsonUtil.getBoolean(obj, "hidden", false));
					info.setId(JsonUtil.getString(obj, "id"));
					info.setTitle(JsonUtil.getString(obj, "title"));

					list.add(info);
				}
			}
			webHost.getLocalActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webHost.setTabs(list);
				}
			});

		} catch (JSONException e) {
			Logger.e(e.getMessage(), e);
		}

	}

	@JavascriptInterface
	public void setTabHidden(final String id, final boolean hidden) {
		final WebAppActivity webAct = getWebActivity();
		if (webAct != null) {
			webHost.getLocalActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webAct.setTabHidden(id, hidden);
				}
			});
		}
	}

	/**
	 * Uses the same blocking UI-thread read as getSearchText; any failure gives null.
	 */
	@JavascriptInterface
	public String getSelectedTab() {
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return webHost.getSelectedTab();
			}
		});

		webHost.getLocalActivity().runOnUiThread(task);

		String s = null;
		try {
			s = task.get();
		} catch (InterruptedException | ExecutionException e) {
		}
		return s;
	}

	@JavascriptInterface
	public void showMessage(final String msg) {
		webHost.getLocalActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showToast(webHost.getLocalActivity(), msg);
			}
		});
	}

	/**
	 * Registers callbackId with the host for file transfer events, and disableFileTransferCallback
	 * removes it. Both call the host directly on the bridge thread.
	 */
	@JavascriptInterface
	public void enableFileTransferCallback(String callbackId) {
		webHost.enableFileTransferListener(callbackId);
	}

	@JavascriptInterface
	public void disableFileTransferCallback() {
		webHost.disableFileTransferListener();
	}

	/**
	 * Queues an upload of options.file and returns the job's bid. It returns null when the
	 * options, the path or the stored account domain are missing. command, args and bid pass
	 * through to SingleFileUploadJobExecutor.sendFile. The account domain is the host's in
	 * inter-enterprise mode and the user's company domain otherwise.
	 */
	@JavascriptInterface
	public String sendFile(String paramsJson) {
		String bid = null;
		JSONObject params = JsonUtil.fromString(paramsJson);
		if (params == null) {
			return bid;
		}
		String filePath = JsonUtil.getString(params, "file", null);
		if (!StringUtils.isEmpty(filePath)) {
			String commandId = JsonUtil.getString(params, "command");
			String args = JsonUtil.getString(params, "args");
			String skipSameFileResponse = JsonUtil.getString(params, "bid");
			Log.e("uploadFile", "上传文件开始");
			// This is true whenever args is non-null, so the image step is skipped only when args
			// is absent.
			if (args instanceof String) {
				try {
					JSONObject argsJsonObject = new JSONObject(String.valueOf(args));
					String fileType = JsonUtil.getString(argsJsonObject, "mimeType");

					if (fileType != null && fileType.startsWith("image")) {
						File fromFile = new File(filePath);
						boolean uploadBigImage = JsonUtil.getBoolean(argsJsonObject, "uploadBigImage", false);
						// Images over 100000 bytes are compressed unless uploadBigImage is true.
						// Example: a 250000-byte JPEG with default options is recompressed into a
						// temp file, and fileSize in args is rewritten to the new length, so the
						// upload reports the size actually sent.
						if (!uploadBigImage && fromFile.length() > 100000) {
							File toFile;
							try {
								File cacheDir = application.getFileService().createH5TempFile(UUID.randomUUID().toString());
								// The temp name takes the last four characters of the source path,
								// such as .jpg, as its suffix. If compression throws, filePath and
								// args stay unchanged and the original file is uploaded.
								toFile = new File(cacheDir.getAbsolutePath() + (filePath.substring(filePath.length() - 4, filePath.length())));
								Luban.with(getWebActivity()).load(fromFile, toFile).get();
								filePath = toFile.getAbsolutePath();
								argsJsonObject.put("fileSize", toFile.length());
								args = argsJsonObject.toString();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			UserInfo userInfo = application.getUserPreference().getUserInfo();
			if (userInfo != null && userInfo.getCompanyAccountDomain() != null) {

				SingleFileUploadJobExecutor jobExecutor = application.getJobManager().getJobExecutor(
						SingleFileUploadJobExecutor.class);
				Log.e("uploadFile", "上传文件结束");
				bid = jobExecutor
						.sendFile(filePath, commandId, args == null ? null : args.toString(), (webHost.isInterEnt() ? webHost
								.getAccountDomain() : userInfo.getCompanyAccountDomain()), "", skipSameFileResponse,
								webHost.isInterEnt() ? webHost.getAccountId() : null);

			}
		}
		return bid;
	}

	/**
	 * Returns the stored properties of an outgoing transfer as JSON, with status given as the enum
	 * name. Unknown ids and persistence errors both give null.
	 */
	@JavascriptInterface
	public String getFileTransferInfo(String id) {
		try {
			SingleOutgoingFileTransferProperties properties = application.getEntityManager().get(
					SingleOutgoingFileTransferProperties.class, id);
			if (properties != null) {
				JSONObject obj = new JSONObject();
				JsonUtil.setString(obj, "fileName", properties.getFileName());
				JsonUtil.setString(obj, "mimeType", properties.getMimeType());
				JsonUtil.setLong(obj, "fileSize", properties.getFileSize());
				JsonUtil.setString(obj, "bid", properties.getBid());
				JsonUtil.setString(obj, "command", properties.getCmd());
				JsonUtil.setLong(obj, "sent", properties.getSent());
				JsonUtil.setString(obj, "status", properties.getStatus().name());
				return obj.toString();
			}
		} catch (PersistException e) {
		}
		return null;
	}

	/**
	 * Runs a command from localCommandMap off the UI thread and answers through the callback store
	 * with {"state":0,"msg":result} or {"state":1,"errors":text}. A non-empty waitMsg shows a
	 * progress dialog while the command runs. args is passed to the command as whatever JSON value
	 * the page sent.
	 */
	@JavascriptInterface
	public void local(String paramsJson) {
		JSONObject params = JsonUtil.fromString(paramsJson);
		if (params == null) {
			return;
		}
		final String commandId = JsonUtil.getString(params, "command");
		final String waitingMessage = JsonUtil.getString(params, "waitMsg");
		final Object args = JsonUtil.get(params, "args");

		final String callbackId = JsonUtil.getString(params, "callbackId");
		// One-element array, so the UI task that creates the dialog can hand it to the worker's
		// closing task. The show task is posted before the worker starts, so on the UI queue it
		// runs ahead of the dismiss task, and the dismiss check finds the dialog.
		final ImProgressDialog[] dlgs = new ImProgressDialog[1];
		if (!StringUtils.isEmpty(waitingMessage)) {
			webHost.getLocalActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ImProgressDialog dlg = new ImProgressDialog(webHost.getLocalActivity(), waitingMessage);
					dlgs[0] = dlg;
					dlg.show();
				}
			});

		}
		// The command runs on the shared pool, so a slow command never holds up the bridge thread.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject obj = new JSONObject();
				try {
					LocalCommand cmd = localCommandMap.get(commandId);
					if (cmd == null) {
						JsonUtil.setInt(obj, "state", 1);
						JsonUtil.setString(obj, "errors", "非法命令");
					} else {
						Object ret = cmd.execute(application, args);

						JsonUtil.setInt(obj, "state", 0);
						JsonUtil.set(obj, "msg", ret);
					}
				} catch (Exception e) {
					JsonUtil.setInt(obj, "state", 1);
					JsonUtil.setString(obj, "errors", e.getMessage());
				}
				// The result is stored before the callback URL is loaded, so the page finds it
				// when it reacts.
				putCallbackResultValue(callbackId, obj.toString());
				webHost.getLocalActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dlgs[0] != null && dlgs[0].isShowing()) {
							dlgs[0].dismiss();
						}
						webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + callbackId + "');");
					}
				});

			}
		});

	}

	/**
	 * Relays a server-side extension command. It builds a Command, waits on the pool for the
	 * matching reply, and answers through the callback store in the same state/msg/errors shape as
	 * local.
	 */
	@JavascriptInterface
	public void remote(String paramsJson) {
		JSONObject params = JsonUtil.fromString(paramsJson);
		if (params == null) {
			return;
		}
		final String commandId = JsonUtil.getString(params, "command");
		final String waitingMessage = JsonUtil.getString(params, "waitMsg");
		final String args = JsonUtil.getString(params, "args");
		final String callbackId = JsonUtil.getString(params, "callbackId");
		final Command cmd = new Command();
		UserInfo userInfo = application.getUserPreference().getUserInfo();
		// Without a stored account domain, nothing is sent. An error goes back through the normal
		// callback path, so the page handles it like a failed call.
		if (userInfo == null || userInfo.getCompanyAccountDomain() == null) {
			webHost.getLocalActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JSONObject obj = new JSONObject();
					JsonUtil.setInt(obj, "state", 1);
					JsonUtil.setString(obj, "errors", "非法调用");
					putCallbackResultValue(callbackId, obj.toString());
					webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + callbackId + "');");
				}
			});
			return;
		}
		// From is the current IM user. To has an empty name and the account domain, which is the
		// host's in inter-enterprise mode. Type 0 marks the request, and 0xff is its command id.
		// The extension name is sent in attribute 1 with an ext. prefix, and args in attribute 2.
		// Example: command list with args {"p":1} sends ext.list and {"p":1}.
		cmd.setFrom(new PeerId(application.getUserPreference().getUserId()));
		cmd.setTo(new PeerId("",
				webHost.isInterEnt() ? webHost.getAccountDomain() : userInfo.getCompanyAccountDomain()));
		cmd.setCommandType(0);
		cmd.setCommandId(0xff);

		// In inter-enterprise mode, extension slot 7 carries an InterEntSessionBindExtension
		// holding the host's account id.
		if (webHost.isInterEnt()) {
			InterEntSessionBindExtension ext = new InterEntSessionBindExtension();
			ext.setRequestedAccountId(webHost.getAccountId());
			cmd.getExtensions().addExtension(7, ext);
		}

		cmd.setStringAttribute(1, "ext." + commandId);
		if (args != null) {
			cmd.setStringAttribute(2, args.toString());
		}

		final ImProgressDialog[] dlgs = new ImProgressDialog[1];
		if (!StringUtils.isEmpty(waitingMessage)) {
			webHost.getLocalActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						ImProgressDialog dlg = new ImProgressDialog(webHost.getLocalActivity(), waitingMessage);
						dlgs[0] = dlg;
						dlg.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}

		// sendPacketAndWait blocks until a reply arrives or an exception is thrown, so it runs on
		// the pool and not on the bridge thread.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject obj = new JSONObject();
				try {
					Command ret = (Command) application.getImService().getConnection()
							.sendPacketAndWait(cmd, new PacketFilter() {
								@Override
								public boolean accept(Packet packet) {
									// Only a Command with a non-zero type and the same packet id
									// counts as the reply, so the outgoing request and unrelated
									// packets are ignored.
									if (packet instanceof Command) {
										Command ret = (Command) packet;
										return ret.getCommandType() != 0 && ret.getId().equals(cmd.getId());
									}
									return false;
								}
							});
					// Type 2 carries an error text in attribute 1. Otherwise, byte attribute 2
					// above zero means attribute 1 holds compressed bytes that ZipUtil turns back
					// into a string; if not, attribute 1 is the string itself.
					if (ret.getCommandType() == 2) {
						JsonUtil.setInt(obj, "state", 1);
						JsonUtil.setString(obj, "errors", ret.getStringAttribute(1));
					} else {
						String jsonStr = null;
						if (ret.getByteAttribute(2) != null && ret.getByteAttribute(2) > 0) {
							jsonStr = ZipUtil.zip2String(ret.getByteArrayAttribute(1));
						} else {
							jsonStr = ret.getStringAttribute(1);
						}
						// The reply body must be JSON with a success flag.
						// {"success":true,"messages":[...]} becomes state 0 with msg set to
						// messages. success false or absent becomes state 1 with the errors text
						// or a fixed fallback message. A body that is not JSON also gives state 1.
						JSONObject json = JsonUtil.fromString(jsonStr);
						if (json == null) {
							JsonUtil.setInt(obj, "state", 1);
							JsonUtil.setString(obj, "errors", "系统错误，返回数据格式非法");
						} else {
							boolean suc = JsonUtil.getBoolean(json, "success", false);
							if (suc) {
								JsonUtil.setInt(obj, "state", 0);
								JsonUtil.set(obj, "msg", JsonUtil.get(json, "messages"));
							} else {
								JsonUtil.setInt(obj, "state", 1);
								String errors = JsonUtil.getString(json, "errors", null);
								if (errors == null) {
									errors = "请求失败";
								}
								JsonUtil.setString(obj, "errors", errors);
							}
						}
					}
				} catch (Exception e) {
					// A broken connection and a timeout each map to a fixed message; any other
					// exception passes its own message.
					if (e instanceof ConnectionBrokenException) {
						JsonUtil.setInt(obj, "state", 1);
						JsonUtil.setString(obj, "errors", "连接中断");
					} else if (e instanceof ResponseTimeoutException) {
						JsonUtil.setInt(obj, "state", 1);
						JsonUtil.setString(obj, "errors", "请求超时");
					} else {
						JsonUtil.setInt(obj, "state", 1);
						JsonUtil.setString(obj, "errors", e.getMessage());
					}
				}
				putCallbackResultValue(callbackId, obj.toString());
				webHost.getLocalActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dlgs[0] != null && dlgs[0].isShowing()) {
							dlgs[0].dismiss();
						}
						webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + callbackId + "');");
					}
				});

			}
		});

	}

	/**
	 * Inserts values into tableName through gxuiPersist and reports {"success":true|false}. Any
	 * failure, including a missing key, yields false. Unparseable options return null here, while
	 * the other db methods return the false object.
	 */
	@JavascriptInterface
	public String dbPersist(String options) {
		JSONObject params = JsonUtil.fromString(options);
		if (params == null) {
			return null;
		}

		try {
			String tableName = params.getString("tableName");
			JSONObject values = params.getJSONObject("values");
			ContentValues contentValues = toContentValues(values);
			application.getEntityManager().gxuiPersist(tableName, contentValues);
			return retJsonObject(true).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return retJsonObject(false).toString();
		}
	}

	/**
	 * Deletes rows from tableName, passing whereClause to gxuiDelete unchanged. Both keys are
	 * required.
	 */
	@JavascriptInterface
	public String dbDelete(String options) {
		JSONObject params = JsonUtil.fromString(options);
		if (params == null) {
			return retJsonObject(false).toString();
		}
		try {
			String tableName = params.getString("tableName");
			String whereClauseWithArgs = params.getString("whereClause");
			application.getEntityManager().gxuiDelete(tableName, whereClauseWithArgs);
			return retJsonObject(true).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return retJsonObject(false).toString();
		}
	}

	/**
	 * Updates rows of tableName matched by whereClause with values. All three keys are required;
	 * missing any of them gives success false.
	 */
	@JavascriptInterface
	public String dbUpdate(String options) {
		JSONObject params = JsonUtil.fromString(options);
		if (params == null) {
			return retJsonObject(false).toString();
		}
		try {
			String tableName = params.getString("tableName");
			JSONObject values = params.getJSONObject("values");
			ContentValues contentValues = toContentValues(values);
			String whereClauseWithArgs = params.getString("whereClause");
			application.getEntityManager().gxuiUpdate(tableName, contentValues, whereClauseWithArgs);
			return retJsonObject(true).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return retJsonObject(false).toString();
		}
	}

	/**
	 * Reads the listed columns from tableName using whereClause and an optional orderBy, and
	 * returns {"success":true,"messages":rows}, where rows is the array from gxUiQuery. columns
	 * and whereClause are required; missing either gives success false.
	 */
	@JavascriptInterface
	public String dbQuery(String options) {
		JSONObject params = JsonUtil.fromString(options);
		if (params == null) {
			return retJsonObject(false).toString();
		}
		try {
			String tableName = params.getString("tableName");
			JSONArray columnsArr = params.getJSONArray("columns");
			List<String> columnList = new ArrayList<>();
			for (int i = 0; i < columnsArr.length(); i++) {
				columnList.add(columnsArr.getString(i));
			}
			String whereClauseWithArgs = params.getString("whereClause");
			String orderBy = JsonUtil.getString(params, "orderBy");

			JSONArray retArr = application.getEntityManager().gxUiQuery(tableName,
					columnList.toArray(new String[columnList.size()]), whereClauseWithArgs, orderBy);
			JSONObject ret = retJsonObject(true);
			ret.put("messages", retArr);
			return ret.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return retJsonObject(false).toString();
		}
	}

	/**
	 * Copies every key into ContentValues as the string read by getString, so numbers and booleans
	 * are stored as text: {"age":3} stores "3". Empty keys are skipped.
	 */
	private ContentValues toContentValues(JSONObject values) throws JSONException {
		Iterator<String> iterator = values.keys();
		ContentValues contentValues = new ContentValues();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String val = values.getString(key);
			if (!TextUtils.isEmpty(key) && val != null) {
				contentValues.put(key, val);
			}
		}
		return contentValues;
	}

	/**
	 * Opens the host's photo picker with maxCount and resize, both 0 when absent. The host returns
	 * the chosen photos later under the formatted callback key.
	 */
	@JavascriptInterface
	public void selectPhoto(String options) {
		final JSONObject obj = JsonUtil.fromString(options);
		if (obj != null) {
			final String callbackId = JsonUtil.getString(obj, "callbackId");
			final int maxCount = JsonUtil.getInt(obj, "maxCount", 0);
			final int resize = JsonUtil.getInt(obj, "resize", 0);

			webHost.getLocalActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webHost.startSelectPhotoActivity(HostAndCallback.format(callbackId, webHost.getHostId()), maxCount,
							resize);

				}
			});

		}
	}

	/**
	 * files is a JSON array of path strings, parsed with Gson. The viewer opens at index, which
	 * defaults to 0.
	 */
	@JavascriptInterface
	public void showImage(String options) {
		final JSONObject obj = JsonUtil.fromString(options);
		if (obj != null) {
			String files = JsonUtil.getString(obj, "files");
			final int index = JsonUtil.getInt(obj, "index", 0);
			if (!TextUtils.isEmpty(files)) {
				Gson gson = new Gson();
				String[] fs = gson.fromJson(files, String[].class);
				final List<String> fileList = Arrays.asList(fs);
				webHost.getLocalActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShowImgUtil.show(getWebActivity(), index, fileList);
					}
				});
			}
		}

	}

	/**
	 * Opens ImageShowActivity for files stored on the server. Each element must have fileId and
	 * fileName; thumbFileId and fileDesc are added to their lists only when present. A bad element
	 * ends parsing at that point, and the viewer still opens with whatever was read before it.
	 */
	@JavascriptInterface
	public void showImPhoto(String options) {
		final JSONObject obj = JsonUtil.fromString(options);
		if (obj != null) {
			String files = JsonUtil.getString(obj, "files");
			final int index = JsonUtil.getInt(obj, "index", 0);
			if (!TextUtils.isEmpty(files)) {
				final ArrayList<String> fileIds = new ArrayList<>();
				final ArrayList<String> thumbFileIds = new ArrayList<>();
				final ArrayList<String> fileNames = new ArrayList<>();
				final ArrayList<String> fileDescList = new ArrayList<>();
				try {
					JSONArray jsonArray = new JSONArray(files);
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							fileIds.add(jsonArray.getJSONObject(i).getString("fileId"));
							if (jsonArray.getJSONObject(i).has("thumbFileId")) {
								thumbFileIds.add(jsonArray.getJSONObject(i).getString("thumbFileId"));
							}
							fileNames.add(jsonArray.getJSONObject(i).getString("fileName"));
							if (jsonArray.getJSONObject(i).has("fileDesc")) {
								fileDescList.add(jsonArray.getJSONObject(i).getString("fileDesc"));
							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				webHost.getLocalActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Intent intent = new Intent(webHost.getLocalActivity(), ImageShowActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						intent.putStringArrayListExtra("image_small_file_ids", thumbFileIds);
						intent.putStringArrayListExtra("image_file_ids", fileIds);
						intent.putStringArrayListExtra("image_file_names", fileNames);
						intent.putStringArrayListExtra("image_file_descs", fileDescList);
						intent.putExtra("image_index", index);

						webHost.getLocalActivity().startActivity(intent);
					}
				});
			}
		}

	}

	@JavascriptInterface
	public void selectFile(String options) {
		final JSONObject obj = JsonUtil.fromString(options);
		if (obj != null) {
			final String callbackId = JsonUtil.getString(obj, "callbackId");
			webHost.getLocalActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webHost.startSelectFileActivity(HostAndCallback.format(callbackId, webHost.getHostId()));
				}
			});
		}
	}

	/**
	 * Shared {"success":true|false} reply object used by the db, file and contact methods.
	 */
	private JSONObject retJsonObject(boolean success) {
		return JsonUtil.toJsonObject("success", success ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Copies an IM file, found by its UUID fileId, into the app's H5 file folder, named fileName
	 * or else the source file's name. A toast confirms the save, and {"success":true} is returned.
	 * An invalid UUID or any exception that escapes returns false.
	 */
	@JavascriptInterface
	public String saveFile(String options) {
		JSONObject obj = JsonUtil.fromString(options);
		if (obj == null) {
			return retJsonObject(false).toString();
		}
		String fileId = JsonUtil.getString(obj, "fileId");
		String fileName = JsonUtil.getString(obj, "fileName");
		try {
			UUID fid = UUID.fromString(fileId);
			File fromFile = application.getImService().getConnection().createImFileInputStream(fid);
			if (TextUtils.isEmpty(fileName)) {
				fileName = fromFile.getName();
			}
			File targetFile = application.getFileService().createH5FilePath(fileName);
			copyFile(fromFile, targetFile);

			// A non-null Drawable from the copied path decides whether the file is treated as an
			// image, added to the media store and announced with a media scan broadcast.
			Drawable drawable = Drawable.createFromPath(targetFile.getAbsolutePath());
			if (drawable != null) {
				MediaStore.Images.Media.insertImage(application.getContentResolver(), targetFile.getAbsolutePath(),
						TextUtils.isEmpty(fileName) ? targetFile.getName() : fileName, "eltetec_" + DateUtil.dateToString(new Date()));

				application.getApplicationContext().sendBroadcast(
						new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + targetFile.getAbsolutePath())));
			}

			webHost.getLocalActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(application, "文件已保存至guanxin/file/文件夹下");
				}
			});
			return retJsonObject(true).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retJsonObject(false).toString();
	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldFile
	 *            原文件
	 * @param newFile
	 *            复制后的文件
	 */
	private void copyFile(File oldFile, File newFile) {
		int bytesum = 0;
		int byteread = 0;
		try {
			// Nothing is written when the source does not exist. Errors are printed and not
			// rethrown, so the caller continues in either case.
			if (oldFile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldFile); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newFile);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();

		}

	}

	/**
	 * users is a JSON array of ids, parsed with Gson and passed to the host's user picker; if the
	 * key is absent, the array is null.
	 */
	@JavascriptInterface
	public void selectUsers(String options) {
		final JSONObject obj = JsonUtil.fromString(options);
		if (obj != null) {

			Gson gson = new Gson();
			String us = JsonUtil.getString(obj, "users");
			final String[] users = gson.fromJson(us, String[].class);
			final String callbackId = JsonUtil.getString(obj, "callbackId");
			webHost.getLocalActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webHost.startSelectUsersActivity(HostAndCallback.format(callbackId, webHost.getHostId()), users);
				}
			});
		}

	}

	/**
	 * Puts the text on the clipboard from the UI thread.
	 */
	@JavascriptInterface
	public void copyText(final String text) {
		webHost.getLocalActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager cmb = (ClipboardManager) webHost.getLocalActivity().getSystemService(
                        webHost.getLocalActivity().CLIPBOARD_SERVICE);
				cmb.setText(text);
			}
		});
	}

	/**
	 * Requires url. title passes through, subject defaults to the app name, and content defaults
	 * to the url.
	 */
	@JavascriptInterface
	public void openShare(final String options) {

		final JSONObject obj = JsonUtil.fromString(options);
		if (obj != null && obj.has("url")) {
			webHost.getLocalActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String title = JsonUtil.getString(obj, "title");
					String url = JsonUtil.getString(obj, "url");
					String subject = JsonUtil.getString(obj, "subject", webHost.getLocalActivity().getResources()
							.getString(R.string.app_name));
					String content = JsonUtil.getString(obj, "content", url);
					shareLink(webHost.getLocalActivity(), title, url, subject, content);
				}
			});
		}

	}

	/**
	 * Offers four targets. The first three go through ShareBuilder with the same link info but
	 * different ShareType values; the fourth copies the url to the clipboard and shows a toast.
	 */
	private void shareLink(final Activity activity, final String title, final String url, final String subject, final String content) {

		List<ImageTextBaseDialog.Item> mDatas = new ArrayList<>();
		mDatas.add(new ImageTextBaseDialog.Item("微信", R.drawable.share2weixin, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinkShareInfo info = new LinkShareInfo();
				info.setUrl(url);
				info.setSubject(subject);
				info.setContent(content);
				ShareBuilder.share(ShareType.link_2_wx, activity, info);
			}
		}));

		mDatas.add(new ImageTextBaseDialog.Item("朋友圈", R.drawable.share2weixinfriends, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinkShareInfo info = new LinkShareInfo();
				info.setUrl(url);
				info.setSubject(subject);
				info.setContent(content);
				ShareBuilder.share(ShareType.link_2_wx_friends, activity, info);
			}
		}));

		mDatas.add(new ImageTextBaseDialog.Item("QQ", R.drawable.share2qq, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinkShareInfo info = new LinkShareInfo();
				info.setUrl(url);
				info.setSubject(subject);
				info.setContent(content);
				ShareBuilder.share(ShareType.link_2_qq, activity, info);
			}
		}));

		mDatas.add(new ImageTextBaseDialog.Item("复制", R.drawable.fuzhi, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= 11) {
					android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) activity
							.getSystemService(activity.CLIPBOARD_SERVICE);
					clipboardManager.setText(url);
				} else {
					ClipboardManager clipboardManager = (ClipboardManager) activity
							.getSystemService(activity.CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText(null, url);
					clipboardManager.setPrimaryClip(clipData);
				}
				ToastUtil.showToast(activity, "已复制到粘贴板");
			}
		}));

		new ImageTextBaseDialog(activity, title, 4).createItems(mDatas).showN();
	}

	/**
	 * Returns a fixed host string that does not depend on the current page or account.
	 */
	@JavascriptInterface
	public String getHost() {
		return "https://login.app.example";
	}

	/**
	 * The column order here fixes the index constants below: index 0 is the display name and index
	 * 1 is the number.
	 */
	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,
			Phone.CONTACT_ID };

	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;

	/**
	 * Reads the phone's contacts, then the SIM's contacts, into
	 * {"success":true,"messages":[{"name","mobile"}]}. Numbers lose the +86 prefix and separator
	 * characters and are kept only if they then start with 1, so "+86 100-0000-0000" becomes
	 * "10000000000". The SIM pass strips fewer characters and leaves spaces in. Nothing is
	 * de-duplicated, so a number on both the phone and the SIM appears twice.
	 */
	@JavascriptInterface
	public String getPhoneContacts() {
		try {
			ContentResolver resolver = webHost.getLocalActivity().getContentResolver();
			// 获取手机联系人
			Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);

			if (phoneCursor != null) {
				JSONObject ret = retJsonObject(true);
				JSONArray array = new JSONArray();
				while (phoneCursor.moveToNext()) {
					// 得到手机号码
					String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
					// 过滤手机号
					if (TextUtils.isEmpty(phoneNumber)) {
						continue;
					}
					phoneNumber = phoneNumber.replace("+86", "").replace("_", "").replace("|", "").replace("-", "")
							.replace("——", "").replace(" ", "").replace(" ", "");
					if (!phoneNumber.startsWith("1")) {
						continue;
					}
					String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
					JSONObject object = new JSONObject();
					JsonUtil.setString(object, "name", contactName);
					JsonUtil.setString(object, "mobile", phoneNumber);
					array.put(object);
				}

				if (phoneCursor.isClosed() == false) {
					phoneCursor.close();
				}

				// 读取sim卡联系人
				Uri uri = Uri.parse("content://icc/adn");
				phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);
				// A null SIM cursor is skipped, and the result then holds only the phone contacts.
				if (null != phoneCursor) {
					while (phoneCursor.moveToNext()) {
						// 得到手机号码
						String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
						if (TextUtils.isEmpty(phoneNumber)) {
							continue;
						}
						phoneNumber = phoneNumber.replace("+86", "").replace("_", "").replace("|", "").replace("-", "")
								.replace("——", "");
						if (!phoneNumber.startsWith("1")) {
							continue;
						}
						String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
						JSONObject object = new JSONObject();
						JsonUtil.setString(object, "name", contactName);
						JsonUtil.setString(object, "mobile", phoneNumber);
						array.put(object);
					}

					if (phoneCursor.isClosed() == false) {
						phoneCursor.close();
					}
				}
				ret.put("messages", array);
				return (ret.toString());
			}
		} catch (Exception e) {
			MyLog.print(webHost.getLocalActivity(), e.getMessage());
		}
		return (retJsonObject(false).toString());
	}

	
	/**
	 * Builds a menu dialog from options.menus. Each item shows its text and an icon loaded from
	 * its icon URI, or a default drawable when no icon is given or the load returns null. Tapping
	 * an item only triggers EltetecApi.callback for that item's callbackId; no value is stored
	 * first, so a pop gives null unless something else put one. An item whose icon load throws is
	 * left out.
	 */
	@JavascriptInterface
	public void openMenuDialog(String options) {
		final List<ImageTextBaseDialog.Item> items = new ArrayList<>();
		final JSONObject obj = JsonUtil.fromString(options);
		if (obj != null) {
			JSONArray array = JsonUtil.getJSONArray(obj, "menus");
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject object = array.getJSONObject(i);
					final String callbackId = JsonUtil.getString(object, "callbackId");
					Bitmap bitmap;
					if (!TextUtils.isEmpty(JsonUtil.getString(object, "icon"))) {
						Uri uri = Uri.parse(JsonUtil.getString(object, "icon"));
						bitmap = MediaStore.Images.Media.getBitmap(webHost.getLocalActivity().getContentResolver(), uri);
						if (bitmap == null) {
							bitmap = BitmapFactory.decodeResource(webHost.getLocalActivity().getResources(), R.drawable.index_more);
						}
					} else {
						bitmap = BitmapFactory.decodeResource(webHost.getLocalActivity().getResources(), R.drawable.index_more);
					}
					items.add(new ImageTextBaseDialog.Item(JsonUtil.getString(object, "text"), bitmap, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							webHost.getLocalActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {

									webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + callbackId + "');");

								}
							});
						}
					}));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			new ImageTextBaseDialog(webHost.getLocalActivity(), 3).createItems(items).showD();
		}
	}

}
