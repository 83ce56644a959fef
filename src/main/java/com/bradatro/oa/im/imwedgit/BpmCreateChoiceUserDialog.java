/*
 * Full-screen dialog that lists candidate approvers and submits a new workflow with the chosen
 * one. onCreate builds the header and the list. Each checkbox click stores its user in selectUsre
 * and rebuilds the list, so only that row shows as checked. The confirm button calls handle, which
 * adds the chosen id under "nextApproval" to the caller's request JSON and sends it through
 * BpmService.invokeBpmCreate. On a successful reply it passes the server's "messages" to the
 * Successback and closes.
 */
package com.bradatro.oa.im.imwedgit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imservice.BpmService;
import com.bradatro.oa.model.BpmApproval;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BpmCreateChoiceUserDialog extends Dialog {
    /**
     * Receives the "messages" string from a successful create reply.
     */
    public interface Successback {
        void success(String messages);
    }

    private Activity activity;

    private List<BpmApproval.CandidateUsers> approvalCandidateUsers;

    private LinearLayout linearLayout;

    private Successback successback;

    /**
     * Compared by reference against the list items when rows are drawn; null means no approver has
     * been chosen.
     */
    private BpmApproval.CandidateUsers selectUsre = null;
    /**
     * Request body supplied by the caller. handle adds "nextApproval" to this same object before
     * sending it.
     */
    private JSONObject parms;

    public BpmCreateChoiceUserDialog(Activity activity, JSONObject parms, List<BpmApproval.CandidateUsers> approvalCandidateUsers, Successback successback) {
        super(activity, R.style.Transparent);
        this.activity = activity;
        this.parms = parms;
        this.approvalCandidateUsers = approvalCandidateUsers;
        this.successback = successback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_bpm_handle layout; the header back image closes the dialog.
        setContentView(R.layout.activity_bpm_handle);
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText("选择流程处理人");
        TextView menuTextView = ((TextView) findViewById(R.id.syrenia_topview_btnOk));
        menuTextView.setVisibility(View.VISIBLE);
        menuTextView.setText(activity.getResources().getString(R.string.apply_approval));
        menuTextView.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Exceptions from handle, such as a JSONException from put, are printed
                        // and the dialog stays open.
                        handle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        linearLayout = (LinearLayout) findViewById(R.id.linear);
        createApprovalUsers();
    }

    /**
     * Shows the dialog first, then stretches its window to the activity's display size. It is not
     * cancelable, so only the back-key listener and the header image close it.
     */
    public void showD() {
        setCancelable(false);
        show();
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        lp.height = display.getHeight();
        getWindow().setAttributes(lp);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) // 返回键关闭对话框
                {

                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void handle() throws Exception {
        // With no choice made, only a toast is shown and nothing is sent.
        if (selectUsre == null) {
            ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.choice_approval_handle_user));
        } else {
            if (selectUsre != null)
                parms.put("nextApproval", selectUsre.getId());
            if (parms != null) {
                BpmService.getInstance(activity).invokeBpmCreate(parms, new SuccessCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject o) {
                        try {
                            // The dialog closes only when "success" is true. A false reply leaves
                            // it open, and a missing key throws a JSONException that is printed.
                            if (o.getBoolean("success")) {
                                ToastUtil.showSuccessToast(activity);
                                successback.success(o.getString("messages"));
                                if (BpmCreateChoiceUserDialog.this != null)
                                    dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable t) {
                        // On failure, the throwable's message is shown as a toast and the dialog
                        // stays open.
                        ToastUtil.showToast(activity, 0, t.getMessage());
                    }
                });
            }

        }
    }

    private void createApprovalUsers() {
        // Rows are rebuilt from scratch after every click, so at most one box is checked, the one
        // matching selectUsre.
        linearLayout.removeAllViews();
        for (final BpmApproval.CandidateUsers user : approvalCandidateUsers) {
            LinearLayout lin = (LinearLayout) getLayoutInflater().inflate(R.layout.approval_user_item, null);
            ((TextView) lin.findViewById(R.id.name)).setText(user.getName());
            CheckBox checkBox = (CheckBox) lin.findViewById(R.id.box);
            // This is a reference comparison: the selection must be the same list element, not an
            // equal copy.
            if (selectUsre != null && selectUsre == user) {
                checkBox.setChecked(true);
            } else
                checkBox.setChecked(false);

            checkBox.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectUsre = user;
                        createApprovalUsers();
                    }
                });

            linearLayout.addView(lin);
        }
    }

}
