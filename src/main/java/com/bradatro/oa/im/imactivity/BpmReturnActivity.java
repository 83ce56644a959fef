/*
 * Collects a description for returning the process task named by the "taskId" extra and submits it
 * through BpmService.invokeBpmReturn. Without that extra the screen finishes at once. The top-bar
 * action rejects empty text with a toast before calling returnTask. A reply with "success" true
 * sets RESULT_OK with the starting intent and closes; false or a request failure shows a toast and
 * leaves the screen open.
 */
package com.bradatro.oa.im.imactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imservice.BpmService;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class BpmReturnActivity extends BaseActivity {
    /**
     * Captured in the click handler and then read by returnTask.
     */
    private String description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpm_return);
        // finish() does not return from onCreate, so the view setup is kept in the else branch.
        if (!getIntent().hasExtra("taskId")) {
            finish();
        } else {
            EditText de = (EditText) findViewById(R.id.description);
            de.setHint(getResources().getString(R.string.input_bpm_return_description));
            initTopView(getIntent().getStringExtra("title"),
                    getResources().getString(R.string.apply_approval),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The text is read at click time, so edits made after the screen opens
                            // are included.
                            description = ((EditText) findViewById(R.id.description)).getText().toString();
                            if (TextUtils.isEmpty(description)) {
                                ToastUtil.showToast(BpmReturnActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.input_bpm_return_description));
                            } else
                                returnTask();
                        }
                    }
            );
        }
    }

    private void returnTask() {
        JSONObject parms = new JSONObject();
        // The extra is known to be present; the default of 0 applies only if it was not stored as
        // a long.
        JsonHelper.setLong(parms, "taskId", getIntent().getLongExtra("taskId", 0));
        JsonHelper.setString(parms, "description", description);

        BpmService.getInstance(BpmReturnActivity.this).invokeBpmReturn(parms,
                new SuccessCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject ret) {
                        try {
                            // A reply without a "success" key throws JSONException, which is only
                            // logged, with no toast.
                            if (!ret.getBoolean("success")) {
                                ToastUtil.showFailToast(BpmReturnActivity.this);
                            } else {
                                // The caller gets back its own intent as result data, including
                                // the taskId it passed.
                                setResult(RESULT_OK, getIntent());
                                ToastUtil.showSuccessToast(BpmReturnActivity.this);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        ToastUtil.showToast(BpmReturnActivity.this, e);
                    }
                });
    }
}
