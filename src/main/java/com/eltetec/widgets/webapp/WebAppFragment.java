/*
 * Hosts a web app page inside a fragment and acts as the WebHost through which the page's
 * JavaScript bridge drives native UI. The constructor picks the URL handler and host id.
 * onCreateView builds the WebView once, routes every request through the URL handler, installs the
 * bridge and loads the app URL. Native actions such as photo, file, user, camera, location and
 * code scanning go to JsBridgeService. Their results return through onActivityResult, which finds
 * the waiting host by the host id parsed from the stored callback id. Results reach the page by
 * storing a value on the bridge, then running a javascript: URL that calls the page's EltetecApi
 * object.
 */
package com.eltetec.widgets.webapp;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.file.upload.SingleFileUploadJobExecutor;
import com.eltetec.services.webapp.URLAction;
import com.eltetec.services.webapp.URLHandler;
import com.eltetec.services.webapp.url.DevAppURLHandler;
import com.eltetec.services.webapp.url.ProdAppURLHandler;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.StringUtils;
import com.eltetec.widgets.CustomDialog;

import java.io.Serializable;
import java.util.List;

import net.sourceforge.ralsario.CameraUtil;

import org.json.JSONObject;

public class WebAppFragment extends Fragment implements WebHost {

    /**
     * Chosen in the constructor by dev mode and account domain; it turns an app id into the start
     * URL and answers each intercepted request.
     */
    private URLHandler urlHandler;
    private WebAppWebView webView;
    /**
     * Start options for the page; only its "arguments" entry is read, by getWebArguments.
     */
    private JSONObject launchOptions;
    private EltetecApplication application;
    private JsBridgeService jsBridgeService;
    private Activity activity;
    private JsBridge bridge;
    private RelativeLayout loadingMask;
    private SwipeRefreshLayout refreshBar;
    private RelativeLayout searchArea;
    private EditText search;
    private ImageView searchBtn;
    /**
     * Callback id from the latest enableSearch call; the keyboard search action and the search
     * button report the typed text under it.
     */
    private String searchCallbackId;
    private String url;

    /**
     * Identifies this fragment among hosts; callback ids carry it so results can be routed back
     * through findWebHost.
     */
    private int hostId;

    private boolean interEnt;
    private String accountId;
    private String accountDomain;

    private Object appId;

    public WebAppFragment() {
    }

    /**
     * Only this constructor sets up the fields the lifecycle methods rely on. The activity must be
     * a EltetecApplication host, because its application is cast straight away.
     */
    public WebAppFragment(String url, JSONObject launchOptions, Activity activity, Serializable appId, boolean interEnt, String accountId, String accountDomain) {
        this.activity = activity;
        // The service reaches this fragment only through findWebHost, so it gets this fragment
        // back for its own host id and null for any other.
        this.jsBridgeService = new JsBridgeService(activity, appId, interEnt, accountId, accountDomain, new WebHostResult() {
            @Override
            public WebHost find(int hid) {
                return findWebHost(hid);
            }
        });
        application = (EltetecApplication) activity.getApplication();
        this.launchOptions = launchOptions;
        this.url = url;
        // Dev mode uses the dev handler. Otherwise the production handler is bound to the given
        // account domain for an interEnt app, or to the signed-in user's company domain.
        if (application.isDevMode())
            urlHandler = new DevAppURLHandler(application.getWebAppService());
        else {
            if (interEnt)
                urlHandler = new ProdAppURLHandler(application.getWebAppService(), accountDomain);
            else
                urlHandler = new ProdAppURLHandler(application.getWebAppService(),
                        application.getUserPreference().getUserInfo().getCompanyAccountDomain());
        }

        // Takes the shared counter's current value and advances it, so fragments built one after
        // another get distinct ids.
        this.hostId = WebAppActivity.hostId++;

        this.interEnt = interEnt;
        this.accountId = accountId;
        this.accountDomain = accountDomain;
        this.appId = appId;
    }

    @Override
    public int getHostId() {
        return this.hostId;
    }

    public Object getAppId() {
        return this.appId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the service for outgoing file events; onDestroy removes the same object, so
        // both calls must use this one jsBridgeService instance.
        application.getJobManager().getJobExecutor(SingleFileUploadJobExecutor.class).addOutgoingFileListener(jsBridgeService);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        application.getJobManager().getJobExecutor(SingleFileUploadJobExecutor.class).removeOutgoingFileListener(jsBridgeService);
        // Passing true also deletes the WebView's disk cache files, not only the in-memory cache.
        webView.clearCache(true);
    }

