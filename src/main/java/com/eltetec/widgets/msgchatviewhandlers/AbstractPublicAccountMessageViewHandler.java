/*
 * Renders a chat row for a public-account article message and keeps its thumbnails in step with
 * the files downloaded for it. bindMessage stamps the row with the message id and time, then
 * bindViews reads the articles from the message and builds either a single card or a header card
 * followed by a list of rows. Thumbnail paths are looked up in a JSON map stored in string
 * attribute 110 of the message. A missing path starts downMsgImg on a background thread, which
 * saves the file, records the path in that map and in the stored message content, and calls
 * onSuccessDownloadImg on the UI thread to rebind the row if it still shows the same message.
 * Tapping an article opens BrowserActivity, and a long press opens a dialog of share, copy and
 * open-in-browser actions. Subclasses supply the sender icon, the sender name and whether to show
 * the sender.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.publicaccount.Article;
import com.eltetec.chat.publicaccount.ArticleMsg;
import com.eltetec.chat.publicaccount.DownloadImgListener;
import com.eltetec.chat.publicaccount.PublicAccountService;
import com.eltetec.chat.zone.activitys.GxZoneAddMessageLinkSendActivity;
import com.eltetec.entity.GxLinkMsg;
import com.eltetec.entity.MessageContent;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.browser.BrowserActivity;
import com.eltetec.utils.BitmapCache;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.share.LinkShareInfo;
import com.eltetec.utils.share.ShareBuilder;
import com.eltetec.utils.share.ShareType;
import com.eltetec.widgets.ImSimpleDialog;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements DownloadImgListener so bindViews can pass the handler itself to downMsgImg and
 * receive the finished download on the UI thread.
 */
public abstract class AbstractPublicAccountMessageViewHandler extends AbstractMessageViewHandler implements DownloadImgListener {
    /**
     * The adapter given to the constructor; bindViews looks the message up through it, and
     * onSuccessDownloadImg replaces the entry in its message list before rebinding.
     */
    private ChatMessageAdapter adapter;
    /**
     * Container that is emptied and refilled on every bind. Its tag holds the id of the bound
     * message, which onSuccessDownloadImg compares so that a download finishing after the row was
     * reused is ignored.
     */
    private LinearLayout lin_name;
    private BitmapCache bitmapCache;
    /**
     * Inflated once per handler and returned by getView, so each handler instance owns exactly one
     * row view.
     */
    private View convertView;

    /**
     * Its tag also carries the message Date, which the single-article card reads to show the day.
     */
    private TextView messageTime;//消息时间

