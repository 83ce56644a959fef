/*
 * A department-work menu screen. It sets the top-bar title and back button, then wires six menu
 * entries (daily plan, daily paper, weekly work, task, sign, and sign in/out) to start their own
 * activities with explicit intents and no extras. A helper queries the permission content provider
 * for one permission value.
 */
package com.bradatro.oa.departmentwork;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.provider.UsePremission;

public class DepartWorkMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_department_work);
		initTopView();
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.department_daily_plan))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								DepartWorkMainActivity.this,
								DepartDailyPlanActivity.class);
						startActivity(intent);
					}

				});

		((TextView) findViewById(R.id.department_daily_paper))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								DepartWorkMainActivity.this,
								DepartDailyPaperActivity.class);
						startActivity(intent);
					}

				});

		((TextView) findViewById(R.id.department_weekly_work))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								DepartWorkMainActivity.this,
								DepartWeeklyWorkActivity.class);
						startActivity(intent);
					}
				});

		((TextView) findViewById(R.id.department_task))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DepartWorkMainActivity.this,
								DepartTaskActivity.class);
						startActivity(intent);
					}
				});

		((TextView) findViewById(R.id.department_sign))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DepartWorkMainActivity.this,
								DepartSignActivity.class);
						startActivity(intent);
					}
				});
		((TextView) findViewById(R.id.department_sign_in_out))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DepartWorkMainActivity.this,
								DepartSignSignInOutActivity.class);
						startActivity(intent);
					}
				});

	}
	
	
	/**
	 * Returns true as soon as any row's oaPremission column equals "SUB_CUSTOMERS". It returns
	 * false when the cursor is null, no row matches, or the query or column lookup throws. The
	 * cursor is closed in finally, which also covers the early return.
	 */
	private boolean  hasPremissionFromDb(){
		boolean hasPre = false;
		Cursor  c = null;
		try {
			c = getContentResolver().query(UsePremission.CONTENT_URI, null, null, null, null);
			if(c != null){
				while(c.moveToNext()){
					String pre = c.getString(c.getColumnIndex("oaPremission"));
					if(!TextUtils.isEmpty(pre) &&pre.equals("SUB_CUSTOMERS")){
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			CursorUtil.close(c);
		}
		return hasPre;
	}
	

	private void initTopView() {
		ImageView backImg = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.syrenia_topview_title);
		title.setText(getResources().getString(R.string.department_work));
		// The right-hand top-bar button is hidden; this screen wires no confirm action to it.
		TextView btnOk = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		btnOk.setVisibility(View.GONE);
	}

}
