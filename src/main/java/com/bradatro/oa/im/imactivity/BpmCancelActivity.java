/*
 * Collects a required description and sends a cancel request through BpmService.invokeBpmCancel
 * for the workflow instance in the "instanceId" extra. Without that extra the screen finishes at
 * once. The top bar title comes from the "title" extra, and the top bar button checks the
 * description before calling returnTask. A success reply closes the screen with RESULT_OK and the
 * original intent. A failed reply or call shows a toast and keeps the screen open.
 */
package com.bradatro.oa.im.imactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imservice.BpmService;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作废弹出页面
 */
public class BpmCancelActivity extends BaseActivity {
    private String  description;   // 描述说明

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the activity_bpm_return layout, changing only the description hint.
        setContentView(R.layout.activity_bpm_return);
        if (!getIntent().hasExtra("instanceId")) {
            finish();
        } else {
            ((EditText) findViewById(R.id.description)).setHint(getResources().getString(
                    R.string.input_bpm_cancel_description));
            initTopView(getIntent().getStringExtra("title"),
                    getResources().getString(R.string.apply_approval), new View.OnClickListener() {
                        public void onClick(View v) {
                            // The text is kept in the field so returnTask sends what was entered
                            // at tap time.
                            description = ((EditText) findViewById(R.id.description))
                                    .getText().toString();

                            // An empty description shows the hint text as a toast and sends
                            // nothing.
                            if (TextUtils.isEmpty(description)) {
                                ToastUtil.showToast(
                                        BpmCancelActivity.this,
                                        0,
                                        getResources().getString(
                                                R.string.input_bpm_cancel_description));
                            } else {
                                returnTask();
                            }
                        }
                    });
        }

    }

    private void returnTask() {
        JSONObject parms = new JSONObject();
        // Sends the instance id and the description captured in onClick as strings in one JSON
        // object.
        JsonHelper.setString(parms, "instanceId", getIntent().getStringExtra("instanceId"));
        JsonHelper.setString(parms, "description", description);
        BpmService.getInstance(this).invokeBpmCancel(parms, new SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject ret) {
                try {
                    // A reply without a boolean "success" throws JSONException, which is only
                    // printed, so nothing is shown and the screen stays open.
                    if (ret.getBoolean("success")) {
                        setResult(RESULT_OK,getIntent());
                        ToastUtil.showSuccessToast(BpmCancelActivity.this);
                        finish();
                    } else {
                        ToastUtil.showFailToast(BpmCancelActivity.this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                // The failure is shown as a toast, and the entered description stays in place for
                // another try.
                ToastUtil.showToast(BpmCancelActivity.this, e);
            }
        });
    }

}
