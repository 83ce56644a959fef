/*
 * Top-level department work menu, with three text entries that open attendance management, the
 * departments screen and the person list. The back image finishes the activity, and the top-right
 * button is hidden. Both init methods look up views, so they must run after setContentView.
 */
package com.eltetec.functions.subwork;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.BaseActivity;

public class DepartWorkMainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_department_work);
        initTopView();
        initView();

    }

    /**
     * The ids do not match their targets by name: depart_work opens DepartmentsMainActivity and
     * department_work opens PersonListActivity.
     */
    private void initView() {
        ((TextView) findViewById(R.id.sign_in_manage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DepartWorkMainActivity.this, AttendanceManagementMainActivity.class));
            }
        });
        ((TextView) findViewById(R.id.depart_work)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DepartWorkMainActivity.this, DepartmentsMainActivity.class));
            }
        });
        ((TextView) findViewById(R.id.department_work)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DepartWorkMainActivity.this, PersonListActivity.class));
            }
        });
    }

    /**
     * Sets up the shared top bar: back image finishes, title is the department work string, and
     * the OK button is hidden.
     */
    private void initTopView() {
        ( (ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ( (TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.department_work));
        ( (TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
    }

}
