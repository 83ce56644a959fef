/*
 * Shows a grid of FunctionItem entries and launches the one that is tapped. Items with a web app
 * id open WebAppActivity, unless a non-developer app is still downloading; in that case a toast
 * appears and the dialog stays open. Other items start an activity looked up by class name. The
 * second constructor can add a confirm text that closes the dialog and runs a callback, and it
 * sends fewer extras to WebAppActivity. When the dialog stops, the adapter's download listener is
 * removed.
 */
package com.eltetec.widgets;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.eltetec.entity.WebAppId;
import com.eltetec.functions.FunctionItem;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.StringUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.viewadapter.FunctionAdapter;
import com.eltetec.widgets.webapp.WebAppActivity;

import java.util.List;

public class FunctionActivityDialog extends BaseDialog {

	final private GridView myGrid;

	private FunctionAdapter functionAdapter;

	private TextView sureTv;

	public FunctionActivityDialog(final Activity activity,
			final List<FunctionItem> mDatas) {
		super(activity);
		
		final EltetecApplication application = (EltetecApplication) activity
				.getApplication();
		setContentView(R.layout.function_dialog);
		myGrid = (GridView) findViewById(R.id.myGrid);
		functionAdapter = new FunctionAdapter(context, mDatas);
		myGrid.setAdapter(functionAdapter);
		myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// The adapter and this handler share mDatas, so index maps directly to the
				// displayed item.
				FunctionItem info = mDatas.get(index);
				if (info.getWebAppId() != null) {
					// Developer apps skip the download check and always open directly; a
					// non-developer app that is still downloading only gets the toast.
					if (!info.isDevApp()
							&& application.getWebAppService().appDownloading(
									(WebAppId) info.getWebAppId())) {
						ToastUtil.showToast(context, "应用正在下载，请稍候");
					} else {
						Intent intent = new Intent(activity,
								WebAppActivity.class);
						intent.putExtra("id", info.getWebAppId());
						intent.putExtra("dev", info.isDevApp());
						if (!StringUtils.isEmpty(info.getUrl()))
							intent.putExtra("url", info.getUrl());
						intent.putExtra("interEnt", true);
						intent.putExtra("accountId",
								info.getInterEntAccountId());
						intent.putExtra("accountDomain",
								info.getInterEntAccountDomain());
						intent.putExtra("launchOptions", info.getParams());
						activity.startActivity(intent);
						dismissD();
					}
				} else {
					// If the class name is missing or throws ClassNotFoundException, nothing
					// starts, but the dialog still closes.
					if (info.getActivity() != null) {
						try {
							activity.startActivity(new Intent(activity, Class
									.forName(info.getActivity())));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
					dismissD();
				}

			}
		});
	}

	public FunctionActivityDialog(final Activity activity,
			final List<FunctionItem> mDatas, String sure,
			final View.OnClickListener onClickListener) {
		super(activity);
		setContentView(R.layout.function_dialog);
		myGrid = (GridView) findViewById(R.id.myGrid);
		sureTv = (TextView) findViewById(R.id.sure_tv);
		// With a null or empty sure text, the view keeps the visibility set in the layout and gets
		// no listener.
		if (!TextUtils.isEmpty(sure)) {
			sureTv.setVisibility(View.VISIBLE);
			sureTv.setText(sure);
			sureTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is closed before onClickListener runs.
					dismissD();
					onClickListener.onClick(sureTv);
				}
			});
		}
		functionAdapter = new FunctionAdapter(context, mDatas);
		myGrid.setAdapter(functionAdapter);
		final EltetecApplication application = (EltetecApplication) activity
				.getApplication();
		myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {

				FunctionItem info = mDatas.get(index);

				if (info.getWebAppId() != null) {
					if (!info.isDevApp()
							&& application.getWebAppService().appDownloading(
									(WebAppId) info.getWebAppId())) {
						ToastUtil.showToast(activity, "应用正在下载，请稍候");
					} else {
						Intent intent = new Intent(activity,
								WebAppActivity.class);
						intent.putExtra("id", info.getWebAppId());
						intent.putExtra("dev", info.isDevApp());
						if (!StringUtils.isEmpty(info.getUrl()))
							intent.putExtra("url", info.getUrl());
						intent.putExtra("launchOptions", info.getParams());
						activity.startActivity(intent);
						dismissD();
					}
				} else {
					if (info.getActivity() != null) {
						try {
							activity.startActivity(new Intent(activity, Class
									.forName(info.getActivity())));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
					dismissD();
				}
			}
		});
	}

	@Override
	protected void createView() {
	}

	@Override
	protected void onStop() {
		// This runs on every stop, so the adapter's download listener is detached each time the
		// dialog stops.
		super.onStop();
		if (functionAdapter != null) {
			functionAdapter.removeAppDownloadListener();
		}
	}

}