    /**
     * URLs this handler has already started fetching. Entries are not removed in this file, so one
     * handler requests each URL at most once.
     */
    private List<String> currentDownloadImg = new ArrayList<String>();
    /**
     * BitmapCache calls this after decoding, possibly off the UI thread, so the bitmap is posted
     * to the UI thread before it touches the view.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(final View view, final Bitmap bitmap,
                              final String sourcePath) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (view != null && view instanceof ImageView) {
                            String viewPath = (String) view.getTag();
                            if (bitmap == null
                                    || TextUtils.isEmpty(sourcePath))
                                return;
                            // bindImage tags the ImageView with the requested path before decoding
                            // starts. If the view has since been rebound to another path, the tag
                            // no longer matches and the stale bitmap is dropped.
                            if (sourcePath.equals(viewPath)) {
                                ((ImageView) view).setImageBitmap(bitmap);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }
    };

    public AbstractPublicAccountMessageViewHandler(ChatMessageAdapter adapter) {
        this.adapter = adapter;
        // The row layout is inflated with a null parent, so the adapter decides where the view is
        // attached.
        convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.public_account_article_item, null);
        dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        messageTime = (TextView) convertView.findViewById(R.id.time_tv);
        lin_name = (LinearLayout) convertView.findViewById(R.id.lin_name);
        bitmapCache = new BitmapCache(activity);
    }

    /**
     * Calls super first, then sets the lin_name and messageTime tags before bindViews, because
     * both the rebuild and the later download callbacks read them. Any exception is swallowed,
     * which can leave the row only partly rebuilt.
     */
    @Override
    public void bindMessage(final MessageProperties message, int position, ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);
        try {
            lin_name.setTag(message.getId());
            messageTime.setVisibility(View.VISIBLE);
            // The pattern gives the month and day without leading zeros followed by 24-hour time,
            // such as 3月7日 09:05.
            messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "M月d日 HH:mm"));
            messageTime.setTag(message.getMsgTime());
            bindViews(message.getId());
        } catch (Exception e) {
        }
    }

    /**
     * 绑定视图
     *
     * @param msgId 消息id
     * @throws Exception
     */
    private boolean bindViews(final String msgId) throws Exception {

        // Returns true when the adapter has no such message, false in every other case, including
        // a successful bind.
        final Message m = adapter.getMessage(msgId);

        if (m == null) {
            return true;
        }

        // Starts as an empty map, so when attribute 110 is absent no key matches and every
        // thumbnail goes to download.
        JSONObject pathObject = new JSONObject();
        String pathStr = m.getStringAttribute(110);
        if (pathStr != null)
            pathObject = new JSONObject(pathStr);

        // A null result (nothing parsed as an article message) returns before lin_name is cleared,
        // so the old content stays visible.
        final ArticleMsg articleMsg = PublicAccountService.getInstance(activity).getArticleFromMsg(m);

        if (articleMsg == null) {
            return false;
        }
        // The row view is reused across messages, so the previous message's cards must be removed
        // first.
        lin_name.removeAllViews();
        // More than one article gives a header card for article 0 plus one row per remaining
        // article. Otherwise article 0 alone fills a larger card. An empty list makes get(0)
        // throw, and bindMessage's catch absorbs it.
        if (articleMsg.getArticleList().size() > 1) {

            View itemView = LayoutInflater.from(activity).inflate(R.layout.public_account_chat_item, null);
            ImageView article_top_icon = (ImageView) itemView.findViewById(R.id.article_top_icon);
            TextView top_title = (TextView) itemView.findViewById(R.id.top_title);
            LinearLayout content_layout = (LinearLayout) itemView.findViewById(R.id.content_layout);
            RelativeLayout clickLayout = (RelativeLayout) itemView.findViewById(R.id.first_view);
            top_title.setText(articleMsg.getArticleList().get(0).getArticleTitle());

            // The map key must be the same URL passed to downMsgImg, because the download stores
            // the path under that URL. Here the header uses the full thumbnail URL, while list
            // rows use the plain thumbnail URL.
            if (pathObject.has(articleMsg.getArticleList().get(0).getArticleThumbFullUrl())) {
                String path = pathObject.getString(articleMsg.getArticleList().get(0).getArticleThumbFullUrl());
                // A key that is present but points to a deleted file binds nothing and, because
                // the download sits in the else branch, starts no new download.
                if (path != null && new File(path).exists()) {
                    // 256 * 1024 caps the decoded image at 262144 pixels. The header passes cut as
                    // false and the list rows pass true.
                    bindImage(article_top_icon, path, 256 * 1024, false);
                    // Recording the local path lets the share actions attach the image file
                    // instead of only its URL.
                    articleMsg.getArticleList().get(0).setArticleLocalImgPath(path);
                }
            } else {
                downMsgImg(msgId, articleMsg.getArticleList().get(0).getArticleThumbFullUrl(), this);
            }

            clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startBrowserActivity(articleMsg.getArticleList().get(0));
                }
            });

            clickLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onLongClickDialog(articleMsg.getArticleList().get(0));
                    // Returning true consumes the long press, so the release is not also handled
                    // as a click.
                    return true;
                }
            });

            // Starts at 1 because article 0 is already the header. With three articles, this adds
            // two rows beneath the header.
            for (int i = 1; i < articleMsg.getArticleList().size(); i++) {
                final Article article = articleMsg.getArticleList().get(i);
                View view = LayoutInflater.from(activity).inflate(R.layout.public_account_article_item_right_img, null);
                // The click handlers read the article back from the tag rather than from the loop
                // variable.
                view.setTag(article);
                TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
                title_tv.setText(article.getArticleTitle());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startBrowserActivity((Article) view.getTag());
                    }
                });

                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onLongClickDialog((Article) view.getTag());
                        return true;
                    }
                });

                if (pathObject.has(article.getArticleThumbUrl())) {
                    String path = pathObject.getString(article.getArticleThumbUrl());
                    if (path != null && new File(path).exists()) {
                        bindImage((ImageView) view.findViewById(R.id.article_img), path, 256 * 1024, true);
                        article.setArticleLocalImgPath(path);
                    }
                } else {
                    downMsgImg(msgId, article.getArticleThumbUrl(), this);
                }

                content_layout.addView(view);
                // A divider follows each row except the last. With getEssaySize() of 3, i = 1 adds
                // a divider (2 < 3) and i = 2 does not (3 < 3 is false).
                if (i + 1 < articleMsg.getEssaySize()) {
                    View viewLine = new View(activity);
                    // One dip is converted to pixels for the current density, so the line stays
                    // equally thin on every screen.
                    viewLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PxUtil.dip2px(activity, 1)));
                    viewLine.setBackgroundResource(R.drawable.nr_line);
                    content_layout.addView(viewLine);
                }

            }

            lin_name.addView(itemView);
        } else {

            View view = LayoutInflater.from(activity).inflate(R.layout.public_account_chat_first_item, null);

            TextView titleTextView = (TextView) view.findViewById(R.id.title_first_item);
            TextView timeTextView = (TextView) view.findViewById(R.id.time_first_item);
            ImageView articleImage = (ImageView) view.findViewById(R.id.article_top_icon);
            TextView contentTextView = (TextView) view.findViewById(R.id.content_first_item);

            titleTextView.setText(articleMsg.getArticleList().get(0).getArticleTitle());
            contentTextView.setText(articleMsg.getArticleList().get(0).getArticleDigest());
            // Relies on the Date that bindMessage stored in the tag, which is still present when a
            // download callback triggers a rebind. Only the month and day are shown here.
            if (messageTime.getTag() != null)
                timeTextView.setText(DateUtil.dateToString((Date) messageTime.getTag(), "M月d日"));

            // Same lookup as the header branch, keyed by the full thumbnail URL of article 0.
            if (pathObject.has(articleMsg.getArticleList().get(0).getArticleThumbFullUrl())) {
                String path = pathObject.getString(articleMsg.getArticleList().get(0).getArticleThumbFullUrl());
                if (path != null && new File(path).exists()) {
                    bindImage(articleImage, path, 256 * 1024, false);
                    articleMsg.getArticleList().get(0).setArticleLocalImgPath(path);
                }
            } else {
                downMsgImg(msgId, articleMsg.getArticleList().get(0).getArticleThumbFullUrl(), this);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startBrowserActivity(articleMsg.getArticleList().get(0));
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onLongClickDialog(articleMsg.getArticleList().get(0));
                    return true;
                }
            });

            lin_name.addView(view);
        }

        // Reached after either layout has been added to lin_name.
        return false;
    }

    /**
     * 跳转网页
     *
     * @param article
     */
    private void startBrowserActivity(Article article) {
        // Any failure, such as a null article URL reaching trim(), is printed and the tap does
        // nothing.
        try {
            Intent intent = new Intent(activity, BrowserActivity.class);
            // Trimming removes surrounding whitespace so it does not end up in the URL handed to
            // the browser.
            intent.putExtra("url", article.getArticleURL().trim());
            // putExtra accepts the Article only as a Serializable or Parcelable, so Article must
            // stay one of those for this call to compile.
            intent.putExtra("article", article);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onLongClickDialog(final Article article) {
        // Public so that long-press handlers and subclasses can open the same action list for any
        // article.
        new ImSimpleDialog(activity, "请选择").createItems(getDefaultTextShareItems2PublicAccount(article)).showD();
    }

    /**
     * 文本转发
     *
     * @return
     */
    private List<ImSimpleDialog.Item> getDefaultTextShareItems2PublicAccount(final Article article) {
        // Seven items in display order: five share targets, copy link, and open in an external
        // browser. Each listener captures the article, so it acts on the article that was
        // long-pressed.
        List<ImSimpleDialog.Item> items = new ArrayList<ImSimpleDialog.Item>();
        items.add(new ImSimpleDialog.Item(activity.getResources().getString(R.string.send_my_friend), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkShareInfo info = new LinkShareInfo();
                info.setUrl(article.getArticleURL());
                info.setSubject(article.getArticleTitle());
                info.setContent(article.getArticleDigest());
                // Null until bindViews or a finished download sets the local thumbnail path, so a
                // share made before then carries no image file.
                info.setImgLocalUrl(article.getArticleLocalImgPath());
                ShareBuilder.share(ShareType.link_2_gx_chat, activity, info);
            }
        }));

        items.add(new ImSimpleDialog.Item(activity.getResources().getString(R.string.share_gxzone), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // This share passes both the remote thumbnail URL and the local path, so the
                    // target screen has an image even when no file exists yet.
                    GxLinkMsg gxLinkMsg = new GxLinkMsg();
                    gxLinkMsg.setLinkUrl(article.getArticleURL());
                    gxLinkMsg.setLinkTitle(article.getArticleTitle());
                    gxLinkMsg.setLinkDescription(article.getArticleDigest());
                    gxLinkMsg.setLinkIconUrl(article.getArticleThumbUrl());
                    gxLinkMsg.setLinkIconLocalPath(article.getArticleLocalImgPath() == null ? null : article.getArticleLocalImgPath());

                    Intent intentStart = new Intent(activity, GxZoneAddMessageLinkSendActivity.class);
                    // The target activity reads the link under the key "gxLinkMsg".
                    intentStart.putExtra("gxLinkMsg", gxLinkMsg);
                    activity.startActivity(intentStart);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));

        items.add(new ImSimpleDialog.Item(activity.getResources().getString(R.string.share_to_freetip), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkShareInfo info = new LinkShareInfo();
                info.setUrl(article.getArticleURL());
                info.setSubject(article.getArticleTitle());
                info.setContent(article.getArticleDigest());
                info.setImgLocalUrl(article.getArticleLocalImgPath());
                // Same link info as the chat share; only the ShareType passed to ShareBuilder
                // differs.
                ShareBuilder.share(ShareType.link_2_gx_freetip, activity, info);
            }
        }));
        items.add(new ImSimpleDialog.Item(activity.getResources().getString(R.string.share_to_wx), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkShareInfo info = new LinkShareInfo();
                info.setUrl(article.getArticleURL());
                info.setSubject(article.getArticleTitle());
                info.setContent(article.getArticleDigest());
                info.setImgLocalUrl(article.getArticleLocalImgPath());
                ShareBuilder.share(ShareType.link_2_wx, activity, info);
            }
        }));
        items.add(new ImSimpleDialog.Item(activity.getResources().getString(R.string.share_to_qq), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkShareInfo info = new LinkShareInfo();
                info.setUrl(article.getArticleURL());
                info.setSubject(article.getArticleTitle());
                info.setContent(article.getArticleDigest());
                info.setImgLocalUrl(article.getArticleLocalImgPath());
                ShareBuilder.share(ShareType.link_2_qq, activity, info);
            }
        }));

        items.add(new ImSimpleDialog.Item(activity.getResources().getString(R.string.copy_link), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 得到剪贴板管理器
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                cmb.setText(article.getArticleURL());
                ToastUtil.showToast(activity, 2, "复制成功");
            }
        }));

        items.add(new ImSimpleDialog.Item(activity.getResources().getString(R.string.to_browser), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri;
                if (article.getArticleURL().startsWith("http://") || article.getArticleURL().startsWith("https://")) {
                    uri = Uri.parse(article.getArticleURL());
                } else {
                    uri = Uri.parse("http://" + article.getArticleURL());
                }
                // ACTION_VIEW with an http or https URI lets the system choose an app that can
                // open the link.
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(it);
            }
        }));
        return items;
    }

    /**
     * 设置发送者头像
     *
     * @param viewItem
     * @param position
     * @param adapter
     * @param senderIconImageView
     */
    public abstract void getSenderIcon(MessageProperties viewItem, int position, ChatMessageAdapter adapter, ImageView senderIconImageView);

    /**
     * 获取发送者名字
     *
     * @param viewItem
     * @param position
     * @param adapter
     */
    public abstract String getSenderName(MessageProperties viewItem, int position, ChatMessageAdapter adapter);

    /**
     * 是否显示发送者名字
     *
     * @return
     */
    public abstract boolean isShowSender();

    /**
     * Always the single view built in the constructor; bindMessage only changes its contents.
     */
    @Override
    public View getView() {
        return convertView;
    }

    @Override
    public void onSuccessDownloadImg(String msgId, final String url, final String filePath) {
        // The row may have been rebound to a different message while the download ran; in that
        // case the result is ignored here, although its path is already saved in the message.
        String id = (String) lin_name.getTag();
        if (id == null || !id.equals(msgId))
            return;

        if (url == null || filePath == null || !new File(filePath).exists())
            return;
        try {
            // Reloads the message from the message service because that copy holds the updated
            // attribute 110 written by the download thread.
            Message message = application.getMessageService().getMessage(msgId);
            if (message == null)
                return;
            // Finds the adapter entry with the same id and replaces it before rebinding, so the
            // adapter's list holds the copy with the new path. If the message is not in the list,
            // nothing is rebound.
            for (int i = 0; i < adapter.getMessageList().size(); i++) {
                if (message.getId().toString().equals(adapter.getMessageList().get(i).getId().toString())) {
                    adapter.getMessageList().set(i, message);
                    bindViews(msgId);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Sets the tag before displayBmp so the callback can tell whether this view still wants this
     * path when the bitmap arrives.
     */
    private void bindImage(ImageView ivImage, String imgPath, int MAXNUMOFPIXELS, boolean cut) {
        try {
            ivImage.setTag(imgPath);
            bitmapCache.displayBmp(ivImage, imgPath, MAXNUMOFPIXELS, cut, callback);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 下载图片
     */
    public void downMsgImg(final String msgId, final String url, final DownloadImgListener downloadImgListener) {

        // A repeat request for a URL already started by this handler returns at once. This also
        // stops the rebind after a download from starting another fetch for a URL that is still
        // missing.
        if (currentDownloadImg.contains(url)) return;
        currentDownloadImg.add(url);
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // Each download goes to a new file named by a random UUID, so repeated or
                    // concurrent downloads never share a file.
                    File file = application
                            .getFileService()
                            .creatImPhotoReceiveFile(
                                    UUID.randomUUID().toString());
                    if (file == null)
                        return;
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // Nothing is fetched unless external storage is mounted; the empty file
                    // created above is left in place.
                    if (!Environment.MEDIA_MOUNTED.equals(Environment
                            .getExternalStorageState()) || file == null) {
                        return;
                    }

                    HttpURLConnection conn = null;
                    URL serverUrl = null;

                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        try {
                            // A malformed URL throws MalformedURLException, a subclass of
                            // IOException, so this catch ends the download quietly.
                            serverUrl = new URL(url);
                        } catch (IOException e) {
                            return;
                        }
                        conn = (HttpURLConnection) serverUrl.openConnection();

                        // Both connecting and each read give up after 30 seconds; the resulting
                        // IOException is caught below and no callback is made.
                        conn.setConnectTimeout(30000);
                        conn.setReadTimeout(30000);

                        conn.setRequestMethod("GET");
                        conn.setRequestProperty("Connection", "close");
                        conn.setRequestProperty("x-client", "Android");
                        conn.setDoOutput(false);
                        conn.setDoInput(true);

                        conn.connect();
                        in = conn.getInputStream();

                        out = new FileOutputStream(file);
                        conn.getContentLength();
                        // A 20 KB (20480-byte) buffer, so a 50000-byte image is copied in at least
                        // three reads.
                        byte data[] = new byte[1024 * 20];
                        int count;
                        while ((count = in.read(data)) != -1) {
                            out.write(data, 0, count);
                        }
                        // Checked after the copy because the remaining steps need the activity to
                        // reach the UI thread.
                        if (activity == null)
                            return;

                        //修改本地数据
                        Message message = application.getMessageService().getMessage(msgId);
                        if (message != null) {
                            String pathStr = message.getStringAttribute(110);
                            JSONObject jsonObject = new JSONObject();
                            if (pathStr != null)
                                jsonObject = new JSONObject(pathStr);
                            jsonObject.put(url, file.getAbsolutePath());

                            message.setStringAttribute(110, jsonObject.toString());
                            // The serialized message replaces the MSG_CONTENT column of the row
                            // whose MSG_ID matches, so the path is still there when the message is
                            // loaded again.
                            byte[] content = message.toByteArray(4);
                            ContentValues cv = new ContentValues();
                            cv.put("MSG_CONTENT", content);

                            if (activity == null)
                                return;
                            application.getEntityManager().update(
                                    MessageContent.class, cv,
                                    QueryWhereUtil.toWhereClause("MSG_ID"),
                                    new Object[]{msgId});

                            // The listener rebuilds views, so it is called on the UI thread, and
                            // only after the database update has finished.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadImgListener.onSuccessDownloadImg(msgId, url, file.getAbsolutePath());
                                }
                            });
                        }
                    } catch (IOException ex) {
                        if (conn != null) {
                            conn.getHeaderField("x-time-out");
                        }
                    } finally {
                        // Runs after success, failure and early returns alike, so the streams and
                        // the connection are always released.
                        try {
                            if (in != null) {
                                in.close();
                            }
                            if (out != null) {
                                out.close();
                            }
                            if (conn != null) {
                                conn.disconnect();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        // Marked as a daemon so a pending download does not keep the runtime from shutting down.
        t.setDaemon(true);
        t.start();
    }
}
