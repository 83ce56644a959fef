/*
 * Shows the details of a Customer passed in the intent as a read-only, two-column table of labels
 * and values. onCreate reads the customer and stops with a toast if it is absent. Otherwise
 * initView builds parallel field and title lists from the configured menu, passes them with the
 * customer's JSON to JsonAnalysis.GetCustomerShowWithTitle, and calls addView for each non-empty
 * label/value pair. dateToString is a separate static parser for date-time strings.
 */
package com.bradatro.oa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.provider.CustomerConfigurationMenuShow;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.util.XmlUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class CompareShowCustomerActivity extends BaseActivity{
	
	private OaApplication mApp;
	private TableLayout tableLayout ;
	private String[] mData;
	private Customer clientel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comparecustomer_show_activity);
		mApp = (OaApplication)getApplication();
		clientel = (Customer) getIntent().getSerializableExtra("comparecustomer_intent");
		// A missing customer skips initView, so the activity stays open with no rows and no header
		// handlers.
		if(clientel == null){
			
			ToastUtil.showToast(CompareShowCustomerActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
			
			return;
		}
		initView();
	}
	
    /**
     * Despite its name, this parses a "yyyy-MM-dd HH:mm:ss" string into a Date; it returns null
     * for an empty input or one that does not match.
     */
    public static Date dateToString(String date) {  
        if (TextUtils.isEmpty(date)) {
			
        	return null;
        	
		} 
          
        // HH 为24小时制，hh 为12小时制
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date2 = null;
        // If parsing throws, date2 is still null and is returned after the stack trace.
        try {
        	
        	date2 = df.parse(date);
        	
        	return date2;
        	 
        	
        } catch (ParseException e) {  
            e.printStackTrace();  
        }  
        return date2;  
}    
	
	
private void initView() {
		
		ImageView btn_left = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CompareShowCustomerActivity.this.finish();	
			}
		});

		TextView purLabel = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		purLabel.setVisibility(View.GONE);
		
		TextView purOder = (TextView) findViewById(R.id.syrenia_topview_title);
		purOder.setText("客户详细资料");
		
		this.tableLayout = (TableLayout) findViewById(R.id.comparecustomer_tablayout);
		
		final JSONObject jsonObject = clientel.getJsonForCompareShow();
		
		
		ArrayList<CustomerConfigurationMenuShow> customerMenuList = XmlUtil.customerMenuShowList;
		
		ArrayList<String>  fieldNameList = new  ArrayList<String>();
		ArrayList<String>  titleNameList = new  ArrayList<String> ();
		
		// Entries with an empty field or title are skipped together, so both lists stay aligned
		// index for index.
		for(CustomerConfigurationMenuShow cItem:customerMenuList){
			
			if(cItem != null){
				if(TextUtils.isEmpty(cItem.getFieldName())||TextUtils.isEmpty(cItem.getTitleName()))
					continue;
				fieldNameList.add(cItem.getFieldName());
				titleNameList.add(cItem.getTitleName());
			}
		}
		
		// The result is a LinkedHashMap, so rows appear in the order entries were inserted; each
		// key is the label text and each value the customer's field value.
		LinkedHashMap<String, String> customerMap = JsonAnalysis.GetCustomerShowWithTitle(CompareShowCustomerActivity.this, jsonObject, fieldNameList, titleNameList,false);
		
		Iterator<Map.Entry<String, String>> it = customerMap.entrySet().iterator();  
		while(it.hasNext()){  
		    Map.Entry<String, String> entry = it.next();  
		    String key = entry.getKey();  
		    String value = entry.getValue();
		    // A pair with an empty label or value produces no row.
		    if(TextUtils.isEmpty(key)||TextUtils.isEmpty(value))
		    	continue;
		    addView(key,value);
		    
		}
		
	}
 	
	 /**
	  * Each row is a label at 28% of screen width, a 2 px vertical divider, and a value at 66%
	  * width; a separate line follows each row. On a 1080 px screen that gives rint(302.4)=302 and
	  * rint(712.8)=713.
	  */
	 public void addView(String key,String value) {
	        // Get the screen width
	        int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
	 
	        // Create a new row to be added.
	        TableRow tr = new TableRow(this);
	 
	        // Create a TextView to house the title
	        TextView labelTV = new TextView(this);
	        labelTV.setPadding(5, 10, 0, 10);
	        labelTV.setWidth((int) Math.rint(screenWidth * 0.28));
	        labelTV.setGravity(Gravity.CENTER_VERTICAL);
	        labelTV.setText(key);


	        // Add the title to be the first element in our row
	        tr.addView(labelTV);
	        
	        //separate two column

	        View v = new View(this);
	        // The divider is 2 px wide and stretches to the row's height.
	        TableRow.LayoutParams lp = new TableRow.LayoutParams();
	        lp.width = 2;
	        lp.height = TableRow.LayoutParams.MATCH_PARENT;
	        v.setLayoutParams(lp);
	        v.setBackgroundResource(R.drawable.v_line);
	        tr.addView(v);
	        
	        // Create a TextView to house the value
	        TextView valueTV = new TextView(this);
	        valueTV.setPadding(5, 10, 0, 10);
	        valueTV.setWidth((int) Math.rint(screenWidth * 0.66));
	        valueTV.setHeight(TableRow.LayoutParams.WRAP_CONTENT);
	        // The value may wrap onto several lines, so long fields grow the row instead of being
	        // cut off.
	        valueTV.setSingleLine(false);
	        valueTV.setGravity(Gravity.CENTER_VERTICAL);
	        valueTV.setText(value);

	        // Add the value to our row
	        tr.addView(valueTV);
	        // Add the TableRow to our TableLayout
	        tableLayout.addView(tr);
	        //add line
	        
	        View h = new View(this);
	        // The separator is added to the table rather than the row, so it spans the table's
	        // width minus a 10 px left and 100 px right margin.
	        TableRow.LayoutParams lph = new TableRow.LayoutParams();
	        lph.width = TableRow.LayoutParams.MATCH_PARENT;
	        lph.height = 3;
	        lph.leftMargin=10;
	        lph.rightMargin=100;
	        h.setLayoutParams(lph);
	        h.setBackgroundResource(R.drawable.nr_line);
	        tableLayout.addView(h);
	    }	
	 
	
	

}
