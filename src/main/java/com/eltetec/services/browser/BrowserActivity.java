/*
 * Shows a web page inside the app in a WebView and offers a menu to share that page, copy its
 * link, change its text size or open it in the system browser. The page comes from an "url" extra,
 * read in initData and loaded in onCreate, or from a gx deep link, read and loaded on the first
 * onResume. Page callbacks, a prompt() round trip into CodeBoyJsInterface for mp.weixin.qq.com
 * pages, and a Jsoup worker for other pages all fill the shared gxLinkMsg with title, description,
 * link and image. share picks the gathering path, an image download or a direct call then reaches
 * onSuccessDownloadImg, and that method maps the carried flag to a ShareType. When an Article
 * extra is given, the menu shares its fields directly instead.
 */
package com.eltetec.services.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetec.chat.publicaccount.Article;
import com.eltetec.chat.publicaccount.DownloadImgListener;
import com.eltetec.chat.zone.ZoneContentTool;
import com.eltetec.entity.GxLinkMsg;
import com.eltetec.res.R;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.share.LinkShareInfo;
import com.eltetec.utils.share.ShareBuilder;
import com.eltetec.utils.share.ShareType;
import com.eltetec.widgets.ImProgressDialog;
import com.eltetec.widgets.ImSimpleDialog;
import com.eltetec.widgets.ImageTextBaseDialog;
import com.eltetec.widgets.ImageTextBaseDialog.Item;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BrowserActivity extends BaseActivity implements DownloadImgListener
{
    private String loadUrl = "http://";

    private View parentView;

    private WebView webView;

    private ProgressBar progressBar;

    private TextView titleTextView;

    private String title = "";

    private ImageView imageView;

    private String gxScheme = "gx://gx_browser/?uid=";

    /**
     * Null until the first onResume that carries a deep link; once set, later resumes skip the
     * deep-link block and do not reload.
     */
    private String uid;

    private WebSettings webSettings;

    /**
     * Holds the first resource URL containing ".png" or ".jpg" seen while the current page loads;
     * onPageStarted resets it to null for each page.
     */
    private String cacheFirstLoadImageUrl;

    /**
     * Share data for the current page, written by onReceivedTitle, onPageFinished, callme and the
     * Jsoup worker, and read by share and onSuccessDownloadImg; the latest writer wins.
     */
    private GxLinkMsg gxLinkMsg;

    /**
     * Shown by share when gathering starts and dismissed in onSuccessDownloadImg, so every sharing
     * path must end in that callback to close it.
     */
    private ImProgressDialog imProgressDialog;

    /**
     * Set only from the "article" extra; when it is present, every share item in the menu uses its
     * URL, title, digest and local image path instead of scraped page data.
     */
    private Article article;

    private final String WEBLINKREX = "(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*";
    
    /**
     * Turned true by the first onPageFinished and never set back; until then share only shows a
     * toast instead of sharing.
     */
    private boolean hasNext = false;

    /**
     * Share target keys carried through share, downloadImg and onSuccessDownloadImg, which
     * compares them with equals; the six values must stay distinct for the mapping to pick one
     * target.
     */
    private String sendWx = "sendWx"; 
    private String sendWxFriends = "sendWxFriends";
    private String sendFriends = "sendFriends";
    private String shareGxZone = "shareGxZone";
    private String shareQQ = "shareQQ";
    private String shareGxFreeTip = "shareGxFreeTip";
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gx_browser_main);
        parentView = findViewById(R.id.main_view);
        gxLinkMsg = new GxLinkMsg();
        imProgressDialog = new ImProgressDialog(this, "正在加载...");
        // initData must run before initView, which shows the title it computes, and before
        // bindData, which loads the loadUrl it sets.
        initData();
        initView();
        // A deep link's page is loaded in onResume, from the link.
        if (getIntent().getData() == null)
        {
            bindData();
        }
    }

    /**
     * Loads loadUrl into the WebView unless it is empty; called once from onCreate for a normal
     * start, or from the first onResume for a deep link.
     */
    private void bindData()
    {
        if (!TextUtils.isEmpty(loadUrl))
        {
            webView.loadUrl(loadUrl);
        }

    }

    /**
     * Reads the intent extras into article, loadUrl and title. The stored title is loadUrl
     * followed by the title extra, and initView shows that string until the page reports its own
     * title.
     */
    private void initData()
    {
        if (getIntent().hasExtra("article"))
        {
            article = (Article) getIntent().getSerializableExtra("article");
        }

        if (getIntent().hasExtra("url"))
        {
            // A "startsWith("http")" test also accepts "https" URLs, so only scheme-less values
            // get the prefix.
            if (!getIntent().getStringExtra("url").startsWith("http"))
            {
                loadUrl = loadUrl + getIntent().getStringExtra("url");
            }
            else
            {
                loadUrl = getIntent().getStringExtra("url");
            }
        }

        if (getIntent().hasExtra("title"))
        {
            title = loadUrl + getIntent().getStringExtra("title");
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Uri uri = getIntent().getData();
        // The uid == null test makes the deep link apply once per activity instance.
        if (uri != null && uid == null)
        {
            if (uri != null && Uri.parse("gx://gx_browser").getScheme().equals(uri.getScheme()))
            {
                // Only the scheme is compared with "gx"; the cut assumes the link begins with the
                // full gxScheme text, so the rest of the string is taken as the address.
                uid = uri.toString().substring(gxScheme.length());
            }

            // The "https" test adds nothing, because every string starting with "https" also
            // starts with "http".
            if (uid.startsWith("http") || uid.startsWith("https"))
            {
                loadUrl = uid;
            }
            else
            {
                loadUrl = "http://" + uid;
            }

            // A deep link loads on the first resume only, so later resumes keep the page the user
            // went to.
            bindData();
        }

    }

    /**
     * Wires the top bar, the share menu and the WebView. JavaScript is enabled because both the
     * mp.weixin.qq.com prompt script and the source script that onPageFinished injects need it.
     */
    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    private void initView()
    {
        ImageView topbarBack = (ImageView) findViewById(R.id.topbar_back);
        topbarBack.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        imageView = (ImageView) findViewById(R.id.topbar_menu);
        imageView.setImageResource(R.drawable.topbar_menu_icon);
        // Only installs the click listener; the dialog is built at each click, so it reflects the
        // article and page state of that moment.
        setPopWindow();
        webView = (WebView) findViewById(R.id.gx_web_view);
        titleTextView = (TextView) findViewById(R.id.topbar_title);
        titleTextView.setSingleLine(true);
        progressBar = (ProgressBar) findViewById(R.id.main_progress_bar);
        // Placeholder until onReceivedTitle or onPageFinished replaces it, unless a title extra
        // was given.
        titleTextView.setText("正在加载");
        if (getIntent().hasExtra("title"))
        {
            titleTextView.setText(title);
        }
        // Called straight from onJsPrompt on the Java side; the page reaches it only through the
        // "codeboy" prompt.
        final CodeBoyJsInterface codeBoyJsInterface = new CodeBoyJsInterface();
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                // The alert text is logged instead of shown.
                Log.e("gxbrowser", "url:" + message);
                // Confirming the alert ends it without a dialog, so the page's script goes on.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
            {
                // "codeboy" prompts are the channel used by the script onPageFinished injects,
                // with the JSON in defaultValue. Only a prompt from a mp.weixin.qq.com host with a
                // value reaches callme; other "codeboy" prompts are confirmed and dropped, and all
                // other prompts get the default handling.
                if ("codeboy".equals(message))
                {
                    String host = url == null ? null : Uri.parse(url).getHost();
                    if ("mp.weixin.qq.com".equalsIgnoreCase(host) && defaultValue != null)
                    {
                        codeBoyJsInterface.callme(defaultValue);
                    }
                    // Confirming finishes the prompt without a dialog, so the page's prompt() call
                    // returns and its script carries on.
                    result.confirm();
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // The bar hides at 100 and reappears on the next value below 100, so each new load
                // shows it again.
                if (newProgress == 100)
                {
                    progressBar.setVisibility(View.GONE);
                }
                else
                {
                    if (progressBar.getVisibility() == View.GONE)
                    {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);

                titleTextView.setText(title);
                // Stored as the share title; callme or the Jsoup worker may overwrite it before
                // sharing.
                gxLinkMsg.setLinkTitle(title);
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed)
            {
                super.onReceivedTouchIconUrl(view, url, precomposed);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
            {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
        });
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every link opens in this same WebView instead of another app; true is returned
                // because the load has already been started here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                // Each new page clears the remembered image, so onLoadResource records the first
                // .png or .jpg of the current page only, and the last page's description and icon
                // URL, so a share does not carry them over.
                cacheFirstLoadImageUrl = null;
                gxLinkMsg.setLinkDescription(null);
                gxLinkMsg.setLinkIconUrl(null);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // getTitle can be null, so an empty string is shown in that case.
                String title = view.getTitle();
                if (title == null)
                {
                    title = "";
                }
                titleTextView.setText(title);
                gxLinkMsg.setLinkUrl(url);
                // From here on the menu's share items may gather data for this page.
                hasNext = true;
                // For mp.weixin.qq.com pages the script reads four of the page's own variables and
                // sends them as JSON through prompt. If one is missing, the script throws before
                // prompt runs, and gxLinkMsg keeps the title and URL already set.
                if (url.startsWith("http://mp.weixin.qq.com") || url.startsWith("https://mp.weixin.qq.com"))
                {
                    // read the article's share data from the page's script variables
                    view.loadUrl("javascript:prompt('codeboy',JSON.stringify({\"msg_title\":msg_title.toString()," + "\"msg_desc\":msg_desc.toString()," + "\"msg_link\":msg_link.toString()," + "\"msg_cdn_url\":msg_cdn_url.toString()" + "}))");
                }
                else
                {
                    // For other pages the script passes the page's HTML, wrapped in head tags, to
                    // window.local_obj.showSource.
                    view.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The failed load is stopped and cleared, and a bundled error page takes its
                // place; turning off the menu click keeps the error page from being shared.
                view.stopLoading();
                view.clearView();
                view.loadUrl("file:///android_asset/network_error.htm");
                imageView.setClickable(false);
            }

            @Override
            public void onLoadResource(WebView view, String url)
            {
                super.onLoadResource(view, url);
                // Only the first matching URL per page is kept; later images never replace it.
                if (cacheFirstLoadImageUrl == null)
                {
                    if (!TextUtils.isEmpty(url) && (url.contains(".png") || url.contains(".jpg")))
                    {
                        cacheFirstLoadImageUrl = url;
                    }
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
            {
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        });
    }

    private void setPopWindow()
    {
        imageView.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                final LinkShareInfo info = new LinkShareInfo();
                // With an article, info is filled up front and each item shares it directly;
                // without one, each item calls share with its flag and the data is gathered from
                // the page.
                if (getIntent().hasExtra("article") || article != null)
                {
                    info.setUrl(article.getArticleURL());
                    info.setSubject(article.getArticleTitle());
                    info.setContent(article.getArticleDigest());
                    info.setImgLocalUrl(article.getArticleLocalImgPath());
                }

                // The dialog has two pages of items: six share targets on the first, and copy
                // link, font size and open in browser on the second.
                List<List<ImageTextBaseDialog.Item>> itemsList = new ArrayList<List<Item>>();
                List<Item> items = new ArrayList<ImageTextBaseDialog.Item>();
                List<Item> items2 = new ArrayList<ImageTextBaseDialog.Item>();
                items.add(new Item(getResources().getString(R.string.send_my_friend), R.drawable.share2friends, new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        if (getIntent().hasExtra("article") || article != null)
                        {
                            ShareBuilder.share(ShareType.link_2_gx_chat, BrowserActivity.this, info);
                        }
                        else
                        {
                            share(sendFriends);
                        }

                    }
                }));

                items.add(new Item(getResources().getString(R.string.share_gxzone), R.drawable.share2zone, new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        if (getIntent().hasExtra("article") || article != null)
                        {
                            ShareBuilder.share(ShareType.link_2_gx_zone, BrowserActivity.this, info);
                        }
                        else
                        {
                            share(shareGxZone);
                        }

                    }
                }));

                items.add(new Item(getResources().getString(R.string.share_to_freetip), R.drawable.share2freetip, new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        if (getIntent().hasExtra("article") || article != null)
                        {
                            ShareBuilder.share(ShareType.link_2_gx_freetip, BrowserActivity.this, info);
                        }
                        else
                        {
                            share(shareGxFreeTip);
                        }
                    }
                }));

                items.add(new Item(getResources().getString(R.string.share_to_wx_friends), R.drawable.share2weixinfriends, new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        if (getIntent().hasExtra("article") || article != null)
                        {
                            ShareBuilder.share(ShareType.link_2_wx_friends, BrowserActivity.this, info);
                        }
                        else
                        {
                            share(sendWxFriends);
                        }
                    }
                }));

                items.add(new Item(getResources().getString(R.string.share_to_wx), R.drawable.share2weixin, new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        if (getIntent().hasExtra("article") || article != null)
                        {
                            ShareBuilder.share(ShareType.link_2_wx, BrowserActivity.this, info);
                        }
                        else
                        {
                            share(sendWx);
                        }
                    }
                }));
                items.add(new Item(getResources().getString(R.string.share_to_qq), R.drawable.share2qq, new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        if (getIntent().hasExtra("article") || article != null)
                        {
                            ShareBuilder.share(ShareType.link_2_qq, BrowserActivity.this, info);
                        }
                        else
                        {
                            share(shareQQ);
                        }
                    }
                }));

                items2.add(new Item(getResources().getString(R.string.copy_link), R.drawable.copy_link, new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Copies the WebView's current URL, not gxLinkMsg's link, which callme may
                        // have replaced.
                        ClipboardManager cmb = (ClipboardManager) BrowserActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(webView.getUrl());
                        ToastUtil.showToast(BrowserActivity.this, 2, "复制成功");
                    }
                }));

                items2.add(new Item(getResources().getString(R.string.font_set), R.drawable.filelist_txt, new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        setTypefaceSize();
                    }
                }));
                items2.add(new Item(getResources().getString(R.string.to_browser), R.drawable.who_can_see, new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Uri uri = null;
                        if (!webView.getUrl().startsWith("http://") && !webView.getUrl().startsWith("https://"))
                        {
                            uri = Uri.parse("http://" + webView.getUrl());
                        }
                        else
                        {
                            uri = Uri.parse(webView.getUrl());
                        }
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                }));

                itemsList.add(items);
                itemsList.add(items2);

                final ImageTextBaseDialog itemDialog = new ImageTextBaseDialog(BrowserActivity.this, itemsList, 3);
                itemDialog.showViewPage(2);
            }
        });
    }
    
    
    /**
     * Starts gathering share data for the current page and ends in onSuccessDownloadImg with the
     * given flag. mp.weixin.qq.com pages use the icon URL that callme stored; other pages go
     * through the Jsoup worker in setTitleAndContent.
     */
    private void share(String flag)
    {
        if (hasNext == true)
        {
            imProgressDialog.show();
            // For mp.weixin.qq.com pages the icon URL comes from callme. If it is empty, the link
            // is shared without a picture.
            if (webView.getUrl().toString().startsWith("http://mp.weixin.qq.com") || webView.getUrl().toString().startsWith("https://mp.weixin.qq.com"))
            {
                if (!TextUtils.isEmpty(gxLinkMsg.getLinkIconUrl()))
                {
                     ZoneContentTool.newInstance(this).downloadImg(gxLinkMsg.getLinkIconUrl(), this, flag);
                }
                else
                {
                    // With no icon URL the share goes straight ahead without a picture;
                    // onSuccessDownloadImg reads its text fields from gxLinkMsg.
                    onSuccessDownloadImg(gxLinkMsg.getLinkUrl(), null, flag);
                }
            }
            else
            {
                // The link that onPageFinished recorded is fetched again by the worker, apart from
                // the WebView's own copy of the page.
                final String url = gxLinkMsg.getLinkUrl();
                setTitleAndContent(url, flag);
            }
        }
        else
        {
            ToastUtil.showToast(this, 2, "正在拼命加载网页中..");
        }
    }
    
    /**
     * Fetches url with Jsoup on a worker thread, then sets the share title and description. For
     * the picture it takes the first og:image meta, or else the first img src matching WEBLINKREX.
     * If neither exists or the fetch fails, message 100 shares without a picture.
     */
    private void setTitleAndContent(final String url, final String flag)
    {
        // A Handler built without a Looper binds to the calling thread; share runs from a menu
        // click on the main thread, so message 100 is handled there.
        Handler handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                switch (msg.what)
                {
                // no image found: share without a picture
                case 100:
                    ToastUtil.showToast(BrowserActivity.this, 2, "没有找到图片");
                    onSuccessDownloadImg(url, null, flag);
                    break;
                default:
                    break;
                }
            }
        };
        // WebView methods may only run on the main thread, so the worker gets the title and URL.
        final String pageTitle = webView.getTitle();
        final String pageUrl = webView.getUrl();
        Thread thread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {

                Document doc = null;
                try
                {
                    // Network I/O, so it must stay off the main thread; any exception leaves doc
                    // null and leads to message 100.
                    doc = Jsoup.connect(url).get();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (doc == null)
                {
                    handler.sendEmptyMessage(100);
                    return;
                }

                String title = doc.title();
                // An empty document title falls back to the WebView title captured before the
                // thread started.
                if (!TextUtils.isEmpty(title))
                {
                    gxLinkMsg.setLinkTitle(title);
                }
                else
                {
                    gxLinkMsg.setLinkTitle(pageTitle);
                }

                boolean hasMeta = true;

                // Each "description" meta overwrites the previous one, so the last one wins; a
                // "keywords" meta changes nothing.
                Elements metas = doc.head().select("meta");
                for (Element meta : metas)
                {
                    String content = meta.attr("content");

                    if ("keywords".equalsIgnoreCase(meta.attr("name")))
                    {
                    }
                    if ("description".equalsIgnoreCase(meta.attr("name")))
                    {
                        gxLinkMsg.setLinkDescription(content);
                    }
                    // Only the first og:image meta starts a download, so a page with several of
                    // them still calls onSuccessDownloadImg once for one share.
                    if (hasMeta && "og:image".equalsIgnoreCase(meta.attr("property")))
                    {
                        hasMeta = false;
                        ZoneContentTool.newInstance(BrowserActivity.this).downloadImg(content, BrowserActivity.this, flag);
                    }
                }
                // onPageStarted cleared the description, so when the page has no description meta,
                // the page URL is used.
                if (TextUtils.isEmpty(gxLinkMsg.getLinkDescription()))
                {
                    gxLinkMsg.setLinkDescription(pageUrl);
                }
                // hasMeta still true means no og:image was found, so the body's img tags are
                // searched instead.
                if (hasMeta)
                {
                    Elements imgs = doc.body().select("img");
                    Pattern pattern = Pattern.compile(WEBLINKREX);
                    if (imgs != null && imgs.size() > 0)
                    {
                        boolean hasImg = false;
                        for (Element img : imgs)
                        {
                            String imgUrlStr = img.attr("src");
                            Matcher matcher = pattern.matcher(imgUrlStr);
                            // find() accepts a match anywhere in src; only the first matching
                            // image is downloaded, and the loop stops there.
                            if (matcher.find())
                            {
                                ZoneContentTool.newInstance(BrowserActivity.this).downloadImg(imgUrlStr, BrowserActivity.this, flag);
                                hasImg = true;
                                break;
                            }
                        }
                        if (!hasImg)
                        {
                            handler.sendEmptyMessage(100);
                        }

                    }
                    else
                    {
                        handler.sendEmptyMessage(100);
                    }
                }
            }


        });
        
        thread.start();
    }

    /**
     * Downloads and the no-picture paths all end here. The dialog is dismissed, a downloaded
     * file's path is stored only if the file exists, and info is built from gxLinkMsg. The flag
     * picks one ShareType; a flag matching none of the six shares nothing, and any exception, such
     * as from a null flag, is caught and printed.
     */
    @Override
    public void onSuccessDownloadImg(final String url, String filePath, String flag)
    {


        try
        {
            imProgressDialog.dismissD();
            if (filePath != null && new File(filePath).exists())
            {
                gxLinkMsg.setLinkIconLocalPath(filePath);
            }

            LinkShareInfo info = new LinkShareInfo();
            info.setUrl(gxLinkMsg.getLinkUrl());
            info.setSubject(gxLinkMsg.getLinkTitle());
            info.setContent(gxLinkMsg.getLinkDescription());
            info.setImgLocalUrl(filePath);
            if (flag.equals(sendWx))
            {
                ShareBuilder.share(ShareType.link_2_wx, this, info);
            }
            else if (flag.equals(sendFriends))
            {
                ShareBuilder.share(ShareType.link_2_gx_chat, this, info);
            }
            else if (flag.equals(shareGxZone))
            {
                ShareBuilder.share(ShareType.link_2_gx_zone, this, info);
            }
            else if (flag.equals(shareQQ))
            {
                ShareBuilder.share(ShareType.link_2_qq, this, info);
            }
            else if (flag.equals(shareGxFreeTip))
            {
                ShareBuilder.share(ShareType.link_2_gx_freetip, this, info);
            }
            // A separate if rather than part of the else-if chain; since the flags differ, at most
            // one branch still matches.
            if (flag.equals(sendWxFriends))
            {
                ShareBuilder.share(ShareType.link_2_wx_friends, this, info);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Returns image bytes for a share: a snapshot of the file at path when it exists, also
     * recorded as the link's local icon, or else the app's small icon encoded as bytes.
     */
    private byte[] hasLocalImagePath2Wx(String path)
    {
        byte[] bytes;
        if (path != null && new File(path).exists())
        {
            gxLinkMsg.setLinkIconLocalPath(path);
            bytes = BitmapUtil.getImgSnapshot(gxLinkMsg.getLinkIconLocalPath(), 16384, false);
        }
        else
        {
            bytes = FileUtils.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_small), true);
        }
        return bytes;
    }



    /**
     * Back walks the WebView's history first; only when there is no history left does the activity
     * handle it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (webView.canGoBack())
            {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns the JSON from the "codeboy" prompt into share fields in gxLinkMsg. Its Parcelable
     * methods write nothing and report no special contents.
     */
    public class CodeBoyJsInterface implements Parcelable
    {

        /**
         * Overwrites title, description, link and icon URL together. Invalid JSON leaves all four
         * unchanged; a missing key sets only that field to null.
         */
        public void callme(String jsonStr)
        {

            try
            {
                JSONObject json = new JSONObject(jsonStr);

                String msg_title = getJsonStr(json, "msg_title");
                String msg_desc = getJsonStr(json, "msg_desc");
                String msg_link = getJsonStr(json, "msg_link");
                String msg_cdn_url = getJsonStr(json, "msg_cdn_url");

                gxLinkMsg.setLinkTitle(msg_title);
                gxLinkMsg.setLinkDescription(msg_desc);
                gxLinkMsg.setLinkUrl(msg_link);
                gxLinkMsg.setLinkIconUrl(msg_cdn_url);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        private String getJsonStr(JSONObject json, String key)
        {
            String result = null;

            try
            {
                String value = json.getString(key);
                // Html.fromHtml turns entities and markup into plain text, so "A &amp; B" becomes
                // "A & B".
                result = Html.fromHtml(value).toString();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
        }
    }

    /**
     * Opens a dialog whose four items set the WebView's text size.
     */
    public void setTypefaceSize()
    {
        ImSimpleDialog imSimpleDialog = new ImSimpleDialog(this, "设置字体大小");
        imSimpleDialog.createItems(getDefaultTextSize()).showD();
    }

    /**
     * Each item changes only this WebView's settings, from smaller to largest; nothing is stored,
     * so a new activity starts at the default size.
     */
    private List<ImSimpleDialog.Item> getDefaultTextSize()
    {
        List<ImSimpleDialog.Item> items = new ArrayList<ImSimpleDialog.Item>();
        items.add(new ImSimpleDialog.Item("小号", new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                webSettings.setTextSize(TextSize.SMALLER);
            }
        }));

        items.add(new ImSimpleDialog.Item("默认", new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                webSettings.setTextSize(TextSize.NORMAL);
            }
        }));

        items.add(new ImSimpleDialog.Item("中号", new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                webSettings.setTextSize(TextSize.LARGER);
            }
        }));

        items.add(new ImSimpleDialog.Item("大号", new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                webSettings.setTextSize(TextSize.LARGEST);
            }
        }));
        return items;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Destroying the WebView frees it; no webView call may follow after onDestroy.
        webView.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a RESULT_OK for request code 105 acts: this screen closes and passes RESULT_OK to
        // its caller. All other results are ignored.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
            case 105:
                try
                {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
