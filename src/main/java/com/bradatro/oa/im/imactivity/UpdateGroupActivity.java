/*
 * Renames an existing chat group. onCreate reads the group id and the member id list from the
 * intent. initView shows the current name, from the "groupName" extra, as the input hint and sets
 * the OK button to call updateGroup. updateGroup checks that a name was typed and builds a request
 * with the id, trimmed name, blank remark and unchanged members. update sends it as
 * "updateChatGroup" through ServiceInvokers with a loading text. Success toasts and closes the
 * screen. Failure logs and toasts, leaving the screen open for another try.
 */
package com.bradatro.oa.im.imactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateGroupActivity extends BaseActivity implements IOaInterface {

    private EditText inputGroupName;

    /**
     * Member ids come from the caller and are passed through unchanged, so a rename resends the
     * current membership.
     */
    private ArrayList<String> mGroupMembers;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updategroup);
        try {
            Intent intent = getIntent();
            // Both extras are expected. When either is missing, a failure toast is shown and
            // finish is requested.
            if (!intent.hasExtra("mGroupMembers") || !intent.hasExtra("groupId")) {
                ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
                finish();
            }
            groupId = intent.getStringExtra("groupId");
            mGroupMembers = intent.getStringArrayListExtra("mGroupMembers");
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.update_group));
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        inputGroupName = (EditText) findViewById(R.id.activity_updategroup_name);
        // The old name is only a hint, so the field starts empty and a full new name must be
        // typed.
        inputGroupName.setHint(getIntent().getStringExtra("groupName"));
        ((Button) findViewById(R.id.activity_updategroup_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateGroup();
            }
        });
    }

    private void updateGroup() {
        try {
            // An empty field toasts a prompt and sends no request.
            if (TextUtils.isEmpty(inputGroupName.getText().toString())) {
                ToastUtil.showToast(this, 0, getResources().getString(R.string.group_name_notnull));
            } else {
                JSONArray arr = new JSONArray();
                // A null member list yields an empty "members" array rather than a missing key.
                if (mGroupMembers != null) {
                    for (String men : mGroupMembers) {
                        arr.put(men);
                    }
                }
                JSONObject parms = new JSONObject();
                parms.put("id", groupId);
                parms.put("name", inputGroupName.getText().toString().trim());
                parms.put("remark", "");
                parms.put("members", arr);
                update(parms);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void update(JSONObject parms) {
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        // Unlike the calls in UpdateUserActivity, this one passes a loading text. Any success
        // callback counts as done, without checking a "success" flag in the reply.
        serviceInvokers.invoke(this, "updateChatGroup", parms, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject ret) {
                ToastUtil.showToast(UpdateGroupActivity.this, 0, getResources().getString(R.string.group_update_success));
                finish();
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                Log.d("Error", "Error", e);
                ToastUtil.showToast(UpdateGroupActivity.this, 0, getResources().getString(R.string.group_update_fail));
            }
        });
    }
}
