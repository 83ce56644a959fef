/*
 * Shows one court judgment, identified by the lawsuitId intent extra. onCreate binds four
 * TextViews and then loadLawsuitDetail, which fetches the record through BusManageService, maps
 * the JSON onto LawsuitDetail with Gson and fills in the title, type, cause and content.
 */
package com.eltetec.functions.crm.businessmanagement;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eltetec.functions.crm.businessmanagement.pojo.LawsuitDetail;
import com.eltetec.res.R;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import org.json.JSONObject;

/**
 * 法院判决详情
 */
public class LawsuitDetailActivity extends BaseActivity {
    private String lawsuitId;
    private LawsuitDetail lawsuitDetail;
    private TextView lawsuit_title;
    private TextView lawsuit_case_cause;
    private TextView lawsuit_type;
    private TextView lawsuit_content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra makes the activity finish, since there is no record to request.
        if(!this.getIntent().hasExtra("lawsuitId")){
            finish();
        }
        lawsuitId = this.getIntent().getStringExtra("lawsuitId");
        setContentView(R.layout.activity_lawsuit_detail);
        initTopView("法院判决");
        lawsuit_title = (TextView)findViewById(R.id.lawsuit_title);
        lawsuit_case_cause = (TextView)findViewById(R.id.lawsuit_case_cause);
        lawsuit_type = (TextView)findViewById(R.id.lawsuit_type);
        lawsuit_content = (TextView)findViewById(R.id.lawsuit_content);
        loadLawsuitDetail();
    }
    private void loadLawsuitDetail(){
        BusManageService.getInstance(this).searchLawsuitInfoCompany(lawsuitId,new SuccessCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject json) {
                Gson gson = new Gson();
                // The whole response object is mapped by Gson, matching JSON keys to LawsuitDetail
                // field names.
                lawsuitDetail = gson.fromJson(json.toString(),LawsuitDetail.class);
                lawsuit_title.setText(lawsuitDetail.getTitle());
                lawsuit_type.setText(lawsuitDetail.getType());
                lawsuit_case_cause.setText(lawsuitDetail.getCase_cause());
                lawsuit_content.setText(lawsuitDetail.getContent());
                // The content is set a second time after being parsed as HTML, so the rendered
                // markup replaces the plain text set on the line before.
                lawsuit_content.setText(Html.fromHtml(lawsuitDetail.getContent()));
            }
        });
    }
}
