/*
 * Lets the user choose which functions are shown. A background thread builds the rows from the
 * functions XML resource and from the web apps of the user's own company host, then posts them to
 * a main-thread handler that installs the adapter. Tapping a row title flips that row's flag. The
 * confirm button writes every row's flag back through the function service, fires a change event
 * and closes the screen. Before the handler has run there is no adapter, so a confirm tap at that
 * point writes nothing.
 */
package com.eltetec.functions.set;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.Function;
import com.eltetec.res.R;
import com.eltetec.services.webapp.ProdApp;
import com.eltetec.services.webapp.ProdAppHost;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能设置界面
 */
public class FunctionSetActivity extends BaseActivity {

	private ListView listView;
	private TextView title;
	private FunctionAdapter functionAdapter;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_voice_list);
		initTopView("功能设置", getResources().getString(R.string.sure), new OnClickListener() {// 右边确定按钮事件

					@Override
					public void onClick(View v) {
						if (functionAdapter != null) {
							// getSelectNodes returns every row, not only ticked ones, so each
							// listed function is rewritten; the value stored is the negation of
							// the row's check flag.
							List<FunctionItem> list = functionAdapter.getSelectNodes();
							for (FunctionItem item : list) {
								application.getFunctionService().updateFunctionVisibility(item.getId(),
										!item.isCheck());
							}
						}
						// Fired even when no adapter exists yet, and only after all writes above.
						application.getFunctionService().fireFunChange();
						finish();
					}
				});

		listView = (ListView) findViewById(R.id.listView);

		title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				List<Function> functions = application.getFunctionService().findFunctions();
				List<FunctionItem> itemList = new ArrayList<FunctionItem>();
				XmlResourceParser xrp = getResources().getXml(R.xml.functions);
				try {
					// XML rows come first, in the resource's tag order; a function absent from the
					// XML gets no row here, and two service functions sharing an id give two rows.
					while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
						if (xrp.getEventType() == XmlResourceParser.START_TAG) {
							String tagName = xrp.getName();
							if (tagName.equals("function")) {
								String id = xrp.getAttributeValue(null, "id");
								for (Function function : functions) {
									if (function.getFunctionId().equals(id)) {
										FunctionItem item = new FunctionItem();
										item.setId(function.getFunctionId());
										// The display name comes from the tag's name attribute,
										// not from the Function entity.
										item.setName(xrp.getAttributeValue(null, "name"));
										item.setCheck(application.getFunctionService().getFunctionVisibilityForShow(
												function.getFunctionId()));
										itemList.add(item);
									}
								}
							}
						}
						xrp.next();
					}
					Map<String, Function> functionMap = new HashMap<String, Function>();
					for (Function f : functions) {
						functionMap.put(f.getFunctionId(), f);
					}
					if (application.getWebAppService().getProdAppHosts() != null) {
						for (ProdAppHost host : application.getWebAppService().getProdAppHosts()) {
							// Only the host whose instance id equals the user's company account
							// domain contributes rows.
							if (host.getId().getInstanceId()
									.equals(application.getUserPreference().getUserInfo().getCompanyAccountDomain())) {
								for (ProdApp app : host.getWebApps()) {
									// Host app id "crm" and web app id "42" give "crm_42".
									// Visibility is stored under this id, while the name comes
									// from the function whose id is the bare "42". Apps with no
									// such function are skipped.
									String realFunId = host.getId().getAppId() + "_" + app.getId();
									Function fun = functionMap.get(app.getId());
									if (fun != null) {
										FunctionItem item = new FunctionItem();
										item.setId(realFunId);
										item.setName(fun.getFunctionName());
										item.setCheck(application.getFunctionService().getFunctionVisibilityForShow(
												realFunId));
										itemList.add(item);
									}
								}
							}
						}
					}

				} catch (Exception e) {
					// Any failure stops the build early, but the rows gathered so far are still
					// posted below.
					e.printStackTrace();
				}
				Message message = new Message();
				message.obj = itemList;
				handler.sendMessage(message);
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Created during construction on the main thread, so the adapter is built and set there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			functionAdapter = new FunctionAdapter(FunctionSetActivity.this, (List<FunctionItem>) msg.obj);
			listView.setAdapter(functionAdapter);
		}
	};

	public class FunctionAdapter extends AbstractAdapter<FunctionItem> {
		private List<FunctionItem> list;

		public FunctionAdapter(Context context, List<FunctionItem> list) {
			super(context, list, R.layout.voice_set_item);
			this.list = list;
		}

		@Override
		public void convert(BaseViewHolder holder, FunctionItem item, final int position) {
			holder.setText(R.id.title, item.getName());
			CheckBox checkBox = (CheckBox) holder.getView(R.id.box);
			checkBox.setChecked(item.isCheck());
			// Only a title tap changes the stored flag; the checkbox is redrawn from that flag on
			// the next bind.
			holder.getView(R.id.title).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					selectBox(position);
				}
			});
		}

		// 切换选中状态
		public void selectBox(int position) {
			try {
				// An out-of-range position throws and is caught below, leaving every flag
				// unchanged.
				boolean isCheck = list.get(position).isCheck();
				list.get(position).setCheck(!isCheck);
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 获取全部条目
		public List<FunctionItem> getSelectNodes() {
			// The adapter's live list, so the caller sees the flags as toggled.
			return this.list;
		}
	}

	public class FunctionItem {

		private String id;
		private String name;
		private boolean check;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isCheck() {
			return check;
		}

		public void setCheck(boolean check) {
			this.check = check;
		}
	}

}
