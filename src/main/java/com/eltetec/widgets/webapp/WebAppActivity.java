/*
 * Hosts a web app page in a WebView inside an activity, with a native top bar (title, a single
 * action button or a popup menu), a search box, pull-to-refresh and optional tabs whose fragments
 * host their own pages. startWebapp packs the app id, URL, launch options and account extras into
 * an Intent, and onCreate reads them back, picks a URL handler, wires the views and loads the
 * page. The page calls in through a JsBridge registered on the WebView, and the activity answers
 * by loading "javascript:" URLs that call the page's API. Device features go through a
 * JsBridgeService, and their results come back in onActivityResult, routed to this activity or a
 * tab by the host id parsed from the stored callback id.
 */
package com.eltetec.widgets.webapp;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.entity.WebAppId;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.file.upload.SingleFileUploadJobExecutor;
import com.eltetec.services.webapp.URLAction;
import com.eltetec.services.webapp.URLHandler;
import com.eltetec.services.webapp.url.DevAppURLHandler;
import com.eltetec.services.webapp.url.ProdAppURLHandler;
import com.eltetec.services.webapp.url.URLUtils;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.StringUtils;
import com.eltetec.widgets.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sourceforge.ralsario.CameraUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppActivity extends FragmentActivity implements WebHost {
	/**
	 * Process-wide counter. Each onCreate takes its current value as the instance's host id and
	 * then increments it, so the first activity gets 0, the next 1, and so on.
	 */
	public static int hostId = 0;
	private String url;
	private JSONObject launchOptions;
	/**
	 * Set by setScrollToEndEnabled. The scroll-to-end listener only forwards the event to the page
	 * while this is true.
	 */
	private boolean enableScrollToEnd;
	private EltetecApplication application;
	private TextView titleView;
	private TextView secondTitleView;
	private TextView buttonView;
	private ImageView menuView;
	/**
	 * Non-null only after setActionGroups, and cleared again by setSingleTopAction. The menu click
	 * handler does nothing while it is null.
	 */
	private ActionPopup actionPopup;
	private WebTabView tabView;
	private RelativeLayout loadingMask;
	private WebAppWebView webView;
	private SwipeRefreshLayout refreshBar;
	private URLHandler urlHandler;
	private Serializable appId;
	/**
	 * Set to true by setReady once the page has finished loading.
	 */
	private AtomicBoolean ready = new AtomicBoolean(false);
	private RelativeLayout searchArea;
	private EditText search;
	/**
	 * Stored by enableSearch. Both the keyboard search key and the search button deliver the box
	 * text under this id.
	 */
	private String searchCallbackId;
	private ImageView searchBtn;
	private boolean interEnt;
	private String accountId;
	private String accountDomain;
	private JsBridge bridge;

	/**
	 * Lets callback ids from this activity's page be told apart from those of its tab fragments
	 * when HostAndCallback parses the host id out of them.
	 */
	private int hostInstanceId;

	private JsBridgeService jsBridgeService;

	@Override
	public int getHostId() {
		return hostInstanceId;
	}

	@Override
	public void startWebAppActivity(String url, String resultCallbackId,
			String options) {
		jsBridgeService.startWebAppActivity(url, resultCallbackId, options);
	}

	/**
	 * In dev mode the "id" extra is the raw appId string; otherwise it is a WebAppId built from
	 * the instance and app ids. onCreate reads either form back as a Serializable. The URL is
	 * added only when non-empty, and the account extras only when interEnt is set, so onCreate
	 * otherwise falls back to false and nulls.
	 */
	public static void startWebapp(Activity parent, String instanceId,
			String appId, String url, String launchOptions, boolean interEnt,
			String accountId, String accountDomain) {
		Intent intent = new Intent(parent, WebAppActivity.class);
		EltetecApplication app = (EltetecApplication) parent.getApplication();
		if (app.isDevMode()) {
			intent.putExtra("id", appId);
		} else {
			intent.putExtra("id", new WebAppId(instanceId, appId));
		}
		if (!StringUtils.isEmpty(url)) {
			intent.putExtra("url", url);
		}
		intent.putExtra("launchOptions", launchOptions);
		if (interEnt) {
			intent.putExtra("interEnt", interEnt);
			intent.putExtra("accountId", accountId);
			intent.putExtra("accountDomain", accountDomain);
		}
		parent.startActivity(intent);
	}

	@Override
	public void putCallbackResultValue(String callbackId, String value) {
		bridge.putCallbackResultValue(callbackId, value);
	}

	@Override
	public void setTabs(List<WebTabView.TabInfo> tabs) {
		tabView.setTabs(getSupportFragmentManager(), tabs);
		// While at least one tab exists, the tab view replaces the swipe-refresh layout. With an
		// empty list the swipe-refresh layout is shown again.
		if (tabView.getTabCount() > 0) {
			 tabView.setVisibility(View.VISIBLE);
			 this.refreshBar.setVisibility(View.GONE);
		} else {
			tabView.setVisibility(View.GONE);
			 this.refreshBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setTabHidden(String id, boolean hidden) {
		// Only the tab bar visibility follows the tab count after the change; the swipe-refresh
		// layout is left as it is.
		tabView.setTabHidden(id, hidden);
		if (tabView.getTabCount() > 0) {
			 tabView.setVisibility(View.VISIBLE);
		} else {
			 tabView.setVisibility(View.GONE);
		}
	}

	@Override
	public String getSelectedTab() {
		return tabView.getSelectedTab();
	}

	@Override
	public String getWebArguments() {
		String ret = null;
		if (launchOptions.has("arguments")) {
			Object args = JsonUtil.get(launchOptions, "arguments");
			if (args != null) {
				JSONObject object = new JSONObject();
				JsonUtil.set(object, "args", args);
				ret = object.toString();
			}
		}
		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The saved state is not passed on, so the system does not recreate the tab fragments
		// through their empty constructor; the page loaded again sets its tabs anew.
		super.onCreate(null);
		// The id is read before the increment, so this instance keeps the old value.
		hostInstanceId = hostId++;
		application = (EltetecApplication) getApplicationContext();

		appId = getIntent().getSerializableExtra("id");
		url = getIntent().getStringExtra("url");
		interEnt = getIntent().getBooleanExtra("interEnt", false);
		if (interEnt) {
			accountId = getIntent().getStringExtra("accountId");
			accountDomain = getIntent().getStringExtra("accountDomain");
		}
		// The service gets a lookup back into findWebHost, so a host id taken from a callback id
		// can resolve to this activity or to one of its tabs.
		jsBridgeService = new JsBridgeService(this, appId, interEnt, accountId,
				accountDomain, new WebHostResult() {
					@Override
					public WebHost find(int hid) {
						return WebAppActivity.this.findWebHost(hid);
					}
				});
		String launchOptionsStr = getIntent().getStringExtra("launchOptions");
		if (!StringUtils.isEmpty(launchOptionsStr)) {
			try {
				launchOptions = new JSONObject(launchOptionsStr);
			} catch (JSONException e) {
				// Unparseable launch options end onCreate here and close the activity, before any
				// content view or handler is set up.
				Logger.e(e.getMessage(), e);
				finish();
				return;
			}
		}
		// Absent or empty options become an empty object, so the later has() checks need no null
		// test.
		if (launchOptions == null) {
			launchOptions = new JSONObject();
		}
		// With neither an app id nor a URL there is nothing to load, so the method returns before
		// any content view, handler or WebView is set up.
		if (appId == null && StringUtils.isEmpty(url)) {
			return;
		}
		// Dev mode uses DevAppURLHandler. Inter-enterprise launches use ProdAppURLHandler with the
		// domain passed in the intent; otherwise it uses the current user's company account domain
		// from the preferences.
		if (application.isDevMode()) {
			urlHandler = new DevAppURLHandler(application.getWebAppService());
		} else if (interEnt) {
			urlHandler = new ProdAppURLHandler(application.getWebAppService(),
					accountDomain);
		} else {
			urlHandler = new ProdAppURLHandler(
					application.getWebAppService(),
					application.getUserPreference().getUserInfo()
							.getCompanyAccountDomain());
		}
		setContentView(R.layout.activity_web_app);

		tabView = (WebTabView) findViewById(R.id.id_tabview);
		// Starts with an empty tab list, so the tab count stays 0 until the page calls setTabs.
		tabView.setTabs(getSupportFragmentManager(),
				new ArrayList<WebTabView.TabInfo>());

		titleView = (TextView) findViewById(R.id.syrenia_topview_title);
		secondTitleView = (TextView) findViewById(R.id.syrenia_topview_second_title);
		buttonView = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		menuView = (ImageView) findViewById(R.id.syrenia_topview_menu);

		searchArea = (RelativeLayout) findViewById(R.id.editor_layout);
		search = (EditText) findViewById(R.id.syrenia_search_box_input);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action submits; returning false for other actions leaves them to
				// the default editor handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The text is put under the callback id before the script that invokes that
					// callback is loaded, so the value is in place when the page's callback runs.
					bridge.putCallbackResultValue(searchCallbackId, v.getText()
							.toString());
					webView.loadUrl("javascript:EltetecApi.callback('"
							+ searchCallbackId + "');");
					// Moving focus to the WebView takes it from the search box, and the focus
					// listener below then hides the soft keyboard.
					webView.requestFocus();
					return true;
				}
				return false;
			}
		});
		search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		searchBtn = (ImageView) findViewById(R.id.syrenia_search_box_img);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bridge.putCallbackResultValue(searchCallbackId, search.getText()
						.toString());
				webView.loadUrl("javascript:EltetecApi.callback('"
						+ searchCallbackId + "');");
				webView.requestFocus();
			}
		});

		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the action id set by setSingleTopAction. With no tag, a click
				// sends nothing to the page.
				String id = (String) v.getTag();
				if (id != null) {
					webView.loadUrl("javascript:EltetecApi.doAction('" + id
							+ "');");
				}
			}
		});
		menuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionPopup != null) {
					actionPopup.show(menuView);
				}
			}
		});
		// The launch title shows before the page loads, and the page can replace it later through
		// setViewTitle.
		if (launchOptions.has("title")) {
			titleView.setText(JsonUtil.getString(launchOptions, "title"));
		}
		View backBtn = findViewById(R.id.syrenia_topview_backimg);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		refreshBar = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		// 设置刷新条颜色
		refreshBar.setColorSchemeResources(R.color.syrenia_static_color_normal);
		// Pull-to-refresh stays off until the page enables it. A pull asks the page to refresh,
		// and the page ends the spinner through setRefreshed.
		refreshBar.setEnabled(false);
		refreshBar.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				webView.loadUrl("javascript:EltetecApi.refresh();");
			}
		});

		// An "actions" object becomes a single top button, and an array becomes groups for the
		// popup menu. Both start disabled until the page enables them, and any other type is
		// ignored.
		if (launchOptions.has("actions")) {
			Object actions = JsonUtil.get(launchOptions, "actions");
			if (actions instanceof JSONObject) {
				JSONObject obj = (JSONObject) actions;
				String actionId = JsonUtil.getString(obj, "id");
				String text = JsonUtil.getString(obj, "text");
				setSingleTopAction(actionId, text, true, false);
			} else if (actions instanceof JSONArray) {
				JSONArray arr = (JSONArray) actions;
				try {
					List<ActionGroup> list = JsBridge.getActionGroups(arr);
					for (ActionGroup group : list) {
						for (Action action : group.getActions()) {
							action.setDisabled(true);
						}
					}
					setActionGroups(list
							.toArray(new ActionGroup[list.size()]));
				} catch (JSONException e) {
					Logger.e(e.getMessage(), e);
				}
			}
		}
		loadingMask = (RelativeLayout) findViewById(R.id.splash);

		webView = (WebAppWebView) findViewById(R.id.webView1);
		// JavaScript is needed for the bridge. Caching is off, so every load fetches fresh
		// content. Network images stay blocked until onPageFinished unblocks them, so the page
		// text renders first.
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setAppCacheMaxSize(0); // setting 0 to disable
														// app cache
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBlockNetworkImage(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setFocusable(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Valid IM URLs are consumed here and never navigated to; every other URL loads in
				// the WebView as usual.
				URLUtils utils = new URLUtils(url);
				if (utils.isValid() && utils.isImURL()) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				// Every resource request goes through the URL handler. The response returned by
				// the action is served to the WebView, and a null response lets the WebView fetch
				// the resource itself.
				URLAction action = urlHandler.handleURL(url);
				return action.execute(webView);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Load errors are only logged; no error page is shown.
				Logger.i("Loading URL failed: " + failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Once the page is done, images are allowed, the splash fade starts and the
				// loading mask is hidden.
				webView.getSettings().setBlockNetworkImage(false);
				setReady();

				loadingMask.setVisibility(View.GONE); // splash

			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Page console output is logged at error level. Returning true marks the message
				// as handled.
				Log.e("eltetec-web", consoleMessage.message());

				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// A JavaScript alert becomes a native dialog that cannot be cancelled by touching
				// outside or by the back key, whose press is swallowed. Only the confirm button
				// resolves the JsResult, which the page's alert call waits on.
				final CustomDialog dialogView = new CustomDialog(
						WebAppActivity.this, R.layout.dialog_view,
						R.style.Transparent);
				dialogView.setCanceledOnTouchOutside(false);
				dialogView.setTitle(getResources().getString(
						R.string.web_confirm_title));
				dialogView.getTextTitle().setText(message);
				dialogView.setCancelable(false);
				dialogView.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				});
				dialogView.showD();
				dialogView.getBtnSure().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogView.dismiss();
								result.confirm();

							}
						});
				// Alerts show only the confirm button.
				dialogView.getBtnCancel().setVisibility(View.GONE);
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				// Same dialog setup as the alert, but with both buttons. Confirm resolves the
				// page's confirm() as true and cancel resolves it as false; each button dismisses
				// the dialog first.
				final CustomDialog dialogView = new CustomDialog(
						WebAppActivity.this, R.layout.dialog_view,
						R.style.Transparent);
				dialogView.setCanceledOnTouchOutside(false);
				dialogView.setTitle(getResources().getString(
						R.string.web_confirm_title));
				dialogView.getTextTitle().setText(message);
				dialogView.setCancelable(false);
				dialogView.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				});
				dialogView.showD();
				dialogView.getBtnSure().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogView.dismiss();
								result.confirm();

							}
						});
				dialogView.getBtnCancel().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogView.dismiss();
								result.cancel();
							}
						});
				return true;
			}
		});
		webView.setOnScrollToEndListener(new OnScrollToEndListener() {
			@Override
			public void onScrollToEnd() {
				// Scroll-to-end events reach the page only after it has enabled them through
				// setScrollToEndEnabled.
				if (enableScrollToEnd) {
					webView.loadUrl("javascript:EltetecApi.scrollToEnd();");
				}
			}
		});
		// The bridge is registered before loadUrl below, so the page's scripts can reach it as
		// soon as the page loads.
		bridge = new JsBridge(application, this);
		webView.addJavascriptInterface(bridge, "EltetecJSBridge");
		webView.addJavascriptInterface("ANDROID", "device");

		// The service listens for outgoing file uploads for as long as the activity lives;
		// onDestroy removes it again.
		application.getJobManager()
				.getJobExecutor(SingleFileUploadJobExecutor.class)
				.addOutgoingFileListener(jsBridgeService);

		// The URL handler builds the start URL from the app id and the optional explicit URL.
		webView.loadUrl(urlHandler.getAppURL(appId, url));
		webView.requestFocus();
	}

	@Override
	public boolean isInterEnt() {
		return interEnt;
	}

	@Override
	public String getAccountId() {
		return accountId;
	}

	@Override
	public String getAccountDomain() {
		return accountDomain;
	}

	public Object getAppId() {
		return appId;
	}

	public void addTab(String id, String name, String url) {
		// Each tab gets its own fragment and page at the given URL, sharing this activity's app id
		// and account context.
		WebAppFragment fragment = new WebAppFragment(url, null, this, appId,
				interEnt, accountId, accountDomain);
		tabView.addTab(id, name, fragment);
	}

	@Override
	public WebAppWebView getWebView() {
		return webView;
	}

	@Override
	public WebAppActivity getLocalActivity() {
		return this;
	}

	// 0:not set, 1:single button, 2:popup menu
	private int topBarState = 0;

	@Override
	public void setSingleTopAction(String id, String text, boolean disabled,
			boolean hidden) {
		buttonView.setVisibility(hidden ? View.GONE : View.VISIBLE);
		buttonView.setTag(id);
		buttonView.setEnabled(!disabled);
		buttonView.setText(text);
		actionPopup = null;
		menuView.setVisibility(View.GONE);
		topBarState = 1;
	}

	@Override
	public void setActionGroups(ActionGroup[] groups) {
		// Builds a new popup on each call. With no visible item, both the menu icon and the button
		// are hidden, but the state still becomes 2.
		actionPopup = new ActionPopup(this, groups, webView);
		if (actionPopup.hasVisibleItem()) {
			menuView.setVisibility(View.VISIBLE);
			buttonView.setVisibility(View.GONE);
		} else {
			menuView.setVisibility(View.GONE);
			buttonView.setVisibility(View.GONE);
		}

		topBarState = 2;
	}

	@Override
	public void setActionText(String id, String text) {
		// In state 1 only a matching tag is updated: with the button tagged "save",
		// setActionText("edit", ...) changes nothing. In state 2 the call goes to the popup, and
		// in state 0 it is ignored.
		if (topBarState != 0) {
			if (topBarState == 1) {
				if (id.equals(buttonView.getTag())) {
					buttonView.setText(text);
				}
			} else {
				actionPopup.setActionText(id, text);
			}
		}
	}

	@Override
	public void setActionHidden(String id, boolean hidden) {
		// Follows the same state dispatch as setActionText: the button by matching tag in state 1,
		// the popup in state 2, nothing in state 0.
		if (topBarState == 1) {
			if (id.equals(buttonView.getTag())) {
				buttonView.setVisibility(hidden ? View.GONE : View.VISIBLE);
			}
		} else if (topBarState == 2) {
			actionPopup.setActionHidden(id, hidden);
		}
	}

	@Override
	public void setActionDisabled(String id, boolean disabled) {
		// Follows the same state dispatch. The button is enabled when disabled is false.
		if (topBarState == 1) {
			if (id.equals(buttonView.getTag())) {
				buttonView.setEnabled(!disabled);
			}
		} else if (topBarState == 2) {
			actionPopup.setActionDisabled(id, disabled);
		}
	}

	@Override
	public void updateMenuState() {
		// Only applies in popup mode. It first drops separator lines that are no longer needed,
		// then shows the menu icon only while some item is still visible.
		if (topBarState == 2) {
			actionPopup.hideLineNotNeeded();
			if (actionPopup.hasVisibleItem()) {
				menuView.setVisibility(View.VISIBLE);
			} else {
				menuView.setVisibility(View.GONE);
			}
		}
	}

	private class Splash {
		/**
		 * Target object for the splash fade animation. It recolours the loading mask and its text
		 * as the alpha value changes.
		 */
		private TextView textView = (TextView) loadingMask
				.findViewById(R.id.loadingText);

		// called by the ObjectAnimator through the "transparency" property
		@SuppressWarnings("unused")
		public void setTransparency(int transparency) {
			// The alpha goes into the top byte. At 0xFF the background is 0xFFFFFFFF, opaque
			// white, and the text 0xFF000000, opaque black; at 0x80 both are half transparent.
			loadingMask.setBackgroundColor((transparency << 24) + 0x00FFFFFF);
			textView.setTextColor(transparency << 24);
			if (transparency == 0) {
				loadingMask.setVisibility(View.GONE); // splash
			}
		}
	}

	@Override
	public void setReady() {
		ready.set(true);

		Splash splash = new Splash();
		ObjectAnimator ani = new ObjectAnimator();
		ani.setPropertyName("transparency");
		ani.setTarget(splash);
		ani.setDuration(500);
		ani.setInterpolator(new DecelerateInterpolator());
		ani.setIntValues(0xFF, 0x00);
		ani.start();
	}

	@Override
	public void enableSearch(String searchText, String placeHolderText,
			String callbackId) {
		// Shows the search area and sets its text and hint. The callback id receives the submitted
		// text later.
		searchArea.setVisibility(View.VISIBLE);
		search.setText(searchText);
		search.setHint(placeHolderText);
		searchCallbackId = callbackId;
	}

	@Override
	public String getSearchBoxText() {
		// Leading and trailing spaces are removed from the returned text.
		return search.getText().toString().trim();
	}

	@Override
	public void setSearchBoxText(String searchBoxText) {
		search.setText(searchBoxText);
	}

	@Override
	public boolean pageBack() {
		// The bridge keeps the page's own history count. When it is positive, the page is asked to
		// step back and true is returned; otherwise false lets the caller finish the activity.
		if (bridge.getHistoryCount() > 0) {
			webView.loadUrl("javascript:EltetecApi.History._back();");
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void enableFileTransferListener(String callbackId) {
		// File transfer callbacks are registered under this activity's host id, so tab pages can
		// hold their own callbacks.
		jsBridgeService.addFileTransferCallback(getHostId(), callbackId);
	}

	@Override
	public void disableFileTransferListener() {
		jsBridgeService.removeFileTransferCallback(getHostId());
	}

	/**
	 * Checks this activity first, then each tab fragment in order. Returns null when no host
	 * matches, and callers pass that null on to the service.
	 */
	private WebHost findWebHost(int hid) {
		int cnt;
		int i;
		if (getHostId() == hid) {
			return this;
		} else {
			cnt = tabView.getTabCount();
			for (i = 0; i < cnt; i++) {
				WebAppFragment tab = tabView.getTabFragment(i);
				if (hid == tab.getHostId()) {
					return tab;
				}
			}
			return null;
		}
	}

	@Override
	public void startSystemCameraActivity(String callbackId, String fileName,
			PhotoAction action) {
		jsBridgeService.startSystemCameraActivity(callbackId, fileName, action);
	}

	@Override
	public void discernCode(String callbackId) {
		jsBridgeService.discernCode(callbackId);
	}

	@Override
	public void outputCode(String description, String callbackId) {
		HostAndCallback hac;
		// The callback id is stored first, and the host is then found from the stored id.
		jsBridgeService.setOutputCodeCallbackId(callbackId);
		hac = HostAndCallback.parse(jsBridgeService.getOutputCodeCallbackId());
		jsBridgeService.outputCode(description, callbackId,
				findWebHost(hac.getHostId()));
	}

	@Override
	public void startSelectPhotoActivity(String callbackId, int maxCount,
			int imgSize) {
		jsBridgeService.startSelectPhotoActivity(callbackId, maxCount, imgSize);
	}

	@Override
	public void startSelectUsersActivity(String callbackId, String[] users) {
		jsBridgeService.startSelectUsersActivity(callbackId, users);
	}

	@Override
	public void startSelectFileActivity(String callbackId) {
		jsBridgeService.startSelectFileActivity(callbackId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		HostAndCallback hac;
		// Each request code pairs with one callback id stored in the service. A branch acts only
		// when that id is non-empty, and the host part of the id picks which page receives the
		// result.
		if (requestCode == JsBridgeService.ON_START_ACTIVITY) {
			if (!StringUtils.isEmpty(jsBridgeService.getResultCallbackId())) {
				hac = HostAndCallback.parse(jsBridgeService
						.getResultCallbackId());
				jsBridgeService.onWebAppActivityResult(resultCode, data,
						findWebHost(hac.getHostId()));
			}
		} else if (requestCode == CameraUtil.GX_CAMERA_RESULT) {
			if (!StringUtils.isEmpty(jsBridgeService.getCameraCallbackId())) {
				hac = HostAndCallback.parse(jsBridgeService
						.getCameraCallbackId());
				jsBridgeService.onCameraResult(resultCode, data,
						findWebHost(hac.getHostId()));
			}
		} else if (requestCode == 3332) {
			if (!StringUtils.isEmpty(jsBridgeService.getLocationCallbackId())) {
				hac = HostAndCallback.parse(jsBridgeService
						.getLocationCallbackId());
				jsBridgeService.onLocationResult(resultCode, data,
						findWebHost(hac.getHostId()));
			}
		} else if (requestCode == 3334) {
			if (!StringUtils.isEmpty(jsBridgeService.getScanCallbackId())) {
				hac = HostAndCallback.parse(jsBridgeService.getScanCallbackId());
				jsBridgeService.onQrCodeResult(resultCode, data,
						findWebHost(hac.getHostId()));
			}
		} else if (requestCode == 3335) {
			if (!StringUtils.isEmpty(jsBridgeService.getPhotoCallbackId())) {
				hac = HostAndCallback.parse(jsBridgeService.getPhotoCallbackId());
				jsBridgeService.onPhotoResult(resultCode, data,
						findWebHost(hac.getHostId()));
			}
		} else if (requestCode == 3336) {
			if (!StringUtils.isEmpty(jsBridgeService.getFileCallbackId())) {
				hac = HostAndCallback.parse(jsBridgeService.getFileCallbackId());
				jsBridgeService.onFileResult(resultCode, data,
						findWebHost(hac.getHostId()));
			}
		} else if (requestCode == 100) {
			if (!StringUtils.isEmpty(jsBridgeService.getUsersCallbackId())) {
				hac = HostAndCallback.parse(jsBridgeService.getUsersCallbackId());
				jsBridgeService.onUsersResult(resultCode, data,
						findWebHost(hac.getHostId()));
			}
		}
		// A tab's page starts its screens through its own service, which holds their callback ids.
		for (int i = 0; i < tabView.getTabCount(); i++) {
			tabView.getTabFragment(i).onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void startLocationWithMapview(String callBackId, boolean showMapView) {
		// An empty callback id starts nothing. Otherwise its host part picks the page that
		// receives the location.
		if (!TextUtils.isEmpty(callBackId)) {
			HostAndCallback hac = HostAndCallback.parse(callBackId);
			jsBridgeService.startLocationWithMapview(callBackId, showMapView,
					findWebHost(hac.getHostId()));
		}
	}

	public void back() {
		WebAppFragment host;
		// RESULT_OK is set whatever happens next. When tabs are visible, the selected tab steps
		// back in its own history; if it has none, the activity finishes without trying its own
		// page. Otherwise the activity's own page steps back, and the activity finishes when that
		// page has no history.
		setResult(RESULT_OK);
		if (tabView.getVisibility() == View.VISIBLE) {
			host = tabView.getSelectedFragment();
			if (host != null) {
				if (host.pageBack()) {
					return;
				} else {
					finish();
					return;
				}
			}
		}
		if (!pageBack()) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The system back key and the top bar back button both go through back().
		back();
	}

	@Override
	protected void onDestroy() {
		// The WebView is null when onCreate returned early, and in that case the upload listener
		// was never added, so its removal is skipped as well.
		if (webView != null) {
			application.getJobManager()
					.getJobExecutor(SingleFileUploadJobExecutor.class)
					.removeOutgoingFileListener(jsBridgeService);

			webView.clearCache(true);
		}
		super.onDestroy();
	}

	@Override
	public void setViewTitle(String viewTitle) {
		titleView.setText(viewTitle);
	}

	@Override
	public void setViewSecondTitle(String viewTitle) {
		// A null or empty second title hides its view.
		if (TextUtils.isEmpty(viewTitle)) {
			secondTitleView.setVisibility(View.GONE);
		} else {
			secondTitleView.setVisibility(View.VISIBLE);
		}
		secondTitleView.setText(viewTitle);
	}

	@Override
	public void setRefreshEnabled(boolean enabled) {
		refreshBar.setEnabled(enabled);
	}

	@Override
	public void setRefreshed() {
		// Stops the refresh spinner after the page has finished a pull-to-refresh.
		refreshBar.setRefreshing(false);
	}

	@Override
	public void setScrollToEndEnabled(boolean enabled) {
		enableScrollToEnd = enabled;
	}
}
