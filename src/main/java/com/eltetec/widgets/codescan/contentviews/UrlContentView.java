/*
 * Renders a scanned link from an inflated layout with buttons to copy it or open it in a browser;
 * bindDate2View wires both only when the text is non-empty.
 */
package com.eltetec.widgets.codescan.contentviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;

/**
 * 扫描二维码之后的展现逻辑
 *
 */
public class UrlContentView extends AbstractContentView {

	private View view;

	public UrlContentView(Activity activity,String result) {
		super(activity,result);
	}

	@Override
	public View viewCreate() {
		view = LayoutInflater.from(getActivity()).inflate(R.layout.scan_code_url, null);
		bindDate2View();
		return view;
	}
	
	private void bindDate2View() {
		// Empty text leaves the inflated layout without text or click listeners.
		if(!TextUtils.isEmpty(getResult())){
			((TextView) view.findViewById(R.id.result)).setText(getResult());
			((Button) view.findViewById(R.id.copy)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { //复制文本
					ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText(getResult());
					ToastUtil.showToast(getActivity(), 0, getActivity().getResources().getString(R.string.finish_clipboard));
				}
			});
			((Button) view.findViewById(R.id.open)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { //浏览器打开链接
					try {
						Uri uri = null;
						if(getResult().startsWith("http://") || getResult().startsWith("https://")){
							uri = Uri.parse(getResult());
						}else {
							uri = Uri.parse("http://"+getResult());
						}
						Intent it = new Intent(Intent.ACTION_VIEW,uri);
						getActivity().startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

}
