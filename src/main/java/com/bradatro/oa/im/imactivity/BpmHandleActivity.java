/*
 * Lets the user pick one handler for an approval task and submit that choice. onCreate needs three
 * intent extras and a BpmApproval with a candidate list, or the screen closes. It then draws one
 * checkbox row per candidate. Tapping a row stores it in selectUsre and rebuilds every row, so
 * only that row is checked. The top-bar action calls handle, which sends the task id, the chosen
 * user id, entityInfo and url through BpmService, and on a success flag returns RESULT_OK with the
 * launching intent.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imservice.BpmService;
import com.bradatro.oa.model.BpmApproval;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批节点选择处理人
 */
public class BpmHandleActivity extends BaseActivity {
    private LinearLayout linearLayout;
    private BpmApproval mBpmApproval;
    /**
     * Candidate the user chose; null means no choice yet, and handle refuses to submit. Rows are
     * matched against it by reference when rebuilt.
     */
    private BpmApproval.CandidateUsers selectUsre = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpm_handle);
        // All three extras are read later: the approval object below, and entityInfo and url in
        // handle. If any one is missing, the screen closes without a toast.
        if (!getIntent().hasExtra("entityInfo")||!getIntent().hasExtra("url")||!getIntent().hasExtra("values_update_task_detial")){
            finish();
            return;
        }
        mBpmApproval = (BpmApproval)getIntent().getSerializableExtra("values_update_task_detial");
        // A null candidate list leaves nothing to choose, so the screen shows a failure toast and
        // closes.
        if (mBpmApproval==null||mBpmApproval.getCandidateUsers()==null){
            ToastUtil.showFailToast(this);
            finish();
            return;
        }
        initTopView(mBpmApproval.getTaskTitle(),getResources().getString(R.string.apply_approval), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handle();
            }
        });
        linearLayout = (LinearLayout)findViewById(R.id.linear);
        createApprovalUsers(mBpmApproval.getCandidateUsers());
    }

    private void handle(){
        if (selectUsre==null){
            ToastUtil.showToast(this,0,getResources().getString(R.string.choice_approval_handle_user));
            return;
        }
        BpmService.getInstance(this).invokeBpmHandleTask(this.mBpmApproval.getTaskId(), selectUsre.getId(),getIntent().getStringExtra("entityInfo"), getIntent().getStringExtra("url"), new SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject ret) {
                try {
                    // org.json's getBoolean throws JSONException when the success key is missing.
                    // The catch only logs it, so the screen stays open with no toast.
                    if (!ret.getBoolean("success")){
                        ToastUtil.showFailToast(BpmHandleActivity.this);
                    }else{
                        // Passing back the launching intent gives the caller the same extras it
                        // sent.
                        setResult(Activity.RESULT_OK,getIntent());
                        ToastUtil.showSuccessToast(BpmHandleActivity.this);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                ToastUtil.showToast(BpmHandleActivity.this,e);
            }
        });
    }

    private void createApprovalUsers(final List<BpmApproval.CandidateUsers> users){
        linearLayout.removeAllViews();
        if (users!=null){
            // With exactly one candidate it is preselected, so the user can submit without
            // tapping. With several, nothing is checked until a tap.
            if (users.size()==1){
                selectUsre = users.get(0);
            }
            for (final BpmApproval.CandidateUsers user : users){
                LinearLayout lin = (LinearLayout)getLayoutInflater().inflate(R.layout.approval_user_item,null);
                TextView textView = (TextView)lin.findViewById(R.id.name);
                textView.setText(user.getName());
                CheckBox checkBox = (CheckBox)lin.findViewById(R.id.box);
                // Reference equality holds because every rebuild walks the same list instance that
                // onCreate passed in.
                if (selectUsre!=null&&selectUsre==user){
                    checkBox.setChecked(true);
                }else{
                    checkBox.setChecked(false);
                }
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectUsre = user;
                        // Rebuilding all rows, rather than toggling this box, is what clears the
                        // previous choice. Tapping the row that is already checked leaves it
                        // checked.
                        createApprovalUsers(users);
                    }
                });
                linearLayout.addView(lin);
            }
        }
    }
}
