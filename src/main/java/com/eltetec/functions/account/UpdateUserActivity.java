/*
 * Edits an existing employee passed in through the launch intent. The name and sex can be changed
 * and saved, and depending on the employee's state the account can also be stopped or deleted.
 * onCreate must find the syreniaUser extra before initView runs, because every handler reads that
 * object. The sex picker writes straight into syreniaUser, so updateUser sends the chosen sex
 * without a separate field. Save, stop and delete each send JSON through Invoke. When the reply's
 * success flag is true, each sets RESULT_OK with the launch intent and closes the screen.
 */
package com.eltetec.functions.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.entity.SexEnum;
import com.eltetec.functions.subwork.SyreniaUser;
import com.eltetec.functions.subwork.SyreniaUserStateEnum;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.DialogDropList;
import com.eltetec.widgets.DropItem;
import com.eltetec.widgets.PopDialog;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class UpdateUserActivity extends BaseActivity {
    public static final int UPDATEUSERACTIVITY = 1003;
    /**
     * The only copy of the employee being edited. Its id keys every request, and the picker
     * changes its sex and sexName in place before saving.
     */
    private SyreniaUser syreniaUser;
    private EditText editName;
    private TextView txtSex;

    // 性别
    DialogDropList dialogDropListMe;

    // 选择性别 男0 女1
    private View.OnClickListener dropListMeImp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keys 0L and 1L here must match the comparisons in getItem. Each tap builds a new
            // list and a new dialog.
            ArrayList<DropItem> mData = new ArrayList<DropItem>();
            DropItem d1 = new DropItem();
            d1.key = 0L;
            d1.value = "男";

            DropItem d2 = new DropItem();
            d2.key = 1L;
            d2.value = "女";

            mData.add(d1);
            mData.add(d2);

            DialogDropList.OnClickItem clickItem = new DialogDropList.OnClickItem() {
                @Override
                public void getItem(DropItem dropItem) {
                    // The field is assigned before showD, so this dismisses the dialog that
                    // delivered the item.
                    dialogDropListMe.dismiss();
                    if (((Long) dropItem.key) == 0) {
                        // 男
                        syreniaUser.sex = SexEnum.Male;
                    } else if (((Long) dropItem.key) == 1) {
                        syreniaUser.sex = SexEnum.Female;
                    }
                    // sexName is updated together with sex so the object stays consistent if it is
                    // read again. A key other than 0 or 1 changes only the name and the label.
                    syreniaUser.sexName = dropItem.value;
                    txtSex.setText(dropItem.value);
                }
            };
            dialogDropListMe = new DialogDropList(UpdateUserActivity.this, mData, "选择性别", clickItem);
            dialogDropListMe.showD();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aciticty_updateusers);
        // Without the extra, the screen shows a failure toast and closes. The return keeps
        // initView from running against a null syreniaUser.
        if (!getIntent().hasExtra("syreniaUser")) {
            ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
            finish();
            return;
        }
        syreniaUser = (SyreniaUser) getIntent().getSerializableExtra("syreniaUser");
        initView();
    }

    private void initView() {
        ImageView imageView = (ImageView) findViewById(R.id.syrenia_topview_backimg);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = (TextView) findViewById(R.id.syrenia_topview_title);
        tv.setText("修改员工账户");

        TextView btnSave = (TextView) findViewById(R.id.syrenia_topview_btnOk);
        btnSave.setVisibility(View.GONE);

        editName = (EditText) findViewById(R.id.activity_updateuser_name);
        editName.setText(syreniaUser.name);
        txtSex = (TextView) findViewById(R.id.activity_updateuser_sex);
        txtSex.setText(syreniaUser.sexName);
        txtSex.setOnClickListener(dropListMeImp);
        ((TextView) findViewById(R.id.activity_updateuser_job)).setText("职务:" + syreniaUser.jobName);
        ((TextView) findViewById(R.id.activity_updateuser_org)).setText("部门:" + (TextUtils.isEmpty(syreniaUser.organizationName) ? "" : syreniaUser.organizationName));

        ((TextView) findViewById(R.id.activity_updateuser_stop)).setText(new StringBuffer().append("停用").append(syreniaUser.name).append("的账户"));
        ((TextView) findViewById(R.id.activity_updateuser_stop)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog calls handlerUser only from its own click handler, so a
                // tap on the label alone never stops the account.
                new PopDialog(UpdateUserActivity.this, new StringBuffer().append("是否将 ").append(syreniaUser.name).append(" 的账户停用?").toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handlerUser(CmdUrl.stopUser, getResources().getString(R.string.stop_user));
                    }
                }).showD();
            }
        });

        ((TextView) findViewById(R.id.activity_deluser_stop)).setText(new StringBuffer().append("删除").append(syreniaUser.name).append("的账户"));
        ((TextView) findViewById(R.id.activity_deluser_stop)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion also needs confirmation. The delete_user string passed here becomes the
                // prefix of the result toast.
                new PopDialog(UpdateUserActivity.this, new StringBuffer().append("是否删除 ").append(syreniaUser.name).append(" 的账户?").toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handlerUser(CmdUrl.deleteUser, getResources().getString(R.string.delete_user));
                    }
                }).showD();
            }
        });

        ((Button) findViewById(R.id.activity_updateuser_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUser();
            }
        });
        // The visible actions follow the state. NORMAL shows save and stop, WAITING shows save and
        // delete, and STOPPED hides all three. Any other state keeps the visibility the layout
        // gives these views.
        if (syreniaUser.state == SyreniaUserStateEnum.NORMAL) {
            ((Button) findViewById(R.id.activity_updateuser_ok)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.activity_deluser_stop)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.activity_updateuser_stop)).setVisibility(View.VISIBLE);
        } else if (syreniaUser.state == SyreniaUserStateEnum.WAITING) {
            ((Button) findViewById(R.id.activity_updateuser_ok)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.activity_deluser_stop)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.activity_updateuser_stop)).setVisibility(View.GONE);
        } else if (syreniaUser.state == SyreniaUserStateEnum.STOPPED) {
            ((Button) findViewById(R.id.activity_updateuser_ok)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.activity_deluser_stop)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.activity_updateuser_stop)).setVisibility(View.GONE);
        }

        // The stopped notice is only ever made visible here, so for the other states it keeps its
        // layout visibility.
        if (syreniaUser.state == SyreniaUserStateEnum.STOPPED) {
            ((TextView) findViewById(R.id.activity_updateuser_stopuser)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by stop and delete, this sends only the user id to the given command. Both result
     * toasts are built by appending a success or failure word to waitMsg, so a stop shows the
     * stop_user string followed by that word.
     */
    private void handlerUser(CmdUrl url, final String waitMsg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", syreniaUser.id);
            Invoke invoke = new Invoke(this);
            invoke.getEntCommandCall().jsonInvoke(url, jsonObject, new SuccessCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject ret) {
                    try {
                        // Only a true success flag finishes the screen; a false or missing flag
                        // leaves it open without a message.
                        if (ret.has("success")) {
                            if (ret.getBoolean("success")) {
                                ToastUtil.showToast(UpdateUserActivity.this, 0, waitMsg + "成功");
                                setResult(Activity.RESULT_OK, getIntent());
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable e) {
                    // The failure toast ignores the throwable and shows only waitMsg followed by
                    // the failure word.
                    ToastUtil.showToast(UpdateUserActivity.this, 0, waitMsg + "失败");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新用户
     */
    private void updateUser() {
        // Trimming first means a name made only of spaces counts as empty and is rejected before
        // any request is made.
        String name = editName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(this, 0, "名称不能为空");
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", syreniaUser.id);
                // The name is read and trimmed again here, which gives the same value checked
                // above.
                jsonObject.put("name", editName.getText().toString().trim());
                // Sends the sex currently held in syreniaUser, which is the intent's value unless
                // the picker changed it.
                jsonObject.put("sex", syreniaUser.sex.toString());

                Invoke invoke = new Invoke(this);
                invoke.getEntCommandCall().jsonInvoke(CmdUrl.updateUser, jsonObject, new SuccessCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject ret) {
                        try {
                            if (ret.has("success")) {
                                if (ret.getBoolean("success")) {
                                    // On a true success flag the toast is shown before RESULT_OK
                                    // is set and the screen finishes; any other reply leaves the
                                    // screen open.
                                    ToastUtil.showToast(UpdateUserActivity.this, 0, getResources().getString(R.string.update_user_success));
                                    setResult(Activity.RESULT_OK, getIntent());
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        // The failure toast uses a fixed resource string and ignores the
                        // throwable.
                        ToastUtil.showToast(UpdateUserActivity.this, 0, getResources().getString(R.string.update_user_fail));
                    }
                });

            } catch (Exception e) {
                // Errors while building the body or starting the call are only printed; no toast
                // is shown.
                e.printStackTrace();
            }
        }
    }

}
