/*
 * Submits a request through BpmService.invokeBpmAddComment for one workflow instance. The request
 * names a list of colleagues and carries a required description. onCreate needs the "instanceId"
 * and "list" extras, and finishes at once if either is missing. It then shows the named colleagues
 * and wires the top bar button to addComment. On a success reply the screen returns RESULT_OK with
 * its original intent and closes.
 */
package com.bradatro.oa.im.imactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.ImUnifyColleague;
import com.bradatro.oa.im.imservice.BpmService;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加签
 */
public class BpmAddCommentActivity extends BaseActivity {
    private ArrayList<ImUnifyColleague> list;
    private String description;// 描述说明

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpm_return);
        if (!getIntent().hasExtra("instanceId") || !getIntent().hasExtra("list")) {
            finish();
        } else {
            ((EditText) findViewById(R.id.description)).setHint(R.string.input_bpm_addcomment_description);
            initTopView(getResources().getString(R.string.add_comment), getResources().getString(R.string.apply_approval), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The description is read when the button is tapped and kept in the field for
                    // addComment. If it is empty, a prompt toast appears and nothing is sent.
                    description = ((EditText) findViewById(R.id.description)).getText().toString();
                    if (TextUtils.isEmpty(description)) {
                        ToastUtil.showToast(BpmAddCommentActivity.this, 0, getResources().getString(R.string.input_bpm_addcomment_description));
                    } else {
                        addComment();
                    }
                }
            });
            // Unchecked cast of the serialized list passed in the "list" extra.
            this.list = (ArrayList<ImUnifyColleague>) getIntent().getSerializableExtra("list");
            StringBuffer buffer = new StringBuffer();
            buffer.append("知会给：");
            // Appends each non-null colleague that has a name, followed by a comma. For names A
            // and B the buffer ends "A,B," and the substring below cuts the last character,
            // leaving "A,B".
            for (ImUnifyColleague user : list) {
                if (user != null && !TextUtils.isEmpty(user.getName()))
                    buffer.append(user.getName()).append(",");
            }
            ((TextView) findViewById(R.id.content)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.content)).setText(buffer.toString().substring(0, buffer.toString().length() - 1));
        }
    }


    private void addComment() {
        JSONObject parms = new JSONObject();

        JSONArray arr = new JSONArray();
        // Uses the same filter as the displayed names, so only colleagues shown on screen are
        // sent. Each one is sent by getImNumber, not by name.
        for (ImUnifyColleague user : list) {
            if (user != null && !TextUtils.isEmpty(user.getName()))
                arr.put(user.getImNumber());
        }
        try {
            // A JSONException here is only printed, and the request is still sent.
            parms.put("users", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonHelper.setString(parms, "instanceId", getIntent().getStringExtra("instanceId"));
        JsonHelper.setString(parms, "description", description);
        BpmService.getInstance(this).invokeBpmAddComment(parms, new SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject ret) {
                try {
                    // A reply without a boolean "success" throws JSONException, which is only
                    // printed. In that case no toast appears and the screen stays open.
                    if (ret.getBoolean("success")) {
                        setResult(RESULT_OK, getIntent());
                        ToastUtil.showSuccessToast(BpmAddCommentActivity.this);
                        finish();
                    } else {
                        ToastUtil.showFailToast(BpmAddCommentActivity.this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                // A failed call is shown as a toast, and the screen stays open so the user can
                // retry.
                ToastUtil.showToast(BpmAddCommentActivity.this, e);
            }
        });
    }
}
