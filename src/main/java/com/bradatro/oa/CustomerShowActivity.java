/*
 * Shows one customer, read from the local content provider by the "CustomerId" extra, as a table
 * of title/value rows. The configured menu list in XmlUtil.customerMenuShowList decides which
 * fields appear, in what order and under what titles. onCreate calls initCustomer, which queries
 * the row, turns it into JSON and a Customer, then hands the JSON to initView. initView adds one
 * row per entry through addView and ends with an update button. Rows for phone, website, email and
 * coordinates are made clickable. Returning RESULT_OK from the update screen (request 3001)
 * rebuilds everything, and a successful location upload through loadSignLog saves x/y through
 * saveLocationToDb and redraws the table.
 */
package com.bradatro.oa;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.bradatro.andriodddit.ui.BeanBindObject;
import com.bradatro.andriodddit.utils.Utils;
import com.eltetec.utils.LocationUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.provider.CustomerConfigurationMenuShow;
import com.eltetec.utils.EmailUtil;
import com.bradatro.oa.util.ExceptionDialog;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.OpenUrlUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.util.XmlUtil;
import com.bradatro.oa.widget.CallPhoneDialog;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * 客户展示
 */
public class CustomerShowActivity extends BaseActivity implements IOaInterface {

	/**
	 * Container every row is appended to; initView fills it, and saveLocationToDb empties it
	 * before rebuilding so rows are not doubled.
	 */
	private TableLayout tableLayout;
	/**
	 * Built from the queried JSON; it is passed to the update screen and has x/y overwritten after
	 * a location save.
	 */
	private Customer customer;
	private OaApplication mApp;
	/**
	 * Filled when the briefName row is added and read by the phone dialog only at click time, so
	 * it is set by then whatever order the rows come in.
	 */
	private String mCompanyName; //公司名称

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A missing extra still lets the rest of the try block run after finish() is
			// requested.
			if (!getIntent().hasExtra("CustomerId")) {
				ToastUtil.showToast(CustomerShowActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
				finish();
			}
			mApp = (OaApplication) getApplication();
			initCustomer();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 初始化界面*/
	private void initCustomer() throws Exception {
		setContentView(R.layout.client_show_activity);
		// Falls back to 0 when the extra is absent; being a Long, the id is concatenated into the
		// where clause as a number.
		Long id = getIntent().getLongExtra("CustomerId", 0);
		String where = "id = " + id;
		Cursor c = getContentResolver().query(Customer.CONTENT_URI, null, where, null, null);
		JSONObject jsonObject = Customer.getJsonFromDb(c, Customer.JSONaRRaTTRIBUTE);
		// The customer object and the JSON both come from the same cursor, so the table and the
		// update screen show the same data.
		customer = JsonAnalysis.GetClientFromJson(this, jsonObject, false);
		initView(jsonObject);
	}

	private void initView(final JSONObject jsonObject) {
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.customer_detial));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);

		tableLayout = (TableLayout) findViewById(R.id.clientshow_tablayout);
		// 加载在设置中所设置的菜单列表
		ArrayList<CustomerConfigurationMenuShow> customerMenuList = XmlUtil.customerMenuShowList;
		ArrayList<String> fieldNameList = new ArrayList<String>();
		ArrayList<String> titleNameList = new ArrayList<String>();
		// 加载fieldName，titleName
		for (CustomerConfigurationMenuShow cItem : customerMenuList) {
			// Items with a null entry or an empty field or title are skipped together, keeping the
			// two lists index-aligned so field i always pairs with title i.
			if (null != cItem && !TextUtils.isEmpty(cItem.getFieldName()) && !TextUtils.isEmpty(cItem.getTitleName())) {
				fieldNameList.add(cItem.getFieldName());
				titleNameList.add(cItem.getTitleName());
			}
		}
		// A LinkedHashMap keeps insertion order, so rows appear in the order the helper fills it,
		// keyed by display title.
		LinkedHashMap<String, String> customerMap = JsonAnalysis.GetCustomerShowWithTitle(this,
				jsonObject, fieldNameList, titleNameList, false);
		for (Entry<String, String> entry : customerMap.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// Entries with an empty title or value produce no row at all.
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
				addView(key, value);
			}
		}
		// Added after all rows so the button sits at the bottom of the table.
		addBottonBtnView();

	}

	// 添加内容
	public void addView(final String key, final String value) {

		// The menu list is rescanned for every row to find which configured field this row's title
		// belongs to.
		ArrayList<CustomerConfigurationMenuShow> customerMenuList = XmlUtil.customerMenuShowList;
		// 完全填充TableLayout
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		getWindowManager().getDefaultDisplay().getHeight();

		TableRow tr = new TableRow(this);
		// 给TableRow的内容添加一个TextView
		TextView textView = new TextView(this);
		textView.setTextColor(Color.parseColor(getResources().getString(R.string.txt_color)));
		textView.setPadding(0, Utils.dip2px(this, 13), 0, Utils.dip2px(this, 13));
		textView.setTextSize(getResources().getInteger(R.integer.edit_text_size));
		LayoutParams lp1 = new LayoutParams();
		lp1.leftMargin = Utils.dip2px(this, 10);
		// Label column is a fixed 70dp wide after a 10dp left margin.
		lp1.width = Utils.dip2px(this, 70);
		lp1.height = LayoutParams.WRAP_CONTENT;
		textView.setLayoutParams(lp1);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(key);
		tr.addView(textView);
		// 给TableRow的内容添加一个TextView(显示对应的内容)
		TextView textView2 = new TextView(this);
		textView2.setTextSize(getResources().getInteger(R.integer.edit_text_size));
		textView2.setPadding(Utils.dip2px(this, 10), Utils.dip2px(this, 13),
				Utils.dip2px(this, 10), Utils.dip2px(this, 13));
		// Value column takes 70% of the screen width, rounded: on a 1080 px wide screen that is
		// 756 px.
		textView2.setWidth((int) Math.rint(screenWidth * 0.7));
		textView2.setHeight(LayoutParams.WRAP_CONTENT);
		textView2.setSingleLine(false);
		textView2.setGravity(Gravity.CENTER_VERTICAL);
		textView2.setText(value);
		textView2.setTag(value);

		// 判断title键下的内容，设置打电话下划线
		for (CustomerConfigurationMenuShow cItem : customerMenuList) {

			// The row is identified by comparing its title with each configured item's title; the
			// item's field name then selects the styling and click action.
			if (cItem.getFieldName().equals("briefName")) {
				if (key.equals(cItem.getTitleName())) {
					if (!TextUtils.isEmpty(value)) {
						mCompanyName = value;
					}
				}

			} else if (cItem.getFieldName().equals("phone")) {
				if (key.equals(cItem.getTitleName())) {
					textView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					textView2.setTextSize(17);
					textView2
							.setTextColor(Color.parseColor(getResources().getString(R.string.syrenia_static_color_normal)));
					textView2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(value)) {
								// The dialog receives the displayed number and the company name
								// captured from the briefName row.
								CallPhoneDialog callPhoneDialog = new CallPhoneDialog(CustomerShowActivity.this, value, mCompanyName);
								callPhoneDialog.setCanceledOnTouchOutside(true);
								callPhoneDialog.showD();
							}
						}
					});
				}
			} else if (cItem.getFieldName().equals("website")) {
				if (key.equals(cItem.getTitleName())) {
					// Website rows get styling and a click action only when the value is
					// non-empty, unlike phone rows, which are styled unconditionally.
					if (!TextUtils.isEmpty(value)) {
						textView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						textView2.setTextSize(17);
						textView2.setTextColor(Color.parseColor(getResources().getString(R.string.syrenia_static_color_normal)));

						textView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								new OpenUrlUtil(CustomerShowActivity.this, value).open();

							}

						});
					}
				}

			} else if (cItem.getFieldName().equals("email")) {
				// Email rows are styled unconditionally but only get a click handler when the
				// value is non-empty.
				if (key.equals(cItem.getTitleName())) {
					textView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					textView2.setTextSize(17);
					textView2.setTextColor(Color.parseColor(getResources().getString(R.string.syrenia_static_color_normal)));

					if (!TextUtils.isEmpty(value)) {
						textView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(value)) {
									EmailUtil.sendEmail(CustomerShowActivity.this, value);
								}
							}
						});
					}
				}
			}

		}

		//判断是否为经度与纬度，设置成超链接
		if (key.equals(getResources().getString(R.string.longitude_and_latitude))) {
			// Matched by the localized coordinate label rather than by a configured field name.
			try	{
				textView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				textView2.setTextSize(17);
				textView2.setTextColor(Color.parseColor(getResources().getString(R.string.syrenia_static_color_normal)));
				textView2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(value)) {
							try {
								// The value is split at its first comma and each half scaled by
								// one million and truncated, e.g. "116.397128,39.916527" gives
								// 116397128 and 39916527; with no comma substring(0, -1) throws
								// and the catch makes the tap do nothing.
								String xCoord = value.substring(0, value.indexOf(","));
								String yCoord = value.substring(value.indexOf(",") + 1, value.length());
								double x = Double.parseDouble(xCoord) * 1e6;
								double y = Double.parseDouble(yCoord) * 1e6;
								LocationUtil locationUtil = new LocationUtil(CustomerShowActivity.this, (int)x, (int)y, "客户位置");
								locationUtil.showMap();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				});
			} catch (Exception e) {}
		}
		// Attached only after the loop so all styling and listeners are in place.
		tr.addView(textView2);
		// 把TableRow添加至TableLayout
		tableLayout.addView(tr);
		// Separator under each row: 3 px high with 10 px left and 100 px right margins, raw pixels
		// rather than dp.
		View v2 = new View(this);
		LayoutParams lp3 = new LayoutParams();
		lp3.width = LayoutParams.FILL_PARENT;
		lp3.height = 3;
		lp3.leftMargin = 10;
		lp3.rightMargin = 100;
		v2.setLayoutParams(lp3);
		v2.setBackgroundResource(R.drawable.nr_line);
		tableLayout.addView(v2);
	}

	/**
	 * Inflates the shared button layout and reveals only its second button as the update action.
	 */
	public void addBottonBtnView() {
		TableRow row = new TableRow(this);

		View bottomView = this.getLayoutInflater().inflate(R.layout.syrenia_button, null);
		Button buttonUpd = (Button) bottomView.findViewById(R.id.syrenia_btn_2);
		buttonUpd.setVisibility(View.VISIBLE);
		buttonUpd.setText(getResources().getString(R.string.update_customers));
		LayoutParams lp = new LayoutParams();
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		// Placed in column 0 spanning three columns so it is not squeezed into the label column.
		lp.column = 0;
		lp.span = 3;
		lp.bottomMargin = Utils.dip2px(this, 3);
		lp.topMargin = Utils.dip2px(this, 2);
		lp.rightMargin = Utils.dip2px(this, 5);
		lp.leftMargin = Utils.dip2px(this, 3);

		bottomView.setLayoutParams(lp);
		row.addView(bottomView);
		tableLayout.addView(row);

		buttonUpd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BeanBindObject bo = new BeanBindObject(customer);
				Intent intent = new Intent(CustomerShowActivity.this, CustomerUpdateActivity.class);
				intent.putExtra("binding_object_extra", bo);
				// Request code 3001 is the one onActivityResult reacts to; the customer travels
				// wrapped in a BeanBindObject under "binding_object_extra".
				startActivityForResult(intent, 3001);
			}
		});
	}

	/**上传客户位置，成功后保存到数据库*/
	private void loadSignLog(final String dataLocation) {
		// Expects "first_second"; an index greater than zero requires an underscore that is not
		// the first character, otherwise nothing is sent. "39.9_116.4" sends x="39.9", y="116.4"
		// with the customer id.
		if (dataLocation.indexOf("_") > 0) {
			String latitude = dataLocation.substring(0, dataLocation.indexOf("_"));
			String longitude = dataLocation.substring(dataLocation.indexOf("_") + 1, dataLocation.length());
			JSONObject params = JsonAnalysis.toJsonObject("x", latitude, "y", longitude, "id", customer.getId());
			ServiceInvokers serviceInvokers = new ServiceInvokers();
			serviceInvokers.invoke(this, "crmUpdateCustomerLocation", params, getResources().getString(R.string.loading),
					new SuccessCallback<JSONObject>() {
						@Override
						public void onSuccess(JSONObject ret) {
							// Local storage happens only after the server call succeeds, so the
							// database follows the server.
							saveLocationToDb(dataLocation);
						}
					}, new FailureCallback() {
						@Override
						public void onFailure(Throwable e) {
							// On failure nothing is written locally; the error is logged and a
							// toast is shown.
							Log.d("Error", "Error", e);
							ToastUtil.showToast(CustomerShowActivity.this, 0, getResources().getString(R.string.get_location_fail));
						}
					});
		}
	}

	/**保存定位信息到数据库*/
	protected void saveLocationToDb(String dataLocation) {
		// When the application reports being disconnected, the method does nothing, with no
		// message.
		if (!mApp.isDisConnected()) {
			// Parses the same underscore format; a non-numeric half throws NumberFormatException.
			Double latitude = Double.parseDouble(dataLocation.substring(0, dataLocation.indexOf("_")));
			Double longitude = Double.parseDouble(dataLocation.substring(dataLocation.indexOf("_") + 1, dataLocation.length()));
			String id = getIntent().getStringExtra("client_intent_id");
			ContentValues contentValues = new ContentValues();
			contentValues.put("x", latitude);
			contentValues.put("y", longitude);
			// update returns the number of changed rows; zero means no row matched the id, which
			// shows the failure toast.
			int all = getContentResolver().update(Customer.CONTENT_URI, contentValues, "id=?", new String[] { id });
			if (all > 0) {
				// Keeps the in-memory customer in step with the stored row.
				customer.setX(latitude);
				customer.setY(longitude);
				ExceptionDialog.showToast(CustomerShowActivity.this, getResources().getString(R.string.get_location_success), "");
				// Cleared first because initView appends rows rather than replacing them.
				tableLayout.removeAllViews();
				String where = "id = ?";
				Cursor cc = getContentResolver().query(Customer.CONTENT_URI, null, where, new String[] { id }, null);
				JSONObject jsonObject = Customer.getJsonFromDb(cc, Customer.JSONaRRaTTRIBUTE);
				initView(jsonObject);
			} else {
				ToastUtil.showToast(CustomerShowActivity.this, 0, getResources().getString(R.string.get_location_fail));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from request 3001 triggers a reload; initCustomer calls setContentView
		// again, so a fresh layout and table replace the old ones, and any exception is silently
		// dropped.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3001: {
				try {
					initCustomer();
				} catch (Exception e) {
				}
			}
				break;
			}
		}

	}

}
