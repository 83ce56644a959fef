/*
 * A menu screen of four text entries. Each is relabelled from string resources and opens a
 * different location or sign-in screen. The view ids are reused from a shared layout, so their
 * names do not match the labels set here.
 */
package com.eltetec.functions.subwork;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.services.geotrace.MySubHistoryLocActivity;
import com.eltetec.services.location.locationcluster.MarkerClusterActivity;
import com.eltetec.widgets.activitys.BaseActivity;

public class AttendanceManagementMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_departments_main);
		initTopView(getString(R.string.checking_manage));
		
		// This entry is labelled as sub-location and opens MarkerClusterActivity.
		TextView sub_daily_plan=(TextView)findViewById(R.id.sub_daily_plan);
		sub_daily_plan.setText(getString(R.string.sub_location));
		sub_daily_plan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AttendanceManagementMainActivity.this.startActivity(new Intent(AttendanceManagementMainActivity.this,MarkerClusterActivity.class));
			}
		});
		// This entry is labelled as all locations and opens MySubHistoryLocActivity.
		TextView sub_daily_paper=(TextView)findViewById(R.id.sub_daily_paper);
		sub_daily_paper.setText(getString(R.string.all_location));
		sub_daily_paper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AttendanceManagementMainActivity.this.startActivity(new Intent(AttendanceManagementMainActivity.this,MySubHistoryLocActivity.class));
			}
		});
		// This entry is labelled as checking and opens DepartSignSignInOutActivity.
		TextView sub_weekly_work=(TextView)findViewById(R.id.sub_weekly_work);
		sub_weekly_work.setText(getString(R.string.checking));
		sub_weekly_work.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AttendanceManagementMainActivity.this.startActivity(new Intent(AttendanceManagementMainActivity.this,DepartSignSignInOutActivity.class));
			}
		});
		// This entry is labelled as department sign and opens DepartSignActivity.
		TextView depart_task=(TextView)findViewById(R.id.depart_task);
		depart_task.setText(getString(R.string.departsign));
		depart_task.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AttendanceManagementMainActivity.this.startActivity(new Intent(AttendanceManagementMainActivity.this,DepartSignActivity.class));
			}
		});
		
	}

}
