/*
 * Business-management menu that opens the department daily-report list and searches over
 * subordinates' customers. onCreate sets the layout, wires the top bar and the menu entries, and
 * then asks CrmBaseDataService to check its base data. The all-customers and by-sales entries
 * start their activities directly. The level, status and type entries first show a
 * CustomerFindDialog for that CustomerBaseType. The dialog's selection callback passes the chosen
 * strings to startActi, which launches CustomerFindActivity with a title, a command name and a
 * filter key.
 */
package com.eltetec.functions.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.model.AvailableBpm;
import com.eltetec.functions.crm.basedata.CrmBaseDataService;
import com.eltetec.res.R;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.DialogDropList;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;

/**
 * 服务管理主界面
 */
public class BusinessManagementMainActivity extends BaseActivity {
    private DialogDropList dialogDropList;
    private AvailableBpm[] mAvailableBpms;
    private int FIND_SALES=30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_main_business_management);
        // Both init methods call findViewById on the layout set just above, so they must run after
        // setContentView.
        this.initTopView();
        this.initView();
        CrmBaseDataService.getInstance(this).checkBadeData(this);

    }

    private void initView(){

        LinearLayout linearLayout1 = (LinearLayout) this.findViewById(R.id.lin_business_department_dialypaper);
       // The daily-report entry is made visible here, whatever the layout declares.
       linearLayout1.setVisibility(View.VISIBLE);
        TextView textView1 = (TextView) this.findViewById(R.id.business_department_dialypaper);
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BusinessManagementMainActivity.this, DepartBusinessDailPaperActivity.class));
            }
        });
        TextView customers_all_tv = (TextView) this.findViewById(R.id.customers_all_tv);
        customers_all_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BusinessManagementMainActivity.this, CustomerFindActivity.class);
                intent.putExtra("topName", getResources().getString(R.string.subordinate_customers_all));
                // The command is passed as its enum constant's name, a plain string. It goes with
                // the same "findCMD" key that startActi uses, but without a selection list.
                intent.putExtra("findCMD", CmdUrl.crmFindAllSubordinateCustomers.name());
                startActivity(intent);
            }
        });
        TextView by_sales = (TextView) this.findViewById(R.id.by_sales_tv);
        by_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The by-sales entry opens RuleListActivity with no extras.
                Intent intent = new Intent(BusinessManagementMainActivity.this, RuleListActivity.class);
               startActivity(intent);
            }
        });
        TextView by_levels = (TextView) this.findViewById(R.id.by_levels_tv);
        by_levels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The callback runs with the values chosen in the dialog. Each filter pairs its own
               // title, command and key; for example, levels uses
               // crmFindSubordinateCustomersByLevels with key "levels".
               showDialog(CustomerBaseType.level, new CustomerFindDialog.OnSelectFinish() {
                   @Override
                   public void finish(ArrayList<String> list) {
                      startActi(list, getResources().getString(R.string.by_levels),  CmdUrl.crmFindSubordinateCustomersByLevels, "levels");
                   }
               });
            }
        });
        TextView by_status = (TextView) this.findViewById(R.id.by_status_tv);
        by_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               showDialog(CustomerBaseType.state, new CustomerFindDialog.OnSelectFinish() {
                   @Override
                   public void finish(ArrayList<String> list) {
                    startActi(list, getResources().getString(R.string.by_status), CmdUrl.crmFindSubordinateCustomersByStatus, "status");
                   }
               });
            }
        });
        TextView by_types = (TextView) this.findViewById(R.id.by_types_tv);
        by_types.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(CustomerBaseType.type, new CustomerFindDialog.OnSelectFinish() {
                    @Override
                    public void finish(ArrayList<String> list) {
                       startActi(list, getResources().getString(R.string.by_types), CmdUrl.crmFindSubordinateCustomersByTypes, "types");
                    }
                });
            }
        });
    }

    /**
     * Sends the selection under "listString", the screen title under "topName", the command name
     * under "findCMD", and under "params" the key naming which filter the list belongs to.
     */
    private void startActi(ArrayList<String> list, String topName, CmdUrl cmdUrl, String params){
        Intent intent = new Intent(BusinessManagementMainActivity.this, CustomerFindActivity.class);
        intent.putStringArrayListExtra("listString", list);
        intent.putExtra("topName", topName);
        intent.putExtra("findCMD", cmdUrl.name());
        intent.putExtra("params", params);
        startActivity(intent);
    }

    /**
     * A new dialog is built on every call and shown through showD; no reference to it is kept.
     */
    private void showDialog(CustomerBaseType customerBaseType, CustomerFindDialog.OnSelectFinish onSelectFinish){
        CustomerFindDialog customerFindDialog = new CustomerFindDialog(this, customerBaseType,
               onSelectFinish);
        customerFindDialog.showD();
    }

    private void initTopView() {
        ImageView syrenia_topview_backimg = (ImageView) this.findViewById(R.id.syrenia_topview_backimg);
        syrenia_topview_backimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView syrenia_topview_title = (TextView) this.findViewById(R.id.syrenia_topview_title);
        // Sets the business-management title and hides the OK button.
        syrenia_topview_title.setText(this.getResources().getString(R.string.business_management));
        TextView syrenia_topview_btnOk = (TextView) this.findViewById(R.id.syrenia_topview_btnOk);
        syrenia_topview_btnOk.setVisibility(View.GONE);
    }
}
