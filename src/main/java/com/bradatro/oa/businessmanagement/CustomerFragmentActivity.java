/*
 * Hosts one customer's screen as three tabs: details, contacts and follow-up history, in that
 * order. The top bar's title shows the "customerCompanyName" extra from the launching intent, and
 * its back icon closes the activity.
 */
package com.bradatro.oa.businessmanagement;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.BaseFragmentActivity;

import java.util.List;

public class CustomerFragmentActivity extends BaseFragmentActivity {
	public static final int TAB_CINFO = 0; 
	public static final int TAB_CCOTACT = 1;
	public static final int TAB_CFOLLOW = 2;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

      }  
    @Override
    protected int supplyTabs(List<TabInfo> tabList) {
    	tabList.add(new TabInfo(TAB_CINFO, getString(R.string.customer_info), CustomerInfoFragment.class));
    	tabList.add(new TabInfo(TAB_CCOTACT, getString(R.string.main_tab_cotact), CustomerContactsFragment.class));
    	tabList.add(new TabInfo(TAB_CFOLLOW, getString(R.string.followup_record), HisFollowFragment.class));
       return 0;
    }
 	@Override
 	protected void initTopView(BaseFragmentActivity activity) {
 		TextView tv=(TextView) activity.findViewById(R.id.topbar_title);
 		tv.setVisibility(View.VISIBLE);
 		// Concatenating with "" turns a missing extra into the text "null" instead of passing null
 		// to setText.
 		tv.setText(getIntent().getStringExtra("customerCompanyName")+"");
 		ImageView imageView=(ImageView) activity.findViewById(R.id.topbar_back);
 		imageView.setVisibility(View.VISIBLE);
 		imageView.setOnClickListener(new View.OnClickListener()
 		{
 			@Override
 			public void onClick(View v)
 			{
 				if(CustomerFragmentActivity.this!=null){
 					CustomerFragmentActivity.this.finish();
 				}
 			}
 		});
 	}

	}
