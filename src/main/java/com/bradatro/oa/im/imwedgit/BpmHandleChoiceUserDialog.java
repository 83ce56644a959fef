/*
 * Full-screen picker that lets the user choose one approver from a candidate list. It returns only
 * the chosen user's id through Successback and sends nothing itself. The title comes from the
 * caller. Selection works by storing the clicked user and redrawing the whole list. The confirm
 * button reports the id and closes, or shows a toast when nothing is chosen.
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
import com.bradatro.oa.model.BpmApproval;
import com.bradatro.oa.util.ToastUtil;

import java.util.List;

public class BpmHandleChoiceUserDialog extends Dialog {
    public interface Successback {
        /**
         * Called with the chosen candidate's id just before the dialog closes.
         */
        void success(String userId);
    }

    private Activity activity;

    private List<BpmApproval.CandidateUsers> userses;

    private LinearLayout linearLayout;

    private Successback successback;

    private BpmApproval.CandidateUsers selectUsre = null;

    private String title;

    public BpmHandleChoiceUserDialog(Activity activity, List<BpmApproval.CandidateUsers> userses, Successback successback, String title) {
        super(activity, R.style.Transparent);
        this.activity = activity;
        this.userses = userses;
        this.successback = successback;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpm_handle);
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(title);
        TextView menuTextView = ((TextView) findViewById(R.id.syrenia_topview_btnOk));
        menuTextView.setVisibility(View.VISIBLE);
        menuTextView.setText(activity.getResources().getString(R.string.apply_approval));
        menuTextView.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a selection, a toast prompts the user to pick someone and the dialog
                    // stays open.
                    if (selectUsre != null) {
                        successback.success(selectUsre.getId());
                        dismiss();

                    } else {
                        ToastUtil.showToast(activity, 0, "选择处理人");
                    }

                }
            });
        linearLayout = (LinearLayout) findViewById(R.id.linear);
        createApprovalUsers();
    }

    private void createApprovalUsers() {
        linearLayout.removeAllViews();
        // A lone candidate is preselected, so the user can confirm at once. Because this runs on
        // every rebuild, that user stays selected.
        if (userses.size()==1) {
            selectUsre = userses.get(0);
        }
        for (final BpmApproval.CandidateUsers user : userses) {
            LinearLayout lin = (LinearLayout) getLayoutInflater().inflate(R.layout.approval_user_item, null);
            ((TextView) lin.findViewById(R.id.name)).setText(user.getName());
            final CheckBox checkBox = (CheckBox) lin.findViewById(R.id.box);
            if (selectUsre != null && selectUsre == user) {
                checkBox.setChecked(true);
            } else
                checkBox.setChecked(false);

            // Clicking a box always selects its user, even if it is already checked, so a click
            // can never clear the selection.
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

    /**
     * Sizing and key handling match the create dialog: full display size, not cancelable, and the
     * back key dismisses.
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
}
