/*
 * Shows a DoFunctionReturnData passed in the intent: the DoFunctionBuilder chosen by its type
 * builds the view, and the title comes from the "title" extra.
 */
package com.eltetec.chat.ctchat;

import android.os.Bundle;

import com.eltetec.chat.ctchat.ctmodel.DoFunctionReturnData;
import com.eltetec.chat.ctchat.dofunction.DoFunctionBuilder;
import com.eltetec.widgets.activitys.BaseActivity;

public class DoFunctionListReturnActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!getIntent().hasExtra("DoFunctionReturnData")){
            finish();
        } else {
            DoFunctionReturnData t = (DoFunctionReturnData) getIntent().getSerializableExtra("DoFunctionReturnData");
            // A missing type or data closes the screen before any builder is created.
            if (t.getType() == null || t.getData() == null) {
                finish();
                return;
            }

            DoFunctionBuilder doFunctionBulider = DoFunctionBuilder.createBudiler(t.getType());
            doFunctionBulider.initView(this, t.getData());
            initTopView(getIntent().getStringExtra("title"));
        }
    }
}