    /**
     * Kept after the first build so later onCreateView calls return the same view and web page
     * instead of building and loading again.
     */
    protected View rootView;
    /**
     * Off until the page calls setScrollToEndEnabled(true); it gates the scroll-to-end event sent
     * to the page.
     */
    private boolean enableScrollToEnd = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView != null) {
            return rootView;
        }

        View view = inflater.inflate(R.layout.activity_web_app_fragment, container, false);

        webView = (WebAppWebView) view.findViewById(R.id.webView1);
        refreshBar = (SwipeRefreshLayout) view.findViewById(R.id.id_swipe_ly);
        refreshBar.setColorSchemeResources(R.color.syrenia_static_color_normal);
        // Pull-to-refresh stays off until the page enables it; a pull asks the page to refresh,
        // and the page ends the spinner through setRefreshed.
        refreshBar.setEnabled(false);
        refreshBar.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.loadUrl("javascript:EltetecApi.refresh();");
            }
        });
        loadingMask = (RelativeLayout) view.findViewById(R.id.splash);
        searchArea = (RelativeLayout) view.findViewById(R.id.editor_layout);

        search = (EditText) view.findViewById(R.id.syrenia_search_box_input);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action submits; for any other action the method
                // returns false, so the editor handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The text is stored on the bridge under the search callback id first, and
                    // only then is the page told to run that callback, so the value is waiting
                    // when it does.
                    bridge.putCallbackResultValue(searchCallbackId, v.getText().toString());
                    webView.loadUrl("javascript:EltetecApi.callback(" + toJsStringLiteral(searchCallbackId) + ");");
                    // Moving focus to the WebView takes it from the search box, which fires the
                    // focus listener below and hides the keyboard.
                    webView.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        searchBtn = (ImageView) view.findViewById(R.id.syrenia_search_box_img);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same submission path as the keyboard's search action: store the text, run the
                // page callback, move focus away.
                bridge.putCallbackResultValue(searchCallbackId, search.getText().toString());
                webView.loadUrl("javascript:EltetecApi.callback(" + toJsStringLiteral(searchCallbackId) + ");");
                webView.requestFocus();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);

        // With no HTTP cache and no app cache, each load goes back to the network or the URL
        // handler.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setAppCacheMaxSize(0);

        webView.setVerticalScrollBarEnabled(false);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                URLAction action = urlHandler.handleURL(url);
                WebResourceResponse response = action.execute(webView);
                return response;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Lifts any block on network images once the page has finished loading.
                webView.getSettings().setBlockNetworkImage(false);
                setReady();

                loadingMask.setVisibility(View.GONE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Every console message is logged at error level; returning true marks it as
                // handled.
                Log.e("eltetec-web", consoleMessage.message());
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Alerts use the app's own dialog instead of the system one; returning true below
                // makes the WebView wait until result.confirm is called.
                final CustomDialog dialogView = new CustomDialog(getActivity(), R.layout.dialog_view, R.style.Transparent);
                dialogView.setCanceledOnTouchOutside(false);
                dialogView.setTitle(getResources().getString(R.string.web_confirm_title));
                dialogView.getTextTitle().setText(message);
                dialogView.setCancelable(false);
                // Back is swallowed and the dialog cannot be cancelled, so the confirm button is
                // the only way out and always answers the page.
                dialogView.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                });
                dialogView.showD();
                dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogView.dismiss();
                        result.confirm();
                    }
                });
                // An alert has one answer, so the cancel button is hidden.
                dialogView.getBtnCancel().setVisibility(View.GONE);

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Built like the alert dialog, but both buttons answer: confirm gives true to the
                // page's confirm() call and cancel gives false.
                final CustomDialog dialogView = new CustomDialog(getActivity(), R.layout.dialog_view, R.style.Transparent);
                dialogView.setCanceledOnTouchOutside(false);
                dialogView.setTitle(getResources().getString(R.string.web_confirm_title));
                dialogView.getTextTitle().setText(message);
                dialogView.setCancelable(false);
                dialogView.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                });
                dialogView.showD();
                dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogView.dismiss();
                        result.confirm();
                    }
                });
                dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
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
                // Scroll events reach the page only after it has enabled them through
                // setScrollToEndEnabled.
                if (enableScrollToEnd) {
                    webView.loadUrl("javascript:EltetecApi.scrollToEnd();");
                }
            }
        });

        // The bridge gets this fragment as its host; pageBack reads its history count and the
        // search handlers store callback values on it.
        bridge = new JsBridge((EltetecApplication) getActivity().getApplication(), this);

        // The page reaches this bridge as the global EltetecJSBridge. The bridge must be added
        // before loadUrl so that the first page can see it.
        webView.addJavascriptInterface(bridge, "EltetecJSBridge");
        // The start URL comes from the handler, built from the app id and the URL passed to the
        // constructor.
        webView.loadUrl(urlHandler.getAppURL(getAppId(), url));

        rootView = view;
        return rootView;
    }

    @Override
    public boolean pageBack() {
        boolean result = false;
        // With page history, the page is asked to go back and true tells the caller the back press
        // is used; with none, false leaves the press to the caller.
        if (bridge.getHistoryCount() > 0) {
            webView.loadUrl("javascript:EltetecApi.History._back();");
            result = true;
        }
        return result;
    }

    @Override
    public void enableFileTransferListener(String callbackId) {
        // File transfer events for this host go to the given callback until
        // disableFileTransferListener removes it by host id.
        jsBridgeService.addFileTransferCallback(getHostId(), callbackId);
    }

    @Override
    public void disableFileTransferListener() {
        jsBridgeService.removeFileTransferCallback(getHostId());
    }

    @Override
    public boolean isInterEnt() {
        return this.interEnt;
    }

    @Override
    public String getAccountId() {
        return this.accountId;
    }

    @Override
    public String getAccountDomain() {
        return this.accountDomain;
    }

    @Override
    public void setTabs(List<WebTabView.TabInfo> tabs) {
    }

    @Override
    public void setTabHidden(String id, boolean hidden) {
        // Tab changes go to the activity only when it is a WebAppActivity; otherwise they are
        // dropped, and getSelectedTab returns null in that case.
        if (activity != null && activity instanceof WebAppActivity) {
            ((WebAppActivity) activity).setTabHidden(id, hidden);
        }
    }

    @Override
    public String getSelectedTab() {
        return activity != null && activity instanceof WebAppActivity ? ((WebAppActivity) activity).getSelectedTab() : null;
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        refreshBar.setEnabled(enabled);
    }

    @Override
    public void setRefreshed() {
        // Stops the pull-to-refresh spinner started by a pull; the page calls this when its
        // refresh is done.
        refreshBar.setRefreshing(false);
    }

    @Override
    public void setScrollToEndEnabled(boolean enabled) {
        enableScrollToEnd = enabled;
    }

    @Override
    public WebAppWebView getWebView() {
        return webView;
    }

    @Override
    public Activity getLocalActivity() {
        return activity;
    }

    @Override
    public String getWebArguments() {
        String result = null;
        // Wraps the launch arguments as {"args": value}; for example, arguments {"id":5} gives
        // {"args":{"id":5}}. Without the key, or with a null value, the result is null.
        if (launchOptions.has("arguments")) {
            Object obj = JsonUtil.get(launchOptions, "arguments");
            if (obj != null) {
                JSONObject json = new JSONObject();
                JsonUtil.set(json, "args", obj);
                result = json.toString();
            }
        }
        return result;
    }

    @Override
    public void setActionGroups(ActionGroup[] groups) {
    }

    @Override
    public void setSingleTopAction(String id, String text, boolean disabled, boolean hidden) {
    }

    @Override
    public void setActionText(String id, String text) {
    }

    @Override
    public void setActionHidden(String id, boolean hidden) {
    }

    @Override
    public void setActionDisabled(String id, boolean disabled) {
    }

    @Override
    public void updateMenuState() {
    }

    @Override
    public void setViewTitle(String viewTitle) {
    }

    @Override
    public void setViewSecondTitle(String viewTitle) {
    }

    @Override
    public void putCallbackResultValue(String callbackId, String value) {
        // Same store the search handlers use, opened to callers of the WebHost interface.
        bridge.putCallbackResultValue(callbackId, value);
    }

    @Override
    public void setReady() {
        // Fades the loading mask from alpha 255 to 0 over 500 ms, slowing toward the end.
        Splash splash = new Splash();
        final ObjectAnimator ani = new ObjectAnimator();
        // ObjectAnimator finds setTransparency on Splash by this property name, so renaming either
        // side breaks the fade.
        ani.setPropertyName("transparency");
        ani.setTarget(splash);
        ani.setDuration(500);
        ani.setInterpolator(new DecelerateInterpolator());
        ani.setIntValues(255, 0);
        ani.start();
    }

    /**
     * Target object for the fade; it wraps the loading mask so the animator can set one int alpha
     * on both its background and its text.
     */
    private class Splash {
        private TextView textView;

        public Splash() {
            textView = (TextView) loadingMask.findViewById(R.id.loadingText);
        }

        public void setTransparency(int transparency) {
            // Alpha goes into the top byte over white: 255 gives 0xFFFFFFFF, opaque white, and 128
            // gives 0x80FFFFFF; the text is black with the same alpha.
            loadingMask.setBackgroundColor((transparency << 24) + 0x00ffffff);
            textView.setTextColor(transparency << 24);

            // At the end of the fade the mask is also removed from layout.
            if (transparency == 0) {
                loadingMask.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void discernCode(String callbackId) {
        jsBridgeService.discernCode(callbackId);
    }

    @Override
    public void outputCode(String description, String callbackId) {
        // The id is stored, then parsed back for its host id, so the service gets this fragment
        // when the id names it and null otherwise.
        jsBridgeService.setOutputCodeCallbackId(callbackId);
        HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getOutputCodeCallbackId());
        jsBridgeService.outputCode(description, callbackId, findWebHost(hac.getHostId()));
    }

    @Override
    public void startSelectPhotoActivity(String callbackId, int maxCount, int imgSize) {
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code pairs with one callback id kept by the service; a result is passed on
        // only when that id is set, and the host parsed from it decides whether this fragment or
        // null is handed over.
        if (requestCode == JsBridgeService.ON_START_ACTIVITY) {
            if (!StringUtils.isEmpty(jsBridgeService.getResultCallbackId())) {
                HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getResultCallbackId());
                jsBridgeService.onWebAppActivityResult(resultCode, data, findWebHost(hac.getHostId()));
            }
        } else if (requestCode == CameraUtil.GX_CAMERA_RESULT) {
            if (!StringUtils.isEmpty(jsBridgeService.getCameraCallbackId())) {
                HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getCameraCallbackId());
                jsBridgeService.onCameraResult(resultCode, data, findWebHost(hac.getHostId()));
            }
        } else if (requestCode == 3332) {
            // This branch and the ones below send results for codes 3332, 3334, 3335, 3336 and 100
            // to the location, scan, photo, file and user callbacks in turn.
            if (!StringUtils.isEmpty(jsBridgeService.getLocationCallbackId())) {
                HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getLocationCallbackId());
                jsBridgeService.onLocationResult(resultCode, data, findWebHost(hac.getHostId()));
            }
        } else if (requestCode == 3334) {
            if (!StringUtils.isEmpty(jsBridgeService.getScanCallbackId())) {
                HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getScanCallbackId());
                jsBridgeService.onQrCodeResult(resultCode, data, findWebHost(hac.getHostId()));
            }
        } else if (requestCode == 3335) {
            if (!StringUtils.isEmpty(jsBridgeService.getPhotoCallbackId())) {
                HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getPhotoCallbackId());
                jsBridgeService.onPhotoResult(resultCode, data, findWebHost(hac.getHostId()));
            }
        } else if (requestCode == 3336) {
            if (!StringUtils.isEmpty(jsBridgeService.getFileCallbackId())) {
                HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getFileCallbackId());
                jsBridgeService.onFileResult(resultCode, data, findWebHost(hac.getHostId()));
            }
        } else if (requestCode == 100) {
            if (!StringUtils.isEmpty(jsBridgeService.getUsersCallbackId())) {
                HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getUsersCallbackId());
                jsBridgeService.onUsersResult(resultCode, data, findWebHost(hac.getHostId()));
            }
        }
    }

    private WebHost findWebHost(int hid) {
        // Returns this fragment only for its own host id; any other id yields null, so callbacks
        // meant for another host get no host here.
        return getHostId() != hid ? null : this;
    }

    private static String toJsStringLiteral(String value) {
        // Builds a quoted, escaped JS string for a javascript: URL, and % becomes %25 because such
        // URLs are percent-decoded before running. For example, 50% turns into "50%25", which the
        // page sees as "50%"; null becomes the string "null".
        return JSONObject.quote(String.valueOf(value)).replace("%", "%25");
    }

    @Override
    public void startWebAppActivity(String url, String resultCallbackId, String options) {
        jsBridgeService.startWebAppActivity(url, resultCallbackId, options);
    }

    @Override
    public void startSystemCameraActivity(String callbackId, String fileName, PhotoAction action) {
        jsBridgeService.startSystemCameraActivity(callbackId, fileName, action);
    }

    @Override
    public void startLocationWithMapview(String callBackId, boolean showMapView) {
        // An empty callback id starts nothing.
        if (!TextUtils.isEmpty(callBackId)) {
            HostAndCallback hac = HostAndCallback.parse(callBackId);
            jsBridgeService.startLocationWithMapview(callBackId, showMapView, findWebHost(hac.getHostId()));
        }
    }

    @Override
    public void enableSearch(String searchText, String placeHolderText, String callbackId) {
        // Shows the search box with its text and hint, and remembers the callback id that later
        // search submissions report to.
        searchArea.setVisibility(View.VISIBLE);
        search.setText(searchText);
        search.setHint(placeHolderText);

        searchCallbackId = callbackId;
    }

    @Override
    public void setSearchBoxText(String searchBoxText) {
        // Changes only the hint; text the user has typed stays as it is.
        search.setHint(searchBoxText);
    }

    @Override
    public String getSearchBoxText() {
        // Trimmed, so leading and trailing spaces are not returned.
        return search.getText().toString().trim();
    }
}
