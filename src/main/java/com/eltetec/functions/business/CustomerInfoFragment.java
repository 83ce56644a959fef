/*
 * Fetches one customer's details from the server and shows them as label/value rows in a table.
 * onCreateView inflates the layout, hides the re_client section and calls initData. initData sends
 * crmGetCustomerInfo with the id from the activity's "customerID" extra. On a successful reply,
 * the "messages" object goes to initView, which turns it into titled entries through
 * CustomerService and adds one row per non-empty pair through addView. addValueLink makes some
 * labels actionable: company names open BusManageActivity, and email, phone, website and location
 * values each get their own click action. The view field is kept so the asynchronous callback can
 * still find the table.
 */
package com.eltetec.functions.business;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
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

import com.eltetec.functions.crm.CustomerService;
import com.eltetec.functions.crm.businessmanagement.BusManageActivity;
import com.eltetec.res.R;
import com.eltetec.utils.EmailUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.LocationUtil;
import com.eltetec.utils.OpenUrlUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CallPhoneDialog;
import com.bradatro.andriodddit.utils.Utils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CustomerInfoFragment extends Fragment	{

	private String mCompanyName;
	private View view;
	private TableLayout tableLayout;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)	{
	    view=inflater.inflate(R.layout.client_show_activity, container, false);  
	    LinearLayout layout=(LinearLayout) view.findViewById(R.id.re_client);
	    layout.setVisibility(View.GONE);
	    // Errors raised while building the request are printed, and the inflated view is still
	    // returned.
	    try{
	    	initData();
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	    
		return view;
	}
	
	private void initData() throws Exception{
		JSONObject params =new JSONObject();
		
		// Concatenating "" sends the string "null" as the id when the extra is missing.
		JsonUtil.setString(params, "id", getActivity().getIntent().getStringExtra("customerID")+"");
		Invoke invoke=new Invoke(getActivity());
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.crmGetCustomerInfo, params, new SuccessCallback<JSONObject>() {

			public void onResult(JSONObject ret) {
				try {
					// If "success" is false, or the failure callback runs, the table stays empty
					// because the failure callback does nothing.
					if(ret.getBoolean("success")){

						initView(ret.getJSONObject("messages"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new FailureCallback() {
			
			public void onFailure(Throwable e) {
				
			}
		});
	}
	
	private void initView(JSONObject jsonObject){
		TextView title=(TextView) view.findViewById(R.id.syrenia_topview_title);
		title.setText(getResources().getString(R.string.customer_detial));
		TextView ok=(TextView) view.findViewById(R.id.syrenia_topview_btnOk);
		ok.setVisibility(View.GONE);
		tableLayout=(TableLayout) view.findViewById(R.id.clientshow_tablayout);
		Map<String, String> customerMap=CustomerService.newInstance(getActivity()).GetCustomerShowWithTitle(jsonObject);
		// Rows appear in whatever order the map's entry set iterates.
		Iterator<Map.Entry<String, String>> it = customerMap.entrySet().iterator();   
        while(it.hasNext())
        {
        	Map.Entry<String, String> entry=it.next();
        	String key=entry.getKey();
        	String value=entry.getValue();
        	// Entries with an empty label or an empty value get no row.
        	if(!(TextUtils.isEmpty(key)||TextUtils.isEmpty(value))){
        		addView(key,value);
        	}
        }
	}
	
	/**
	 * Appends a row with a 70dp label column and a value column about 70% of the screen width,
	 * then a divider. For a 1080-pixel-wide display, Math.rint(1080*0.7) gives 756 pixels.
	 */
	public void addView(String key,final String value) {
		int width=getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int hight=getActivity().getWindowManager().getDefaultDisplay().getHeight();

		TableRow tr = new TableRow(getActivity());
		TextView txt = new TextView(getActivity());
		txt.setTextColor(Color.parseColor(getResources().getString(R.string.txt_color)));
		txt.setPadding(0,Utils.dip2px(getActivity(), 13f)  , 0, Utils.dip2px(getActivity(), 13f));
		txt.setTextSize(getResources().getInteger(R.integer.edit_text_size)); 
		TableRow.LayoutParams lp1=new TableRow.LayoutParams();
		lp1.leftMargin=Utils.dip2px(getActivity(), 10F);
		lp1.width=Utils.dip2px(getActivity(), 70F);
		lp1.height=TableRow.LayoutParams.WRAP_CONTENT;
		
		
		txt.setLayoutParams(lp1);
		txt.setGravity(Gravity.CENTER_VERTICAL);
		txt.setText(key);
		tr.addView(txt);
		txt = new TextView(getActivity());
		
		
		txt.setTextSize(getResources().getInteger(R.integer.edit_text_size));  
		txt.setPadding(Utils.dip2px(getActivity(), 10f), Utils.dip2px(getActivity(), 13f), Utils.dip2px(getActivity(), 10f), Utils.dip2px(getActivity(), 13f));
		txt.setWidth((int) Math.rint(width * 0.7));
		txt.setHeight(TableRow.LayoutParams.WRAP_CONTENT);
		txt.setSingleLine(false);
		txt.setGravity(Gravity.CENTER_VERTICAL); 
		txt.setText(value);
		
		// The raw value is kept as the tag; the company-name click reads it back as the "compName"
		// extra.
		txt.setTag(value);
		
		addValueLink(txt,key,value);
		
		
		tr.addView(txt);
		tableLayout.addView(tr);
		
		View v2=new View(getActivity());

		TableRow.LayoutParams lp3=new TableRow.LayoutParams();  
		lp3.width=TableRow.LayoutParams.FILL_PARENT;  
		// The divider height and margins are raw pixels, while the other sizes in this method go
		// through dip2px.
		lp3.height=3;
		lp3.leftMargin=10;
		lp3.rightMargin=100;
		v2.setLayoutParams(lp3);


		v2.setBackgroundResource(R.drawable.nr_line);

		tableLayout.addView(v2);
	}
	
	private void addValueLink(TextView txt,String key,final String value){

		// Only these six labels get special handling; every other row keeps the default text size
		// and has no click action.
		if(key==null||!( "客户名称".equals(key)||   "公司全名".equals(key)||    "电子邮箱".equals(key) ||   "网址".equals(key) ||    "位置标注".equals(key) ||"电话号码".equals(key) )){
			return;
		}
		
		txt.setTextSize(17f);  
		
		if(key.equals("客户名称")||key.equals("公司全名")){
			Drawable img = getResources().getDrawable( R.drawable.syrenia_more);
			img.setBounds(0, 0,
					PxUtil.dip2px(getActivity(), 8),
					PxUtil.dip2px(getActivity(), 15));
			txt.setCompoundDrawables(null, null, img, null);
			
			txt.setOnClickListener(new View.OnClickListener(){
				
				public void onClick(View view) {
					Intent intent=new Intent(getActivity(),BusManageActivity.class);
					intent.putExtra("compName",(String) view.getTag());
					startActivity(intent);
				}
				
			});
		} else if(key.equals("电子邮箱")){
			txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线 
			txt.setTextColor(getResources().getColor(R.color.syrenia_blue) );
			txt.setOnClickListener(new View.OnClickListener(){
				
				public void onClick(View v){
					EmailUtil.sendEmail(getActivity(), value);
				}
			});
		} else if("电话号码".equals(key)){
			txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线 
			txt.setTextColor(getResources().getColor(R.color.syrenia_blue) );

			txt.setOnClickListener(new View.OnClickListener(){
				
				public void onClick(View v){
					new CallPhoneDialog(CustomerInfoFragment.this.getActivity(), value,"").showD();
				}
			});
		} else if("网址".equals(key)){
			final OpenUrlUtil openUrlUtil= new OpenUrlUtil(getActivity(),value);
			// The website gets link styling and a click action only when OpenUrlUtil.accept
			// approves the value.
			if(openUrlUtil.accept(value)){
				
				txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线 
				txt.setTextColor(getResources().getColor(R.color.syrenia_blue) );
				
				txt.setOnClickListener(new View.OnClickListener(){
					
					public void onClick(View v)	{
						openUrlUtil.open();
					}
				});
			}
		} else if("位置标注".equals(key)){
			// Only the displayed text changes; the click handler still uses the original value,
			// which holds JSON.
			txt.setText("点击查看位置");
			txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线 
			txt.setTextColor(getResources().getColor(R.color.syrenia_blue) );
			
			Drawable img = getResources().getDrawable(R.drawable.drawble_mark_sngle);
			img.setBounds(0, 0,
					PxUtil.dip2px(getActivity(), 20),
					PxUtil.dip2px(getActivity(), 33));
			txt.setCompoundDrawables(null, null, img, null);
			txt.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The value must parse as JSON with numeric "x" and "y". Each is multiplied by
					// 1,000,000 and truncated, so x=116.397128 becomes 116397128. If parsing fails
					// or either field is missing, the click does nothing.
					JSONObject loc=JsonUtil.fromString(value);
					if(loc!=null){
						Double x=JsonUtil.getDouble(loc,"x");
						Double y=JsonUtil.getDouble(loc,"y");
						if(x!=null&&y!=null){
							int lx=(int) (x*1000000);
							int ly=(int) (y*1000000);
							String name="";
							LocationUtil locationUtil=new LocationUtil(getActivity(), lx, ly,name);
							locationUtil.showMap();
						}
					}
					
				}
			});
		}
	}
	
	
	
	
	
}
