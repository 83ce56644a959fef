/*
 * Opens a stored URL string in three ways: open asks for confirmation in a dialog before starting
 * the in-app BrowserActivity, directOpen starts it without asking when accept recognises a web
 * address, and openBrowser hands the URL to any app handling ACTION_VIEW under the same check.
 */
package com.eltetec.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.eltetec.res.R;
import com.eltetec.services.browser.BrowserActivity;
import com.eltetec.widgets.CustomDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpenUrlUtil {

    private String url;
    private Activity activity;

    public OpenUrlUtil(Activity activity, String url) {
        super();
        this.url = url;
        this.activity = activity;
    }

    public void open() {
        // Empty or null URLs show nothing; open does not call accept, so any non-empty text
        // reaches the dialog.
        if (!TextUtils.isEmpty(url)) {

            try {
                final CustomDialog dialogView = new CustomDialog(activity, R.layout.dialog_view, R.style.Transparent);
                dialogView.setCanceledOnTouchOutside(true);
                // 设置标题
                dialogView.setTitle("提示");
                dialogView.getTextTitle().setText("这可能是一个网址,是否打开?");
                // 设置弹窗不可取消
                dialogView.setCancelable(false);
                // 打开弹窗
                dialogView.showD();
                // 绑定确定事件
                dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialogView.dismiss();
                        try {
                            Uri uri = Uri.parse(url.toString());
                            Intent intent = new Intent(activity, BrowserActivity.class);
                            // The URL is trimmed of surrounding whitespace before it is passed on.
                            intent.putExtra("url", uri.toString().trim());
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogView.dismiss();
                    }
                });

            } catch (Exception e) {
                // Any failure while building or showing the dialog becomes a toast instead of an
                // exception.
                ToastUtil.showToast(activity, "打开失败");
            }
        }
    }

    public void directOpen() {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url.toString());
            if (accept(url.toString())) {
                Intent intent = new Intent(activity, BrowserActivity.class);
                intent.putExtra("url", uri.toString().trim());
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 判断结果为url(网址)
     *
     * @param result
     * @return: boolean
     */
    public boolean accept(String result) {
        // find() needs only a matching substring: an optional scheme or www, non-whitespace
        // non-CJK text, a dot and one of six suffixes. 'see example.com' matches, 'example.org'
        // does not, and 'foo.community' matches because text may follow the suffix.
        String WEBLINKREX = "(http://|ftp://|https://|www){0,1}[^一-龥\\s]*?\\.(com|net|cn|me|tw|fr)[^一-龥\\s]*";
        Pattern p = Pattern.compile(WEBLINKREX);
        Matcher m = p.matcher(result);
        return m.find() ? true : false;
    }

    public void openBrowser() {
        // Unlike the other two methods there is no empty check, so url must be non-null here.
        Uri uri = Uri.parse(url.toString());
        if (accept(url)) {
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(it);
        }
    }
}
