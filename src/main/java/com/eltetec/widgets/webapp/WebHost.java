package com.eltetec.widgets.webapp;

import android.app.Activity;

import java.util.List;

/**
 * JsBridge调用后的一些返回及方法调用处理接口
 * */
public interface WebHost {

    /**
     * WebView that shows the web app.
     */
    WebAppWebView getWebView();

    /**
     * @return webApp页面里上一页操作退出
     * */
    boolean pageBack();

    /**
     * 是否是服务号、订阅号
     */
    boolean isInterEnt();

    String getAccountId();

    String getAccountDomain();

    /**
     * 设置底部tab的数据信息
     *
     * @param tabs 底部Tab的数据信息
     */
    void setTabs(List<WebTabView.TabInfo> tabs);

    /**
     * 显示或隐藏底部Tab
     *
     * @param id     底部Tab的ID
     * @param hidden true为隐藏
     */
    void setTabHidden(String id, boolean hidden);

    /**
     * 当前选中的底部Tab的ID
     */
    String getSelectedTab();

    /**
     * Turns pull-to-refresh on or off. A refresh asks the page, which must then call setRefreshed.
     */
    void setRefreshEnabled(boolean enabled);

    void setRefreshed();

    /**
     * When enabled, reaching the bottom of the page is passed on to the page as an event.
     */
    void setScrollToEndEnabled(boolean enabled);

    /**
     * 启用文件传输监听
     */
    void enableFileTransferListener(String callbackId);

    /**
     * Removes the file-transfer callback registered for this host.
     */
    void disableFileTransferListener();

    Activity getLocalActivity();

    /**
     * Launch arguments as a JSON string, or null if there are none.
     */
    String getWebArguments();

    void setActionGroups(ActionGroup[] groups);

    /**
     * 设置Action
     *
     * @param id       identity
     * @param text     menutext.
     * @param disabled true if disabled.
     * @param hidden   true if hidden.
     */
    void setSingleTopAction(String id, String text, boolean disabled, boolean hidden);

    /**
     * 更改ActionText.
     *
     * @param id   identity.
     * @param text menutext.
     */
    void setActionText(String id, String text);

    /**
     * 展示、隐藏Action.
     *
     * @param id     identity.
     * @param hidden true if hidden
     */
    void setActionHidden(String id, boolean hidden);

    /**
     * disable Action.
     *
     * @param id       identity
     * @param disabled true if disabled.
     */
    void setActionDisabled(String id, boolean disabled);

    void updateMenuState();

    void setViewTitle(String viewTitle);

    /***
     * 第二行的title数据
     */
    void setViewSecondTitle(String viewTitle);

    /**
     * Stores a value under a callback id for the page to read when it is called back.
     */
    void putCallbackResultValue(String callbackId, String value);

    /**
     * 页面加载完毕，去除Splash视图。
     * */
    void setReady();

    void startSelectPhotoActivity(String callbackId, int maxCount, int imgSize);

    void startSelectUsersActivity(String callbackId, String[] users);

    void startSelectFileActivity(String callbackId);

    void startSystemCameraActivity(String callbackId, String fileName,
                                   PhotoAction action);

    /**
     * 打开新页面
     * */
    void startWebAppActivity(String url, String resultCallbackId, String options);

    void discernCode(String callbackId);

    void outputCode(String description, String callbackId);

    /**
     * 识别位置
     */
    void startLocationWithMapview(String callBackId, boolean showMapView);

    /**
     * 启用WebApp界面的search输入框的显示，及操作后的Callback
     *
     * @param text        将在输入框中显示的text
     * @param placeholder 输入框的placeholder文字
     * @param callbackId  监听操作事件的Callback ID
     * */
    void enableSearch(String text, String placeholder, String callbackId);

    void setSearchBoxText(String searchBoxText);

    String getSearchBoxText();

    /**
     * Id that callback ids use to route results back to this host.
     */
    int getHostId();
}
