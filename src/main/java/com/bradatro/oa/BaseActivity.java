package com.bradatro.oa;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.interfaces.IOaInterface;

/**
 * Base for screens that share the top bar layout with the ids syrenia_topview_backimg,
 * syrenia_topview_title and syrenia_topview_btnOk; call initTopView only after setContentView, or the
 * lookups return null.
 */
public class BaseActivity extends Activity implements IOaInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化TopView
	 * 
	 * @param title
	 *            标题
	 */
	protected void initTopView(String title) {
		initTopView(title, null, null);
	}

	/**
	 * 初始化TopView
	 * 
	 * @param title
	 *            标题
	 * @param menuTxt
	 *            右侧文字菜单
	 * @param onClickListener
	 *            点击监听
	 */
	protected void initTopView(String title, String menuTxt,
			View.OnClickListener onClickListener) {
		// 返回图标
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 标题
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(title);

		// 右侧文字菜单
		TextView textView = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		// The right-hand menu shows only when it has both text and a listener; either one missing
		// or empty hides it.
		if (TextUtils.isEmpty(menuTxt) || onClickListener == null) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(menuTxt);
			textView.setOnClickListener(onClickListener);
		}
	}
}
