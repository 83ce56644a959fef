/*
 * Shows one customer's details as a two-column table of label and value rows. onCreateView starts
 * an asynchronous request for the customer named by the intent's "customerID" extra. When the
 * reply's success flag is true, initView pairs the configured field and title names from
 * XmlUtil.customerMenuShowList, maps the reply into an ordered title-to-value map, and adds one
 * row per non-empty pair through addView. addView turns phone, website, email and coordinate
 * values into underlined links that open a call dialog, a URL, an email or a map. mCompanyName is
 * written while the brief-name row is added and is read when a phone link is clicked.
 */
package com.bradatro.oa.businessmanagement;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bradatro.andriodddit.utils.Utils;
import com.bradatro.oa.R;
import com.eltetec.utils.LocationUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.CustomerConfigurationMenuShow;
import com.eltetec.utils.EmailUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.OpenUrlUtil;
import com.bradatro.oa.util.XmlUtil;
import com.bradatro.oa.widget.CallPhoneDialog;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomerInfoFragment extends Fragment implements IOaInterface {

	private TableLayout tableLayout;
	private View view;
	/**
	 * Holds the value of the row whose label is the brief-name title. It stays null until that row
	 * is added.
	 */
	private String mCompanyName;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.client_show_activity, container, false);
		LinearLayout linearLayout=(LinearLayout) view.findViewById(R.id.re_client);
		linearLayout.setVisibility(View.GONE);
		// Any exception thrown while building or sending the request is printed, and the inflated
		// view is still returned with an empty table.
		try {
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	private void  initData() throws Exception {
		String fmname = "crmGetCustomerInfo";
		JSONObject params=new JSONObject();
		// The "" concatenation sends the text "null" as the id when the extra is missing.
		JsonHelper.setString(params, "id", getActivity().getIntent().getStringExtra("customerID") + "");
		ServiceInvokers serviceInvokers = new ServiceInvokers();
		// The request runs asynchronously, so tableLayout is assigned only inside initView after a
		// successful reply, not here.
		serviceInvokers.invoke(getActivity(), fmname, params, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject ret) {
				try {
					// A reply whose success flag is false shows nothing. A missing flag or
					// "messages" object throws, and the exception is caught and printed.
					if(ret.getBoolean("success")){
						initView(ret.getJSONObject("messages"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new FailureCallback() {
			
			@Override
			public void onFailure(Throwable tw) {
				tw.printStackTrace();
			}
		});
	}
	private void initView(JSONObject jsonObject){
		((TextView) view.findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.customer_detial));
		((TextView) view.findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		tableLayout = (TableLayout) view.findViewById(R.id.clientshow_tablayout);
		ArrayList<CustomerConfigurationMenuShow> customerMenuList=XmlUtil.customerMenuShowList;
		ArrayList<String> fieldNameList=new ArrayList<String>();
		ArrayList<String> titleNameList=new ArrayList<String>();
		// Entries that are null, or that have an empty field or title name, are skipped in both
		// lists together. This keeps the lists index-aligned, so fieldNameList.get(i) always
		// belongs with titleNameList.get(i).
		for (CustomerConfigurationMenuShow cItem : customerMenuList) {
			if(cItem!=null&&!TextUtils.isEmpty(cItem.getFieldName())&&!TextUtils.isEmpty(cItem.getTitleName())){
				fieldNameList.add(cItem.getFieldName());
				titleNameList.add(cItem.getTitleName());
			}
		}
		LinkedHashMap<String, String> customerMap=JsonAnalysis.GetCustomerShowWithTitle(getActivity(), jsonObject, fieldNameList, titleNameList, false);
		// customerMap is a LinkedHashMap, so rows are added in the map's insertion order.
		Iterator<Map.Entry<String, String>> entries = customerMap.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, String> entry = entries.next();
			String key = entry.getKey();
			String value = entry.getValue();
			// A pair with an empty label or empty value produces no row at all.
			if(!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(value)){
				addView(key, value);
			}
		}
	}
	  /**
	   * Builds one table row: a label 70dp wide with a 10dp left margin and 13dp vertical padding,
	   * then a value column. A thin divider follows the row. A value gets link behaviour when its
	   * label equals the title configured for the phone, website or email field, or equals the
	   * coordinates string resource.
	   */
	  public  void addView(final String key,final String value) {
			ArrayList<CustomerConfigurationMenuShow> customerMenuList = XmlUtil.customerMenuShowList;
			int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			int h = getActivity().getWindowManager().getDefaultDisplay().getHeight();
			// create a new TableRow
			TableRow tr = new TableRow(getActivity());
			TextView textView = new TextView(getActivity());
			textView.setTextColor(Color.parseColor(getResources().getString(R.string.txt_color)));
			textView.setPadding(0, Utils.dip2px(getActivity(), 13), 0, Utils.dip2px(getActivity(), 13));
			textView.setTextSize(getResources().getInteger(R.integer.edit_text_size));
			TableRow.LayoutParams lp1 = new TableRow.LayoutParams();
			lp1.leftMargin = Utils.dip2px(getActivity(), 10);
			lp1.width = Utils.dip2px(getActivity(), 70);
			lp1.height = TableRow.LayoutParams.WRAP_CONTENT;
			textView.setLayoutParams(lp1);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setText(key);
			tr.addView(textView);

			// create a new TextView
			TextView textView2 = new TextView(getActivity());
			textView2.setTextSize(getResources().getInteger(R.integer.edit_text_size));
			textView2.setPadding(Utils.dip2px(getActivity(), 10), Utils.dip2px(getActivity(), 13),
					Utils.dip2px(getActivity(), 10), Utils.dip2px(getActivity(), 13));
			// The value column takes 70% of the display width, rounded. For example, a
			// 1080-pixel-wide display gives rint(756.0) = 756 pixels.
			textView2.setWidth((int) Math.rint(screenWidth * 0.7));
			textView2.setHeight(TableRow.LayoutParams.WRAP_CONTENT);
			textView2.setSingleLine(false);
			textView2.setGravity(Gravity.CENTER_VERTICAL);
			textView2.setText(value);
			textView2.setTag(value);
			// Every configured entry is checked against this row's label. Only the entry whose
			// title equals the label changes this row.
			for (CustomerConfigurationMenuShow cItem : customerMenuList) {
				if (cItem.getFieldName().equals("briefName")) {
					  if(key.equals(cItem.getTitleName())&&!TextUtils.isEmpty(value)){
					    // The company name is read later, when a phone link is clicked, and is
					    // passed to CallPhoneDialog along with the number.
					    mCompanyName=value;
					  }
				}else if (cItem.getFieldName().equals("phone")) {
					// Phone rows are styled even when the value is empty, but the click handler
					// only opens the dialog for a non-empty number.
					if (key.equals(cItem.getTitleName())) {
						textView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
						textView2.setTextSize(17);
						textView2.setTextColor(Color.parseColor(getResources().getString(R.string.syrenia_static_color_normal)));
						textView2.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(!TextUtils.isEmpty(value)){
								CallPhoneDialog cpdialog = new CallPhoneDialog(getActivity(), value,mCompanyName);
								cpdialog.setCanceledOnTouchOutside(true);
								cpdialog.showD();
								}
							}
						});
					}
				} else if (cItem.getFieldName().equals("website")) {
					// A website row is styled and made clickable only when its value is non-empty.
					if (key.equals(cItem.getTitleName())&&!TextUtils.isEmpty(value)) {
						textView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
						textView2.setTextSize(17);
						textView2.setTextColor(Color.parseColor(getResources().getString(R.string.syrenia_static_color_normal)));
						textView2.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								new OpenUrlUtil(getActivity(), value).open();
							}
						});
					}
				} else if (cItem.getFieldName().equals("email")) {
					if (key.equals(cItem.getTitleName())) {
						textView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
						textView2.setTextSize(17);
						textView2.setTextColor(Color.parseColor(getResources().getString(R.string.syrenia_static_color_normal)));
						// An email row is always styled, but it gets a click handler only when the
						// address is non-empty.
						if(!TextUtils.isEmpty(value)){
							textView2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								if(!TextUtils.isEmpty(value)){
									EmailUtil.sendEmail(getActivity(), value);
								}
							}
							});
						}
					}
				}
			}
			// The coordinates row is recognised by its label string resource rather than by the
			// menu configuration.
			if (key.equals(getResources().getString(R.string.longitude_and_latitude))) {
				try {
					textView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
					textView2.setTextSize(17);
					textView2.setTextColor(Color.parseColor(getResources().getString(R.string.syrenia_static_color_normal)));
					textView2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!TextUtils.isEmpty(value)){
								double longitude=0;
								double latitude=0;
								try{
								// The value is read as "latitude,longitude" in degrees and scaled
								// to millionths of a degree before truncation to int. For example,
								// "31.2,121.5" gives 31200000 and 121500000. A value with no comma
								// makes indexOf return -1, substring(0, -1) throws, and the error
								// is only printed.
								latitude = Double.parseDouble(value.substring(0,value.indexOf(",")))*1e6;
								longitude = Double.parseDouble(value.substring(value.indexOf(",") + 1,value.length()))*1e6;
								new LocationUtil(getActivity(), (int)latitude, (int) longitude,"客户位置").showMap();
								}catch(Exception e){
									e.printStackTrace();
								}
					        }
						}
					});
				} catch (Exception e) {
				}
			}
			tr.addView(textView2);
			// The row is added before its divider, so each row is followed by its own line.
			tableLayout.addView(tr);

			View v2 = new View(getActivity());
			TableRow.LayoutParams lp3 = new TableRow.LayoutParams();
			lp3.width = TableRow.LayoutParams.MATCH_PARENT;
			// These divider sizes are raw pixels, unlike the dip2px-converted sizes used for the
			// text views.
			lp3.height = 3;
			lp3.leftMargin = 10;
			lp3.rightMargin = 100;
			v2.setLayoutParams(lp3);

			v2.setBackgroundResource(R.drawable.nr_line);
			tableLayout.addView(v2);
		}
	}
