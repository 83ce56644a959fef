/*
 * Hub for department work that sets the title, hides the daily-plan entry, and links the daily
 * paper, weekly work and task entries to their activities. The weekly entry leads to
 * DepartWeeklyWorkActivity, which pages through subordinates' weekly reports.
 */
package com.eltetec.functions.subwork;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.BaseActivity;

/**
 * 部门工作主页面
 */
public class DepartmentsMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_departments_main);
        initTopView("部门工作");
        // The daily-plan entry stays in the layout but is hidden, so it gets no click listener.
        findViewById(R.id.sub_daily_plan_layout).setVisibility(View.GONE);
        findViewById(R.id.sub_daily_paper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DepartmentsMainActivity.this, DepartDailyPaperActivity.class));
            }
        });
        findViewById(R.id.sub_weekly_work).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DepartmentsMainActivity.this, DepartWeeklyWorkActivity.class));
            }
        });
        findViewById(R.id.depart_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DepartmentsMainActivity.this, DepartTaskActivity.class));
            }
        });
    }
}
